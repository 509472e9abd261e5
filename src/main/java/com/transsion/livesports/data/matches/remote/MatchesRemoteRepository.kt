/*
 * Implements the matches repository over a remote match API. Each call runs on the IO dispatcher,
 * reads the host from AppConfig at call time, and turns API error codes and thrown exceptions into
 * MatchesResult.Failure instead of letting them escape. The only state kept is the league tab: a
 * successful network fetch stores it, peekCachedLeagueTab reads it, getSeasonById searches it
 * through the cache-first path, and getLeagueTab(true) or revalidateLeagueTab refresh it. Paged
 * list results pass through normalizeEmptyPage, so an empty page always reads as the end of the
 * list. Subscription calls judge success with isOk, while the data calls use isApiSuccess.
 */
package com.transsion.livesports.data.matches.remote

import com.transsion.livesports.bean.LeagueStandingsRespData
import com.transsion.livesports.data.matches.LeagueTabMapper
import com.transsion.livesports.data.matches.MatchListMapper
import com.transsion.livesports.data.matches.MatchesRepository
import com.transsion.livesports.data.matches.MatchesResult
import com.transsion.livesports.data.matches.model.MatchListPage
import api.MatchApi
import api.isApiSuccess
import api.isOk
import config.AppConfig
import logging.AppLogger
import `in`.LeagueTab
import `in`.MatchDayRequest
import `in`.MatchListRequest
import `in`.MatchListRequest2
import `in`.Season
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MatchesRemoteRepository : MatchesRepository {

    /**
     * Volatile so that a tab written on one IO thread is visible to peekCachedLeagueTab on other
     * threads. It stays null until the first fetch that succeeds with a non-empty sports list. A
     * forced getLeagueTab clears it before fetching, so a forced fetch that fails leaves it null.
     * A failed revalidateLeagueTab leaves the old tab in place.
     */
    @Volatile
    private var cachedLeagueTab: LeagueTab? = null

    /**
     * 非强制刷新且已有内存缓存时直接返回缓存，否则交给 getLeagueTab。
     */
    private suspend fun getLeagueTabCached(forceRefresh: Boolean): MatchesResult<LeagueTab> {
        if (!forceRefresh) {
            cachedLeagueTab?.let { return MatchesResult.Success(it) }
        }
        return getLeagueTab(forceRefresh)
    }

    /**
     * With forceRefresh=false this returns the cached tab if one is present and otherwise fetches
     * it. With true the cache is emptied first, so peekCachedLeagueTab returns null while the
     * request is running and after it fails.
     */
    suspend fun getLeagueTab(forceRefresh: Boolean): MatchesResult<LeagueTab> = withContext(Dispatchers.IO) {
        if (forceRefresh) cachedLeagueTab = null
        if (!forceRefresh && cachedLeagueTab != null) {
            return@withContext MatchesResult.Success(cachedLeagueTab!!)
        }
        fetchLeagueTabFromNetwork()
    }

    /**
     * 绕过内存缓存，在 IO 线程直接从网络重新拉取 league-tab。
     */
    override suspend fun revalidateLeagueTab(): MatchesResult<LeagueTab> = withContext(Dispatchers.IO) {
        // Unlike getLeagueTab(true), the cache is not cleared first, so readers keep seeing the
        // previous tab until a successful fetch replaces it.
        fetchLeagueTabFromNetwork()
    }

    /**
     * Non-suspending and makes no network call; callers get null when no successful fetch has
     * happened yet or a forced refresh has cleared the cache.
     */
    override fun peekCachedLeagueTab(): LeagueTab? = cachedLeagueTab

    /**
     * Has no withContext of its own; both callers already invoke it inside
     * withContext(Dispatchers.IO).
     */
    private suspend fun fetchLeagueTabFromNetwork(): MatchesResult<LeagueTab> {
        return try {
            val base = AppConfig.getApiHost()
            AppLogger.info("MatchesRemoteRepo", "fetch league-tab from $base")
            val dto = MatchApi.getLeagueTab(base)
            // An API-level failure returns the server's code and msg and leaves the cache
            // untouched.
            if (!dto.isApiSuccess()) {
                val message = "league-tab failed: code=${dto.code}, msg=${dto.msg}"
                AppLogger.error("MatchesRemoteRepo", message)
                return MatchesResult.Failure(message)
            }
            val tab = LeagueTabMapper.toLeagueTab(dto.data)
            // A response that maps to zero sports counts as a failure and is not cached, so the
            // next cache-first call goes back to the network instead of serving an empty tab.
            if (tab.sports.isEmpty()) {
                AppLogger.error("MatchesRemoteRepo", "league-tab empty sports list")
                return MatchesResult.Failure("league-tab empty sports list")
            }
            // The only place the cache is written, reached only after both checks above pass.
            cachedLeagueTab = tab
            AppLogger.info(
                "MatchesRemoteRepo",
                "league-tab success: sports=${tab.sports.size}"
            )
            MatchesResult.Success(tab)
        } catch (e: Exception) {
            AppLogger.error("MatchesRemoteRepo", "league-tab error: ${e.message}")
            MatchesResult.Failure(e.message ?: "league-tab error", e)
        }
    }

    /**
     * 远程懒加载约定：
     * - `items` 为空即表示“抓取结束”
     * - 强制 `hasMore=false`, `nextSortStartTime=null`
     */
    private fun normalizeEmptyPage(page: MatchListPage): MatchListPage {
        // For example, a page with no items, hasMore=true and a nextSortStartTime of X comes back
        // with hasMore=false and a null cursor. A non-empty page is returned unchanged, even when
        // hasMore is already false.
        return when (page.items.isEmpty()) {
            true -> page.copy(hasMore = false, nextSortStartTime = null)
            false -> page
        }
    }

    /**
     * Page size and a non-null sortStartTime are sent as strings, and a null cursor or direction
     * is passed through as null. Unlike the sibling calls, neither the request nor an API failure
     * is logged here.
     */
    override suspend fun getMatchListPage(request: MatchListRequest): MatchesResult<MatchListPage> = withContext(Dispatchers.IO) {
        try {
            val dto = MatchApi.getMatchList(
                baseUrl = AppConfig.getApiHost(),
                league = request.league,
                num = request.pageSize.toString(),
                sortStartTime = request.sortStartTime?.toString(),
                direction = request.direction?.apiValue,
            )
            if (!dto.isApiSuccess()) {
                return@withContext MatchesResult.Failure("match-list failed: code=${dto.code}, msg=${dto.msg}")
            }
            val rawPage = MatchListMapper.toMatchListPage(dto.data)
            val normalizedPage = normalizeEmptyPage(rawPage)
            // Tests rawPage, not normalizedPage, because after normalization hasMore is always
            // false. The notice fires only when the server promised more data but sent none, and
            // flush=true asks the logger to write it out at once.
            if (rawPage.items.isEmpty() && rawPage.hasMore) {
                AppLogger.notice(
                    "MatchesRemoteRepo",
                    "match-list returned empty page with hasMore=true, normalize as terminal empty page: " +
                        "league=${request.league}, sortStartTime=${request.sortStartTime}, direction=${request.direction?.apiValue}",
                    flush = true,
                )
            }
            MatchesResult.Success(normalizedPage)
        } catch (e: Exception) {
            AppLogger.error("MatchesRemoteRepo", "match-list error: ${e.message}")
            MatchesResult.Failure(e.message ?: "match-list error", e)
        }
    }

    /**
     * sortStartTime is a non-null string here; an empty value marks the first page, which the log
     * shows as "(first)". It is sent as-is, together with pageSize and sport.
     */
    override suspend fun getMatchSubListPage(request: MatchListRequest2): MatchesResult<MatchListPage> = withContext(Dispatchers.IO) {
        try {
            val base = AppConfig.getApiHost()
            AppLogger.info(
                "MatchesRemoteRepo",
                "fetch match-sub-list from $base, sport=${request.sport}, sortStartTime=${request.sortStartTime.ifEmpty { "(first)" }}, pageSize=${request.pageSize}",
            )
            val dto = MatchApi.getMatchSubList(
                baseUrl = base,
                sortStartTime = request.sortStartTime,
                num = request.pageSize,
                sport = request.sport,
            )
            if (!dto.isApiSuccess()) {
                AppLogger.error("MatchesRemoteRepo", "match-sub-list failed: code=${dto.code}, msg=${dto.msg}")
                return@withContext MatchesResult.Failure("match-sub-list failed: code=${dto.code}, msg=${dto.msg}")
            }
            // The same empty-page rule as getMatchListPage applies, but the
            // hasMore=true-with-no-items case is not logged separately here.
            val page = normalizeEmptyPage(MatchListMapper.toMatchListPage(dto.data))
            AppLogger.info(
                "MatchesRemoteRepo",
                "match-sub-list success: items=${page.items.size}, hasMore=${page.hasMore}, nextSortStartTime=${page.nextSortStartTime.orEmpty().ifEmpty { "(none)" }}",
            )
            MatchesResult.Success(page)
        } catch (e: Exception) {
            AppLogger.error("MatchesRemoteRepo", "match-sub-list error: ${e.message}")
            MatchesResult.Failure(e.message ?: "match-sub-list error", e)
        }
    }

    /**
     * The range is given as fromMs and toMs, sent as strings together with the caller's timezone.
     */
    override suspend fun getMatchRangeList(request: MatchDayRequest): MatchesResult<MatchListPage> = withContext(Dispatchers.IO) {
        try {
            val base = AppConfig.getApiHost()
            AppLogger.info(
                "MatchesRemoteRepo",
                "fetch match-range-list from $base, league=${request.league}, fromMs=${request.fromMs}, toMs=${request.toMs}",
            )
            val dto = MatchApi.getMatchRange(
                baseUrl = base,
                league = request.league,
                fromMs = request.fromMs.toString(),
                toMs = request.toMs.toString(),
                timezone = request.timezone,
            )
            if (!dto.isApiSuccess()) {
                AppLogger.error("MatchesRemoteRepo", "match-range-list failed: code=${dto.code}, msg=${dto.msg}")
                return@withContext MatchesResult.Failure("match-range-list failed: code=${dto.code}, msg=${dto.msg}")
            }
            // hasMore is forced to false whatever the items, so a range response is never paged
            // further. normalizeEmptyPage is not applied, so nextSortStartTime stays as the mapper
            // produced it.
            val page = MatchListMapper.toMatchListPage(dto.data).copy(hasMore = false)
            AppLogger.info(
                "MatchesRemoteRepo",
                "match-range-list success: items=${page.items.size}",
            )
            MatchesResult.Success(page)
        } catch (e: Exception) {
            AppLogger.error("MatchesRemoteRepo", "match-range-list error: ${e.message}")
            MatchesResult.Failure(e.message ?: "match-range-list error", e)
        }
    }

    override suspend fun getSeasonById(seasonId: String): MatchesResult<Season> = withContext(Dispatchers.IO) {
        // Uses the cached tab when there is one and only otherwise goes to the network. A failed
        // tab load is returned as this call's result unchanged.
        when (val tabResult = getLeagueTabCached(forceRefresh = false)) {
            is MatchesResult.Failure -> tabResult
            is MatchesResult.Success -> {
                // The search is lazy and runs over sports in list order, then over each sport's
                // seasons, stopping at the first id match. If two sports hold a season with the
                // same id, the one under the earlier sport wins; no match gives "Season not
                // found".
                val season = tabResult.data.sports
                    .asSequence()
                    .flatMap { it.seasons.asSequence() }
                    .firstOrNull { it.id == seasonId }
                season?.let { MatchesResult.Success(it) } ?: MatchesResult.Failure("Season not found: $seasonId")
            }
        }
    }

    override suspend fun getLeagueStandings(leagueId: String): MatchesResult<LeagueStandingsRespData?> = withContext(Dispatchers.IO) {
        // Rejects empty or whitespace-only ids before any network call.
        if (leagueId.isBlank()) {
            return@withContext MatchesResult.Failure("league-standings requires leagueId")
        }
        try {
            val base = AppConfig.getApiHost()
            val dto = MatchApi.getLeagueStandings(baseUrl = base, league = leagueId)
            if (!dto.isApiSuccess()) {
                return@withContext MatchesResult.Failure(
                    "league-standings failed: code=${dto.code}, msg=${dto.msg}",
                )
            }
            // data may be null, and that is still returned as Success(null), so callers must
            // accept a successful result with no payload. The log counts groups and legends as 0
            // when they are absent.
            val data = dto.data
            AppLogger.info(
                "MatchesRemoteRepo",
                "league-standings success: league=$leagueId, groups=${data?.groupList?.size ?: 0}, legends=${data?.legendList?.size ?: 0}",
            )
            MatchesResult.Success(data)
        } catch (e: Exception) {
            AppLogger.error("MatchesRemoteRepo", "league-standings error: league=$leagueId, ${e.message}")
            MatchesResult.Failure(e.message ?: "league-standings error", e)
        }
    }

    /**
     * Success here is judged by isOk rather than isApiSuccess. All logging carries isDebug=true,
     * and exceptions are logged as warnings, not errors.
     */
    override suspend fun subscribeMatch(matchId: String): MatchesResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val base = AppConfig.getApiHost()
            AppLogger.debug("MatchesRemoteRepo", "subscribe match from $base, matchId=$matchId", isDebug = true)
            val dto = MatchApi.subscribe(baseUrl = base, matchId = matchId)
            if (!dto.isOk()) {
                AppLogger.warn("MatchesRemoteRepo",
                    "subscribe match failed: matchId=$matchId, code=${dto.code}, msg=${dto.msg}",
                    isDebug = true
                )
                MatchesResult.Failure("subscribe match failed: code=${dto.code}, msg=${dto.msg}")
            } else {
                AppLogger.debug("MatchesRemoteRepo", "subscribe match success: matchId=$matchId", isDebug = true)
                MatchesResult.Success(Unit)
            }
        } catch (e: Exception) {
            AppLogger.warn("MatchesRemoteRepo", "subscribe match error: matchId=$matchId, ${e.message}",
                isDebug = true
            )
            MatchesResult.Failure(e.message ?: "subscribe match error", e)
        }
    }

    /**
     * Follows subscribeMatch step for step; only the endpoint and the "cancel subscription"
     * message prefix differ.
     */
    override suspend fun cancelMatchSubscription(matchId: String): MatchesResult<Unit> = withContext(Dispatchers.IO) {
        try {
            val base = AppConfig.getApiHost()
            AppLogger.debug("MatchesRemoteRepo", "cancel match subscription from $base, matchId=$matchId", isDebug = true)
            val dto = MatchApi.cancelSubscription(baseUrl = base, matchId = matchId)
            if (!dto.isOk()) {
                AppLogger.warn(
                    "MatchesRemoteRepo",
                    "cancel match subscription failed: matchId=$matchId, code=${dto.code}, msg=${dto.msg}",
                    isDebug = true,
                )
                MatchesResult.Failure("cancel subscription failed: code=${dto.code}, msg=${dto.msg}")
            } else {
                AppLogger.debug("MatchesRemoteRepo", "cancel match subscription success: matchId=$matchId", isDebug = true)
                MatchesResult.Success(Unit)
            }
        } catch (e: Exception) {
            AppLogger.warn("MatchesRemoteRepo", "cancel match subscription error: matchId=$matchId, ${e.message}", isDebug = true)
            MatchesResult.Failure(e.message ?: "cancel subscription error", e)
        }
    }

    companion object
}
