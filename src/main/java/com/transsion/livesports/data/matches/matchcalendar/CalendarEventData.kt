package com.transsion.livesports.data.matches.matchcalendar

import com.transsion.livesports.data.matches.MatchSubscriptionPayload

/** A calendar event for a match; [key] is unique per match and start, "" [timeZone] means the device's. */
data class CalendarEventData(
    val key: String,
    val title: String?,
    val description: String?,
    val startMillis: Long,
    val timeZone: String,
    val reminderMinutes: Int,
)

object CalendarEventMapper {
    private const val REMINDER_MINUTES = 15

    /** Null without a match id or a positive start. Title: "Home vs Away", else the league. */
    fun map(item: MatchSubscriptionPayload): CalendarEventData? {
        if (item.matchId.isBlank() || item.startTime <= 0L) return null
        val teams = listOf(item.homeName, item.awayName).filterNot { it.isNullOrBlank() }
        val title = if (teams.size == 2) teams.joinToString(" vs ") else item.league ?: teams.firstOrNull()
        return CalendarEventData(
            key = "${item.matchId}@${item.startTime}",
            title = title,
            description = "match:${item.matchId}",
            startMillis = item.startTime,
            timeZone = "",
            reminderMinutes = REMINDER_MINUTES,
        )
    }
}
