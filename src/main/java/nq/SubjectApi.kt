package nq

import com.tn.lib.net.bean.BaseDto
import com.transsion.moviedetailapi.bean.PostSubjectBean
import retrofit2.http.GET
import retrofit2.http.Query

/** The Shorts feed (Retrofit): the app's posts, paged by page number. */
interface SubjectApi {
    @GET("post/shorts")
    suspend fun fetchPostSubjects(
        @Query("appId") appId: String,
        @Query("page") pageIndex: String,
        @Query("perPage") pageSize: Int,
    ): BaseDto<PostSubjectBean>
}
