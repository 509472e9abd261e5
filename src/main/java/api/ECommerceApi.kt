package api

import com.transsion.player.longvideo.ecommerce.bean.ECommercePlayPageData
import retrofit2.http.GET
import retrofit2.http.Query

/** The play page's e-commerce API (Retrofit): the shop blocks of a subject and its recommend pages. */
interface ECommerceApi {
    @GET("ecommerce/play-page")
    suspend fun getPlayPageData(@Query("subjectId") sid: String): ApiResponse<ECommercePlayPageData>

    @GET("ecommerce/recommend")
    suspend fun getRecommend(@Query("subjectId") sid: String, @Query("page") page: Int): ApiResponse<ECommercePlayPageData>
}
