/*
 * Declares the sports match endpoints and serves them through the companion, which keeps one
 * Retrofit service per base url. All of these services share one OkHttpClient and read JSON with
 * Gson. Callers pass the base url to every companion call, so the same code can reach more than
 * one host.
 */
package api

import com.transsion.livesports.bean.LeagueStandingsRespData
import com.transsion.livesports.bean.SportLeagueTabRespData
import com.transsion.livesports.bean.SportMatchListRespData
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The sports API (Retrofit); the companion calls it on a given base url. */
interface MatchApi {
    @GET("sport/league-tab")
    suspend fun leagueTab(): ApiResponse<SportLeagueTabRespData>

    /**
     * Retrofit leaves a null sortStartTime or direction out of the query rather than sending it
     * empty.
     */
    @GET("sport/match-list")
    suspend fun matchList(
        @Query("league") league: String,
        @Query("num") num: String,
        @Query("sortStartTime") sortStartTime: String?,
        @Query("direction") direction: Int?,
    ): ApiResponse<SportMatchListRespData>

    @GET("sport/match-sub-list")
    suspend fun matchSubList(
        @Query("sortStartTime") sortStartTime: String,
        @Query("num") num: Int,
        @Query("sport") sport: String,
    ): ApiResponse<SportMatchListRespData>

    @GET("sport/match-range-list")
    suspend fun matchRange(
        @Query("league") league: String,
        @Query("from") fromMs: String,
        @Query("to") toMs: String,
        @Query("timezone") timezone: String,
    ): ApiResponse<SportMatchListRespData>

    @GET("sport/league-standings")
    suspend fun leagueStandings(@Query("league") league: String): ApiResponse<LeagueStandingsRespData?>

    @POST("sport/match/subscribe")
    suspend fun subscribe(@Body body: Map<String, String>): ApiResponse<Any?>

    @POST("sport/match/cancel-subscribe")
    suspend fun cancelSubscription(@Body body: Map<String, String>): ApiResponse<Any?>

    companion object {
        // Keyed by the exact base url string. In a race, getOrPut on a concurrent map may run the
        // builder twice, but only the first service stored is kept and returned.
        private val services = ConcurrentHashMap<String, MatchApi>()
        private val client by lazy { OkHttpClient() }

        private fun on(baseUrl: String): MatchApi = services.getOrPut(baseUrl) {
            Retrofit.Builder().baseUrl(baseUrl).client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MatchApi::class.java)
        }

        suspend fun getLeagueTab(baseUrl: String) = on(baseUrl).leagueTab()

        suspend fun getMatchList(baseUrl: String, league: String, num: String, sortStartTime: String?, direction: Int?) =
            on(baseUrl).matchList(league, num, sortStartTime, direction)

        suspend fun getMatchSubList(baseUrl: String, sortStartTime: String, num: Int, sport: String) =
            on(baseUrl).matchSubList(sortStartTime, num, sport)

        suspend fun getMatchRange(baseUrl: String, league: String, fromMs: String, toMs: String, timezone: String) =
            on(baseUrl).matchRange(league, fromMs, toMs, timezone)

        suspend fun getLeagueStandings(baseUrl: String, league: String) = on(baseUrl).leagueStandings(league)

        // Gson writes the map as the JSON body {"matchId": matchId}, and cancelSubscription sends
        // the same shape to its own path.
        suspend fun subscribe(baseUrl: String, matchId: String) = on(baseUrl).subscribe(mapOf("matchId" to matchId))

        suspend fun cancelSubscription(baseUrl: String, matchId: String) =
            on(baseUrl).cancelSubscription(mapOf("matchId" to matchId))
    }
}
