/*
 * Declares the data calls the sports screens make. These fetch the league tab, paged or ranged
 * match lists, a season and league standings, and subscribe a match on the server or cancel it.
 * Each of these calls suspends and returns a MatchesResult. The one synchronous member reads the
 * cached league tab instead of fetching.
 */
package com.transsion.livesports.data.matches

import com.transsion.livesports.bean.LeagueStandingsRespData
import com.transsion.livesports.data.matches.model.MatchListPage
import `in`.LeagueTab
import `in`.MatchDayRequest
import `in`.MatchListRequest
import `in`.MatchListRequest2
import `in`.Season

/** Sports data: the league tab, match pages, standings and the server side of subscriptions. */
interface MatchesRepository {
    suspend fun revalidateLeagueTab(): MatchesResult<LeagueTab>
    /**
     * Returns the cached league tab without a network call, so it can be read at once. It may be
     * null.
     */
    fun peekCachedLeagueTab(): LeagueTab?
    suspend fun getMatchListPage(request: MatchListRequest): MatchesResult<MatchListPage>
    suspend fun getMatchSubListPage(request: MatchListRequest2): MatchesResult<MatchListPage>
    suspend fun getMatchRangeList(request: MatchDayRequest): MatchesResult<MatchListPage>
    suspend fun getSeasonById(seasonId: String): MatchesResult<Season>
    suspend fun getLeagueStandings(leagueId: String): MatchesResult<LeagueStandingsRespData?>
    suspend fun subscribeMatch(matchId: String): MatchesResult<Unit>
    suspend fun cancelMatchSubscription(matchId: String): MatchesResult<Unit>
}
