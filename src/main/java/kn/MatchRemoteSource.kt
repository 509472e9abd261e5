/*
 * Declares the Retrofit calls of the match detail page; each suspend function fetches one part of
 * a match by its id query and returns it wrapped in ApiResponse, while voting posts a body the
 * caller builds.
 */
package kn

import api.ApiResponse
import com.transsion.livesports.detail.bean.api.ApiMatchDetailData
import com.transsion.livesports.detail.bean.api.ApiMatchEventData
import com.transsion.livesports.detail.bean.api.ApiMatchResourceListData
import com.transsion.livesports.detail.bean.api.ApiVideoRecRespData
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The match detail endpoints. */
interface MatchRemoteSource {
    @GET("sport/match/detail")
    suspend fun getMatchDetail(@Query("id") matchId: String): ApiResponse<ApiMatchDetailData>

    @GET("sport/match/resources")
    suspend fun getMatchResourceList(@Query("id") matchId: String): ApiResponse<ApiMatchResourceListData>

    @GET("sport/match/events")
    suspend fun getMatchEventData(@Query("id") matchId: String): ApiResponse<ApiMatchEventData>

    /**
     * The body is sent as is, so the caller chooses its content type; the reply's data is typed
     * Any? and carries no fixed shape.
     */
    @POST("sport/match/vote")
    suspend fun postMatchVote(@Body body: RequestBody): ApiResponse<Any?>
}

/** The recommended-videos endpoint of the detail page. */
interface ApiService {
    @POST("sport/match/videos")
    suspend fun getVideoRecommend(@Body body: RequestBody): ApiResponse<ApiVideoRecRespData>
}
