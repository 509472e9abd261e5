package com.transsion.livesports.data.matches

import com.transsion.livesports.bean.SportLeagueTabRespData
import `in`.LeagueSport
import `in`.LeagueTab
import `in`.Season

/** Wire league tab to LeagueTab: groups without a sport type and leagues without an id are dropped. */
object LeagueTabMapper {
    fun toLeagueTab(data: SportLeagueTabRespData?): LeagueTab = LeagueTab(
        data?.list.orEmpty().mapNotNull { group ->
            val sport = group.sportType?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            LeagueSport(sport, group.list.orEmpty().mapNotNull { league ->
                val id = league.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                Season(id, league.name.orEmpty(), sport, toMillis(league.startTime), toMillis(league.endTime))
            })
        }
    )

    /** Times come as strings: epoch ms, or an ISO date / date-time (taken at UTC). */
    internal fun toMillis(value: String?): Long? {
        val text = value?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        text.toLongOrNull()?.let { return it }
        return runCatching { java.time.Instant.parse(text).toEpochMilli() }.getOrNull()
            ?: runCatching { java.time.LocalDate.parse(text).atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli() }.getOrNull()
    }
}
