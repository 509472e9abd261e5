/*
 * Defines the calendar side of a subscription. Adding or cancelling a match reminder reports a
 * MatchCalendarResult: Success, or a Failure that carries a message.
 */
package com.transsion.livesports.data.matches.calendar

import com.transsion.livesports.data.matches.MatchSubscriptionPayload

/** A match reminder in the user's calendar. */
interface CalendarReminder {
    suspend fun addReminder(item: MatchSubscriptionPayload): MatchCalendarResult
    suspend fun cancelReminder(item: MatchSubscriptionPayload): MatchCalendarResult
}

sealed class MatchCalendarResult {
    object Success : MatchCalendarResult()
    data class Failure(val message: String) : MatchCalendarResult()
}
