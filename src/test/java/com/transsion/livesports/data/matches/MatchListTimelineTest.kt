/*
 * Tests `MatchListTimeline`, which turns `MatchListPage`s into rows: a `DateHeaderRow` for each
 * local day, followed by that day's `MatchItemRow`s. `replacePage` starts a timeline,
 * `mergeOlderPage` adds older matches, and each call returns a snapshot with the rows, an anchor
 * row and counts of the rows added. The first test feeds it pages from the repository over the
 * stub backend; the second uses hand-made pages in UTC. An `unsorted` timeline appends older pages
 * at the end instead of prepending them.
 */
package com.transsion.livesports.data.matches

import com.transsion.livesports.data.matches.model.MatchItem
import com.transsion.livesports.data.matches.model.MatchListDirection
import com.transsion.livesports.data.matches.model.MatchListPage
import com.transsion.livesports.ui.matches.ListRow
import `in`.MatchListRequest
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class MatchListTimelineTest {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000).
     */
    private val day = 86_400_000L

    /**
     * Renders each header as its date, with "*" when it is the anchor day, and each match as its
     * id, so whole row lists can be compared as strings.
     */
    private fun rowsText(rows: List<ListRow>) = rows.map {
        when (it) {
            is ListRow.DateHeaderRow -> "${it.date}${if (it.isAnchorDay) "*" else ""}"
            is ListRow.MatchItemRow -> it.match.matchId
        }
    }

    /** B7: a season's pages from the repository become rows with day headers, opening at the live match. */
    @Test
    fun seasonPagesBecomeRowsAnchoredAtLiveMatch() = runBlocking {
        StubBackend.start()
        val repo = MatchesRepositoryProvider.repository()
        val timeline = MatchListTimeline()
        // A first page of size 4 with no cursor; against the same stub, `MatchesRepositoryTest`
        // shows it holds m-epl-05 to m-epl-08.
        val first = (repo.getMatchListPage(MatchListRequest("epl-2026", 4)) as MatchesResult.Success).data
        val snapshot = timeline.replacePage(first)
        assertTrue(snapshot.rows.first() is ListRow.DateHeaderRow)
        // `anchorRowIndex` points at m-epl-06, the match that page reports as "Living".
        assertEquals("m-epl-06", (snapshot.rows[snapshot.anchorRowIndex!!] as ListRow.MatchItemRow).match.matchId)

        // Pages backward from the earliest start time already on the timeline and asks for 2 more,
        // m-epl-03 and m-epl-04.
        val older = (repo.getMatchListPage(
            MatchListRequest("epl-2026", 2, timeline.getEarliestStartTime(), MatchListDirection.BACKWARD)
        ) as MatchesResult.Success).data
        val merged = timeline.mergeOlderPage(older)
        // 4 matches from the first page plus 2 older ones give 6.
        assertEquals(6, merged.rows.count { it is ListRow.MatchItemRow })
        // At least the two new match rows are prepended, plus any header for a day not already
        // shown.
        assertTrue(merged.prependRowCount >= 2)
        assertEquals("m-epl-03", merged.rows.filterIsInstance<ListRow.MatchItemRow>().first().match.matchId)

        val updated = timeline.updateSubscription("m-epl-07", true)!!
        // The snapshot from `updateSubscription` must show the changed `isCollect` on that match
        // row.
        assertTrue(updated.rows.filterIsInstance<ListRow.MatchItemRow>().first { it.match.matchId == "m-epl-07" }.match.isCollect)
    }

    @Test
    fun headersByLocalDayAnchorDayMarkedAndUnsortedAppends() {
        fun match(id: String, start: Long) = MatchItem(matchId = id, startTime = start)
        // Midnight UTC of 2026-03-01 in milliseconds: the epoch day times `day`.
        val base = LocalDate.of(2026, 3, 1).toEpochDay() * day
        val timeline = MatchListTimeline(ZoneOffset.UTC)
        timeline.anchorTime = LocalDate.of(2026, 3, 2).toEpochDay()
        // The page lists b before a, but a (base + 5 ms, 1 March) comes first because rows are
        // ordered by time, and b (base + one day + 1 ms) lands under the starred 2 March header.
        val rows = timeline.replacePage(MatchListPage(listOf(match("b", base + day + 1), match("a", base + 5)), true)).rows
        assertEquals(listOf("2026-03-01", "a", "2026-03-02*", "b"), rowsText(rows))

        // z starts at midnight of 28 February, so it brings its own header.
        val older = timeline.mergeOlderPage(MatchListPage(listOf(match("z", base - day)), false))
        assertEquals(listOf("2026-02-28", "z", "2026-03-01", "a", "2026-03-02*", "b"), rowsText(older.rows))
        // One header plus one match row were prepended, and `hasMoreOlder` follows the page's
        // false flag.
        assertEquals(2, older.prependRowCount)
        assertEquals(false, older.hasMoreOlder)

        val unsorted = MatchListTimeline(ZoneOffset.UTC, unsorted = true)
        unsorted.replacePage(MatchListPage(listOf(match("b", base + day)), true))
        val appended = unsorted.mergeOlderPage(MatchListPage(listOf(match("a", base)), false))
        // In unsorted mode the older day is appended after the existing rows, so all of its 2 rows
        // count as appended and none as prepended.
        assertEquals(listOf("2026-03-02", "b", "2026-03-01", "a"), rowsText(appended.rows))
        assertEquals(2, appended.appendRowCount)
        assertEquals(0, appended.prependRowCount)
    }
}
