package com.transsion.livesports.data.matches

import com.transsion.livesports.bean.LiveListItem

/** What subscribing needs of a match: its id and start (epoch ms), and the names for the reminder. */
data class MatchSubscriptionPayload(
    val matchId: String,
    val startTime: Long,
    val league: String? = null,
    val homeName: String? = null,
    val awayName: String? = null,
)

object PayloadMapper {
    /** Null when the item has no match id or no positive start time. */
    fun toSubscriptionPayload(item: LiveListItem): MatchSubscriptionPayload? {
        val matchId = item.matchId?.takeIf { it.isNotBlank() } ?: return null
        val startTime = item.startTime?.takeIf { it > 0L } ?: return null
        return MatchSubscriptionPayload(matchId, startTime, item.leagueName, item.team1?.name, item.team2?.name)
    }
}

object MatchSubscriptionMapper {
    /** The state a list shows after [outcome]: the requested one when either side took it, else null. */
    fun subscribedStateOf(outcome: MatchSubscriptionOutcome): Boolean? = when (outcome) {
        is MatchSubscriptionOutcome.Success -> outcome.subscribed
        is MatchSubscriptionOutcome.ServerSyncFailed -> outcome.subscribed
        is MatchSubscriptionOutcome.CalendarFailed -> outcome.subscribed
        is MatchSubscriptionOutcome.Failure -> null
    }

    fun isApplied(outcome: MatchSubscriptionOutcome): Boolean = subscribedStateOf(outcome) != null
}
