/*
 * Keeps an in-memory set of matches keyed by match id and rebuilds list rows through
 * MatchRowsBuilder after every change. replacePage loads the first page and marks the timeline
 * ready. mergeNewerPage and mergeOlderPage add later pages, while updateSubscription and
 * removeMatch edit one match and return null until replacePage has run. Each change returns a
 * TimelineSnapshot with the rows, paging flags and, where relevant, an anchor row or counts of
 * rows added at the top or bottom. Matches are ordered by startTime unless unsorted is set, in
 * which case map insertion order is kept.
 */
package com.transsion.livesports.data.matches

import com.transsion.livesports.data.matches.model.MatchItem
import com.transsion.livesports.data.matches.model.MatchListPage
import com.transsion.livesports.ui.matches.ListRow
import com.transsion.livesports.ui.matches.MatchRowsBuilder
import com.transsion.livesports.ui.matches.RowState
import rows.MatchRowUtils
import java.time.ZoneId

class MatchListTimeline(
    private val zoneId: ZoneId = ZoneId.systemDefault(),
    // When true, matches keep insertion order and older pages are appended instead of prepended.
    private val unsorted: Boolean = false,
) {
    /**
     * Passed to MatchRowsBuilder on every build; this class only clears it, in reset.
     */
    var anchorTime: Long? = null

    /**
     * Putting an existing id replaces the match but keeps its first insertion position, which is
     * the order used when unsorted is true.
     */
    private val matchesById = LinkedHashMap<String, MatchItem>()
    private var hasMoreOlder = true
    private var hasMoreNewer = true
    private var ready = false

    val isReady: Boolean
        get() = ready

    fun replacePage(page: MatchListPage): TimelineSnapshot {
        matchesById.clear()
        putMatches(page.items)
        // The first page's hasMore sets both paging directions, since nothing has been loaded on
        // either side yet.
        hasMoreOlder = page.hasMore
        hasMoreNewer = page.hasMore
        ready = true
        // Only a full replacement asks for an anchor row; later merges leave the scroll position
        // to the caller.
        return buildSnapshot(anchorToSemantic = true, prependRowCount = 0)
    }

    fun mergeNewerPage(page: MatchListPage): TimelineSnapshot {
        putMatches(page.items)
        hasMoreNewer = page.hasMore
        return buildSnapshot(anchorToSemantic = false, prependRowCount = 0)
    }

    fun mergeOlderPage(page: MatchListPage): TimelineSnapshot {
        // Rows from before the merge are kept so the growth can be measured against the rows built
        // after it.
        val previousRows = buildRows().rows
        putMatches(page.items)
        hasMoreOlder = page.hasMore
        val rowState = buildRows()
        // For example, 10 rows before and 14 after give 4; the count never goes below zero.
        val appendedRowCount = (rowState.rows.size - previousRows.size).coerceAtLeast(0)
        // When sorted, older matches land above the previous top, so the shift of the old first
        // match row is reported. When unsorted, they land at the end, so the row growth is
        // reported as appended instead.
        val prependedRowCount = if (unsorted) 0 else countPrepended(previousRows, rowState)
        val appendedCount = if (unsorted) {
            appendedRowCount
        } else {
            0
        }
        return TimelineSnapshot(
            rows = rowState.rows,
            anchorRowIndex = null,
            prependRowCount = prependedRowCount,
            appendRowCount = appendedCount,
            hasMoreOlder = hasMoreOlder,
            hasMoreNewer = hasMoreNewer,
        )
    }

    fun getLatestStartTime(): Long? = matchesById.values.maxOfOrNull { it.startTime }

    fun getEarliestStartTime(): Long? = matchesById.values.minOfOrNull { it.startTime }

    fun updateSubscription(matchId: String, isSubscribed: Boolean): TimelineSnapshot? {
        if (!ready) return null
        val current = matchesById[matchId] ?: return null
        // The copy replaces only isCollect, and the map keeps the entry in place, so the order is
        // unchanged.
        matchesById[matchId] = current.copy(isCollect = isSubscribed)
        return buildSnapshot(anchorToSemantic = false, prependRowCount = 0)
    }

    fun removeMatch(matchId: String): TimelineSnapshot? {
        if (!ready) return null
        if (!matchesById.containsKey(matchId)) return null
        matchesById.remove(matchId)
        return buildSnapshot(anchorToSemantic = false, prependRowCount = 0)
    }

    fun reset() {
        matchesById.clear()
        hasMoreOlder = true
        hasMoreNewer = true
        ready = false
        anchorTime = null
    }

    private fun buildSnapshot(anchorToSemantic: Boolean, prependRowCount: Int): TimelineSnapshot {
        val matches = orderedMatches()
        val rowState = MatchRowsBuilder.build(matches, zoneId, anchorTime)
        // MatchRowUtils.anchorIndex picks a match, which is then mapped to its row index, falling
        // back to row 0 if that match has no row.
        val anchorIndex = if (anchorToSemantic && matches.isNotEmpty()) {
            val anchorMatchIndex = MatchRowUtils.anchorIndex(matches, zoneId)
            val anchorMatch = matches[anchorMatchIndex]
            rowState.rowIndexByMatchId[anchorMatch.matchId] ?: 0
        } else {
            null
        }
        return TimelineSnapshot(
            rows = rowState.rows,
            anchorRowIndex = anchorIndex,
            prependRowCount = prependRowCount,
            appendRowCount = 0,
            hasMoreOlder = hasMoreOlder,
            hasMoreNewer = hasMoreNewer,
        )
    }

    private fun buildRows(): RowState = MatchRowsBuilder.build(orderedMatches(), zoneId, anchorTime)

    // Number of rows inserted before the previously first match row.
    private fun countPrepended(previousRows: List<ListRow>, rowState: RowState): Int {
        // For example, if the old first match row was at index 1 and is now at index 6, five rows
        // were prepended. The result is 0 when there were no match rows before or that match no
        // longer has a row.
        val firstMatchId = (previousRows.firstOrNull { it is ListRow.MatchItemRow } as? ListRow.MatchItemRow)?.match?.matchId ?: return 0
        val previousIndex = previousRows.indexOfFirst { it is ListRow.MatchItemRow && it.match.matchId == firstMatchId }
        val currentIndex = rowState.rowIndexByMatchId[firstMatchId] ?: return 0
        return (currentIndex - previousIndex).coerceAtLeast(0)
    }

    private fun orderedMatches(): List<MatchItem> {
        val matches = matchesById.values.toMutableList()
        // sortedBy is stable, so matches with equal startTime keep their insertion order.
        return if (unsorted) matches else matches.sortedBy { it.startTime }
    }

    private fun putMatches(matches: List<MatchItem>) {
        matches.forEach { matchesById[it.matchId] = it }
    }

    data class TimelineSnapshot(
        val rows: List<ListRow>,
        val anchorRowIndex: Int?,
        val prependRowCount: Int,
        val appendRowCount: Int,
        val hasMoreOlder: Boolean,
        val hasMoreNewer: Boolean,
    )
}
