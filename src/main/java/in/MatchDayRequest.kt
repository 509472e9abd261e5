package `in`

import java.time.LocalDate
import java.time.ZoneId

/** The matches of a season on one local day: [fromMs] inclusive to [toMs] exclusive. */
data class MatchDayRequest(
    val league: String,
    val fromMs: Long,
    val toMs: Long,
    val timezone: String,
) {
    companion object {
        fun create(seasonId: String, date: LocalDate, zone: ZoneId) = MatchDayRequest(
            league = seasonId,
            fromMs = date.atStartOfDay(zone).toInstant().toEpochMilli(),
            toMs = date.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(),
            timezone = zone.id,
        )
    }
}
