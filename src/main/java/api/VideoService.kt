package api

import com.tn.lib.net.bean.BaseDto
import com.transsion.moviedetailapi.bean.PostSubjectBean
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The immersive video pages (Retrofit): the e-commerce videos and the short videos, by page (the entry
 * subject first) or after a cursor (the last subject id shown).
 */
interface VideoService {
    @GET("post/ecommerce-videos")
    suspend fun fetchEcommerceVideos(
        @Query("lang") lang: String,
        @Query("page") page: String,
        @Query("perPage") perPage: Int,
        @Query("entrySubjectId") entrySubjectId: String?,
        @Query("postId") postId: String?,
    ): BaseDto<PostSubjectBean>

    @GET("post/videos")
    suspend fun fetchVideoList(
        @Query("lang") lang: String,
        @Query("postId") postId: String,
        @Query("page") page: String,
        @Query("perPage") perPage: Int,
        @Query("entrySubjectId") entrySubjectId: String?,
    ): BaseDto<PostSubjectBean>

    @GET("post/videos/cursor")
    suspend fun fetchVideoListByCursor(
        @Query("lang") lang: String,
        @Query("postId") postId: String,
        @Query("page") page: String,
        @Query("perPage") perPage: Int,
        @Query("cursor") cursor: String,
    ): BaseDto<PostSubjectBean>
}
