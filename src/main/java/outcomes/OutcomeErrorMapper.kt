package outcomes

import com.transsion.livesports.R
import com.transsion.livesports.data.matches.MatchSubscriptionOutcome

/** What to tell the user after a reminder toggle: nothing on success, else a message. */
object OutcomeErrorMapper {
    data class Descriptor(val code: Int?, val text: String?)

    fun map(outcome: MatchSubscriptionOutcome): Descriptor = when (outcome) {
        is MatchSubscriptionOutcome.Success -> Descriptor(null, null)
        is MatchSubscriptionOutcome.Failure -> Descriptor(R.string.ls_matches_subscribe_failed, outcome.message)
        is MatchSubscriptionOutcome.ServerSyncFailed -> Descriptor(R.string.ls_matches_subscribe_failed, outcome.apiError)
        is MatchSubscriptionOutcome.CalendarFailed -> Descriptor(R.string.ls_matches_calendar_failed, outcome.calendarError)
    }
}
