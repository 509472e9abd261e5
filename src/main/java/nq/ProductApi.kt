package nq

import com.tn.lib.net.bean.BaseDto
import com.transsion.postdetail.bean.ProductSubjectResponse
import retrofit2.http.GET
import retrofit2.http.Query

/** The e-commerce products of feed posts (Retrofit), by their subject ids. */
interface ProductApi {
    @GET("post/products")
    suspend fun fetchProducts(
        @Query("host") host: String,
        @Query("subjectIds") ids: List<String>,
    ): BaseDto<ProductSubjectResponse>
}
