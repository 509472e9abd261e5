package com.transsion.livesports.ui.matches

import com.transsion.livesports.data.matches.model.MatchItem
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/** Builds list rows from matches in the given order, with a header wherever the local day changes. */
object MatchRowsBuilder {
    /** [anchorEpochDay] is the filtered day as an epoch day (not ms); its header is marked. */
    fun build(matches: List<MatchItem>, zoneId: ZoneId, anchorEpochDay: Long?): RowState {
        val rows = ArrayList<ListRow>(matches.size + 8)
        val indexById = HashMap<String, Int>(matches.size)
        var day: LocalDate? = null
        for (match in matches) {
            val matchDay = Instant.ofEpochMilli(match.startTime).atZone(zoneId).toLocalDate()
            if (matchDay != day) {
                rows.add(ListRow.DateHeaderRow(matchDay, matchDay.toEpochDay() == anchorEpochDay))
                day = matchDay
            }
            indexById[match.matchId] = rows.size
            rows.add(ListRow.MatchItemRow(match))
        }
        return RowState(rows, indexById)
    }
}
