package com.transsion.livesports.data.matches

/** A match's subscription changed; every list showing the match applies it. */
data class MatchSubscriptionChange(val matchId: String, val subscribed: Boolean)

/** Where the controller sends the changes that took effect. */
fun interface SubscriptionNotifier {
    fun emit(change: MatchSubscriptionChange)
}

/** The one callback of a MatchSubscriptionService request, one method per outcome. */
interface MatchSubscriptionCallback {
    fun onSuccess(matchId: String, subscribed: Boolean)
    fun onServerSyncFailed(matchId: String, subscribed: Boolean, apiError: String)
    fun onCalendarFailed(matchId: String, subscribed: Boolean, calendarError: String)
    fun onError(matchId: String, message: String)
}
