/*
 * Declares the sports feed endpoints and exposes each one as an extension on MatchApi's companion,
 * so callers reach feed calls and match calls through MatchApi alike. Unlike the companion's own
 * calls, these take no base url: each one builds its FeedApi through feed() from the app's net
 * service.
 */
package api

import com.transsion.livesports.bean.MainOperateData
import com.transsion.livesports.bean.OpByIdRespData
import com.transsion.livesports.bean.SceneConfigData
import com.transsion.livesports.bean.TabNewsRespData
import com.transsion.livesports.bean.TrendingBySportRespData
import fh.ServiceLocator
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The sports feed API (Retrofit): the operate page of a tab, one op, trending, tab news, scene config. */
interface FeedApi {
    @GET("sport/operation/main")
    suspend fun mainOperation(@Query("tabId") tabId: Int, @Query("version") version: String?): ApiResponse<MainOperateData>

    /**
     * bizId travels as an HTTP header rather than a query parameter, and page and perPage are sent
     * exactly as the caller gives them.
     */
    @GET("sport/operation/by-id")
    suspend fun operateById(
        @Header("bizId") bizId: String,
        @Query("page") page: Int,
        @Query("perPage") perPage: Int,
        @Query("opId") opId: String,
        @Query("tabId") tabId: Int,
    ): ApiResponse<OpByIdRespData>

    /**
     * The body goes out exactly as the caller built it, content type included, because nothing
     * here encodes it.
     */
    @POST("sport/trending-by-sport")
    suspend fun trendingBySport(@Header("bizId") bizId: String, @Body body: RequestBody): ApiResponse<TrendingBySportRespData>

    @GET("sport/tab-news")
    suspend fun tabNews(@Header("bizId") bizId: String, @Query("tabId") tabId: Int): ApiResponse<TabNewsRespData>

    @GET("sport/scene-config")
    suspend fun sceneConfig(@Header("bizId") bizId: String): ApiResponse<SceneConfigData>
}

/** The feed API on the app's API host. */
private fun feed(): FeedApi = ServiceLocator.getNetService().create(FeedApi::class.java)

/**
 * Retrofit leaves a null query parameter out of the url, so a null version sends only tabId.
 */
suspend fun MatchApi.Companion.getMainOperation(tabId: Int, version: String?) = feed().mainOperation(tabId, version)

suspend fun MatchApi.Companion.getOperateById(bizId: String, page: Int, perPage: Int, opId: String, tabId: Int) =
    feed().operateById(bizId, page, perPage, opId, tabId)

suspend fun MatchApi.Companion.getTrendingBySport(bizId: String, body: RequestBody) = feed().trendingBySport(bizId, body)

suspend fun MatchApi.Companion.getTabNews(bizId: String, tabId: Int) = feed().tabNews(bizId, tabId)

suspend fun MatchApi.Companion.getSceneConfig(bizId: String) = feed().sceneConfig(bizId)
