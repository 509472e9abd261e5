package api

import com.transsion.player.longvideo.bean.ForYouPage
import com.transsion.player.longvideo.bean.LongVodDetail
import fh.ServiceLocator
import retrofit2.http.GET
import retrofit2.http.Query

/** The long-video page's API (Retrofit): a subject's episodes and its "For you" subjects, a page at a time. */
interface LongVodApi {
    @GET("play/detail")
    suspend fun detail(@Query("subjectId") subjectId: String): ApiResponse<LongVodDetail>

    @GET("play/for-you")
    suspend fun forYou(@Query("subjectId") subjectId: String, @Query("page") page: Int, @Query("perPage") perPage: Int): ApiResponse<ForYouPage>

    companion object {
        fun get(): LongVodApi = ServiceLocator.getNetService().create(LongVodApi::class.java)
    }
}
