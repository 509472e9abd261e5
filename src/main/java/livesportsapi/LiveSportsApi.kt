/*
 * Declares the Retrofit calls behind the detail tabs, each a suspend function keyed by match id
 * that returns its data wrapped in ApiResponse.
 */
package livesportsapi

import api.ApiResponse
import com.transsion.livesports.bean.BettingCenterAdvertiserData
import com.transsion.livesports.detail.bean.api.ApiMatchCommentaryListData
import com.transsion.livesports.detail.bean.api.ApiNewsTrendingRespData
import retrofit2.http.GET
import retrofit2.http.Query

/** The detail tabs' endpoints: commentary, news and the betting centre. */
interface LiveSportsApi {
    /**
     * Retrofit drops a null query value, so a null cursor sends no cursor parameter at all.
     */
    @GET("sport/match/commentary")
    suspend fun getComments(
        @Query("matchId") matchId: String,
        @Query("cursor") cursor: String?,
        @Query("perPage") perPage: Int,
    ): ApiResponse<ApiMatchCommentaryListData>

    /**
     * Here the cursor is required, unlike in getComments.
     */
    @GET("sport/match/commentary/newer")
    suspend fun getRefreshedComments(
        @Query("matchId") matchId: String,
        @Query("cursor") cursor: String,
    ): ApiResponse<ApiMatchCommentaryListData>

    /**
     * The page travels as text, not as a number.
     */
    @GET("sport/match/news")
    suspend fun getNewsTrending(
        @Query("page") page: String,
        @Query("perPage") perPage: Int,
        @Query("mediaType") mediaType: Int,
        @Query("matchId") matchId: String,
    ): ApiResponse<ApiNewsTrendingRespData>

    @GET("sport/match/advertisers")
    suspend fun getAdvertisers(@Query("matchId") matchId: String): ApiResponse<BettingCenterAdvertiserData>
}
