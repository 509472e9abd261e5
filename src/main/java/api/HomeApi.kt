package api

import com.transsion.home.bean.HomeTrendingData
import fh.ServiceLocator
import retrofit2.http.GET
import retrofit2.http.Query

/** The Home tab's API (Retrofit): the trending list, a page at a time. */
interface HomeApi {
    @GET("home/trending")
    suspend fun trending(@Query("page") page: Int, @Query("perPage") perPage: Int): ApiResponse<HomeTrendingData>

    companion object {
        suspend fun getTrending(page: Int, perPage: Int) =
            ServiceLocator.getNetService().create(HomeApi::class.java).trending(page, perPage)
    }
}
