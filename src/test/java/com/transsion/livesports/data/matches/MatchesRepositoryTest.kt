/*
 * Tests the matches repository over the stub backend. It covers the cached league tab, season
 * match lists paged both ways from a start-time cursor, one local day of matches, a season by id,
 * standings, and paged subscribed matches. Results come back as `MatchesResult`; the `ok()` helper
 * unwraps a `Success` and fails the test by cast exception on anything else. A fresh backend is
 * started before every test.
 */
package com.transsion.livesports.data.matches

import com.transsion.livesports.data.matches.model.MatchListDirection
import com.transsion.livesports.data.matches.model.MatchListPage
import com.transsion.livesports.data.matches.remote.MatchesRemoteRepository
import `in`.MatchDayRequest
import `in`.MatchListRequest
import `in`.MatchListRequest2
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class MatchesRepositoryTest {
    private val repo = MatchesRepositoryProvider.repository()

    @Before
    fun startBackend() {
        StubBackend.start()
    }

    /**
     * Casting a `Failure` throws `ClassCastException`, which fails the test at the call.
     */
    private fun <T> MatchesResult<T>.ok(): T = (this as MatchesResult.Success<T>).data

    private fun page(league: String, size: Int, cursor: Long?, direction: MatchListDirection?): MatchListPage =
        runBlocking { repo.getMatchListPage(MatchListRequest(league, size, cursor, direction)) }.ok()

    /** B1, with the cache rules: a cached tab is served without the network, a forced refresh drops it. */
    @Test
    fun leagueTabFetchedCachedAndRevalidated() = runBlocking {
        val remote = repo as MatchesRemoteRepository
        // Revalidating fetches the tab and caches it; the peek below must return that same
        // instance.
        val tab = repo.revalidateLeagueTab().ok()
        assertEquals(listOf("football", "basketball"), tab.sports.map { it.name })
        assertEquals(listOf("epl-2026", "ucl-2026"), tab.sports[0].seasons.map { it.id })
        assertSame(tab, repo.peekCachedLeagueTab())

        val host = System.getProperty(StubBackend.HOST_PROPERTY)
        // Appending "offline/" to the host makes every request fail, as the following assertions
        // show. The `finally` restores the host so later calls and tests reach the backend again.
        System.setProperty(StubBackend.HOST_PROPERTY, host + "offline/")
        try {
            // A non-forced read is served from the cache, without the network.
            assertSame(tab, remote.getLeagueTab(forceRefresh = false).ok())
            assertTrue(repo.revalidateLeagueTab() is MatchesResult.Failure)
            // A failed revalidation leaves the cache in place.
            assertSame(tab, repo.peekCachedLeagueTab())
            assertTrue(remote.getLeagueTab(forceRefresh = true) is MatchesResult.Failure)
            // A failed forced refresh drops the cache.
            assertNull(repo.peekCachedLeagueTab())
        } finally {
            System.setProperty(StubBackend.HOST_PROPERTY, host)
        }
        // With the host restored, the tab is fetched again; it only has to be equal to the old
        // one, not the same instance.
        assertEquals(tab, remote.getLeagueTab(forceRefresh = false).ok())
    }

    /** B2: the season list pages older and newer from the start-time cursor; an empty page ends paging. */
    @Test
    fun seasonMatchListPagesBothWays() {
        // With no cursor the first page starts at m-epl-05, not at the first match of the season.
        val first = page("epl-2026", 4, null, null)
        assertEquals(listOf("m-epl-05", "m-epl-06", "m-epl-07", "m-epl-08"), first.items.map { it.matchId })
        assertTrue(first.hasMore)
        // `statusLive` on the repository's match item is the plain string.
        assertEquals("Living", first.items[1].statusLive)

        // Backward from m-epl-05's start time gives the two matches before it; the cursor match
        // itself is excluded.
        val older = page("epl-2026", 2, first.items.first().startTime, MatchListDirection.BACKWARD)
        assertEquals(listOf("m-epl-03", "m-epl-04"), older.items.map { it.matchId })
        assertTrue(older.hasMore)

        // Forward, a size of 10 returns only the 4 matches that are left, and `hasMore` is false.
        val newer = page("epl-2026", 10, first.items.last().startTime, MatchListDirection.FORWARD)
        assertEquals(listOf("m-epl-09", "m-epl-10", "m-epl-11", "m-epl-12"), newer.items.map { it.matchId })
        assertFalse(newer.hasMore)

        val end = page("epl-2026", 10, newer.items.last().startTime, MatchListDirection.FORWARD)
        // Past the end, the page is empty with no more and no cursor.
        assertEquals(MatchListPage(emptyList(), false, null), end)
    }

    /** B4: one local day of a season, whole, with paging off. */
    @Test
    fun oneDayOfMatches() {
        // The same zone is used to find the day and to build the request, so both agree on where
        // the day starts.
        val zone = ZoneId.systemDefault()
        val match = page("epl-2026", 10, null, null).items.first { it.matchId == "m-epl-08" }
        val day = Instant.ofEpochMilli(match.startTime).atZone(zone).toLocalDate()
        val result = runBlocking { repo.getMatchRangeList(MatchDayRequest.create("epl-2026", day, zone)) }.ok()
        assertTrue(result.items.any { it.matchId == "m-epl-08" })
        // Every returned match falls on that local day, and `hasMore` being false shows the day
        // comes whole, without paging.
        assertTrue(result.items.all { Instant.ofEpochMilli(it.startTime).atZone(zone).toLocalDate() == day })
        assertFalse(result.hasMore)
    }

    /** B5: a season by id from the league tab, and a league's standings. */
    @Test
    fun seasonByIdAndStandings() = runBlocking {
        val season = repo.getSeasonById("epl-2026").ok()
        val now = System.currentTimeMillis()
        // The stub's season must span the current time.
        assertTrue(season.startTime!! < now && now < season.endTime!!)
        assertEquals("Season not found: nope", (repo.getSeasonById("nope") as MatchesResult.Failure).message)

        val standings = repo.getLeagueStandings("epl-2026").ok()!!
        assertEquals("Reds", standings.groupList!![0].memberList!![0].teamName)
        assertEquals(1, standings.groupList!![0].memberList!![0].rank)
        // A league with no standings gives a `Success` holding null, while a blank id is a
        // `Failure`.
        assertNull(repo.getLeagueStandings("nba-2026").ok())
        assertTrue(repo.getLeagueStandings(" ") is MatchesResult.Failure)
    }

    /** B3: the subscribed matches of a sport, paged by the start-time cursor ("" is the first page). */
    @Test
    fun remindersPaged() = runBlocking {
        // An empty cursor asks for the first page, here one match per page.
        val first = repo.getMatchSubListPage(MatchListRequest2("football", "", 1)).ok()
        assertEquals(listOf("m-epl-07"), first.items.map { it.matchId })
        assertTrue(first.hasMore && first.items[0].isCollect)
        // Each next page uses the previous page's `nextSortStartTime` as its cursor.
        val second = repo.getMatchSubListPage(MatchListRequest2("football", first.nextSortStartTime!!, 1)).ok()
        assertEquals(listOf("m-epl-10"), second.items.map { it.matchId })
        assertFalse(second.hasMore)
        val end = repo.getMatchSubListPage(MatchListRequest2("football", second.nextSortStartTime!!, 1)).ok()
        assertEquals(MatchListPage(emptyList(), false, null), end)
    }
}
