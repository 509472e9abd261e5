/*
 * Applies a subscribe or unsubscribe for one match to both the calendar reminder and the server,
 * handling one change per match at a time. setSubscribed turns a list item into a payload and
 * routes it to subscribe or unsubscribe. Each of those runs under a per-match mutex, calls the
 * calendar first and the repository second, and folds both results into one outcome. When
 * MatchSubscriptionMapper treats that outcome as applied, the stored subscribed state is updated
 * and a change is emitted through the notifier.
 */
package com.transsion.livesports.data.matches

import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.calendar.CalendarReminder
import com.transsion.livesports.data.matches.calendar.MatchCalendarResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import subscriptions.MatchIdValidator

class MatchSubscriptionController(
    private val repository: MatchesRepository,
    private val calendarReminder: CalendarReminder,
    private val notifier: SubscriptionNotifier,
) {
    /**
     * Holds one mutex per match id and is read or written only inside synchronized in
     * withMatchLock.
     */
    private val subscriptionLocks = mutableMapOf<String, Mutex>()

    suspend fun unsubscribe(payload: MatchSubscriptionPayload): MatchSubscriptionOutcome = withMatchLock(payload.matchId) {
        finishSubscription(
            matchId = payload.matchId,
            calendarResult = calendarReminder.cancelReminder(payload),
            serverResult = repository.cancelMatchSubscription(payload.matchId),
            subscribed = false,
        )
    }

    suspend fun setSubscribed(
        item: LiveListItem,
        subscribed: Boolean,
    ): MatchSubscriptionOutcome {
        // An item that cannot be mapped fails at once, without taking a lock or calling the
        // calendar or server.
        val payload = PayloadMapper.toSubscriptionPayload(item)
            ?: return MatchSubscriptionOutcome.Failure("invalid match data")
        return if (subscribed) {
            subscribe(payload)
        } else {
            unsubscribe(payload)
        }
    }

    suspend fun subscribe(payload: MatchSubscriptionPayload): MatchSubscriptionOutcome = withMatchLock(payload.matchId) {
        finishSubscription(
            matchId = payload.matchId,
            calendarResult = calendarReminder.addReminder(payload),
            serverResult = repository.subscribeMatch(payload.matchId),
            subscribed = true,
        )
    }

    // Serializes subscription changes per match with one mutex per match id.
    private suspend fun withMatchLock(
        matchId: String,
        block: suspend () -> MatchSubscriptionOutcome,
    ): MatchSubscriptionOutcome = synchronized(subscriptionLocks) {
        // The monitor guards only the map lookup; withLock runs after synchronized has returned,
        // so no thread holds the monitor while it is suspended waiting for the mutex.
        subscriptionLocks.getOrPut(matchId) { Mutex() }
    }.withLock { block() }

    private fun finishSubscription(
        matchId: String,
        calendarResult: MatchCalendarResult,
        serverResult: MatchesResult<*>,
        subscribed: Boolean,
    ): MatchSubscriptionOutcome = buildOutcome(calendarResult, serverResult, subscribed).also { outcome ->
        if (MatchSubscriptionMapper.isApplied(outcome)) {
            // Runs only for outcomes the mapper treats as applied.
            MatchIdValidator.updateSubscribed(matchId, subscribed)
            notifier.emit(MatchSubscriptionChange(matchId, subscribed))
        }
    }

    private fun buildOutcome(
        calendarResult: MatchCalendarResult,
        serverResult: MatchesResult<*>,
        subscribed: Boolean,
    ): MatchSubscriptionOutcome = when {
        // Only two successes give Success, and a one-sided failure keeps that side's message.
        // Everything else, including two failures, becomes Failure with the non-blank failure
        // messages joined by "; ". For example, "denied" and "timeout" give "denied; timeout", and
        // two blank messages give "subscription failed".
        calendarResult is MatchCalendarResult.Success &&
            serverResult is MatchesResult.Success ->
            MatchSubscriptionOutcome.Success(subscribed)

        calendarResult is MatchCalendarResult.Success &&
            serverResult is MatchesResult.Failure ->
            MatchSubscriptionOutcome.ServerSyncFailed(subscribed, serverResult.message)

        calendarResult is MatchCalendarResult.Failure &&
            serverResult is MatchesResult.Success ->
            MatchSubscriptionOutcome.CalendarFailed(subscribed, calendarResult.message)

        else -> MatchSubscriptionOutcome.Failure(
            message = listOfNotNull(
                (calendarResult as? MatchCalendarResult.Failure)?.message.orEmpty(),
                (serverResult as? MatchesResult.Failure)?.message.orEmpty(),
            ).filter { it.isNotBlank() }.joinToString("; ").ifBlank { "subscription failed" },
        )
    }
}
