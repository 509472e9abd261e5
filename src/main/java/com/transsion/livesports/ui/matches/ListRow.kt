package com.transsion.livesports.ui.matches

import com.transsion.livesports.data.matches.model.MatchItem
import java.time.LocalDate

/** One row of a match list: a local-day header or a match. */
sealed class ListRow {
    /** Starts the matches of [date]; [isAnchorDay] marks the day the list was filtered to. */
    data class DateHeaderRow(val date: LocalDate, val isAnchorDay: Boolean) : ListRow()

    data class MatchItemRow(val match: MatchItem) : ListRow()
}

/** The rows, and the row index of every match id. */
data class RowState(val rows: List<ListRow>, val rowIndexByMatchId: Map<String, Int>)
