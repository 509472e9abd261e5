package zn

import androidx.annotation.StringRes
import com.transsion.livesports.R
import com.transsion.livesports.data.matches.MatchSubscriptionOutcome

/** The message a subscription outcome shows, as a string resource; null when it went through. */
object OutcomeErrorMapper {
    class OutcomeError(@StringRes val code: Int?)

    fun errorCode(outcome: MatchSubscriptionOutcome): OutcomeError = OutcomeError(
        when (outcome) {
            is MatchSubscriptionOutcome.Success -> null
            is MatchSubscriptionOutcome.Failure -> R.string.ls_common_failed
            is MatchSubscriptionOutcome.ServerSyncFailed -> R.string.ls_subscribe_server_failed
            is MatchSubscriptionOutcome.CalendarFailed -> R.string.ls_subscribe_calendar_failed
        }
    )
}
