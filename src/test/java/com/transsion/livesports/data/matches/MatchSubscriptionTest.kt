/*
 * Tests match subscription end to end. The controller from `MatchSubscriptionHub` writes to the
 * stub backend and the stub calendar provider, and it emits a `MatchSubscriptionChange` on the
 * hub's `changes`. A second test builds a `MatchSubscriptionController` with a fake
 * `CalendarReminder` and a recording notifier, to see how the calendar and server results combine
 * into one outcome. A last test shows payloads with no start time being rejected before anything
 * is written. `events()` and `subscribedBasketball()` read back the calendar and the server state.
 */
package com.transsion.livesports.data.matches

import android.Manifest
import android.provider.CalendarContract
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.bean.TeamInfo
import com.transsion.livesports.data.matches.calendar.CalendarReminder
import com.transsion.livesports.data.matches.calendar.MatchCalendarResult
import `in`.MatchListRequest
import `in`.MatchListRequest2
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import stubs.calendar.StubCalendarProvider
import subscriptions.MatchIdValidator

@RunWith(RobolectricTestRunner::class)
class MatchSubscriptionTest {
    private val repo = MatchesRepositoryProvider.repository()

    @Before
    fun setUp() {
        StubBackend.start()
        StubCalendarProvider.install()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
    }

    /**
     * Every event row, as "title#calendarId", so a test can compare the whole calendar with a
     * list.
     */
    private fun events(): List<String> = RuntimeEnvironment.getApplication().contentResolver.query(
        CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events.TITLE, CalendarContract.Events.CALENDAR_ID),
        null, null, null,
    )!!.use { c -> generateSequence { if (c.moveToNext()) "${c.getString(0)}#${c.getLong(1)}" else null }.toList() }

    /**
     * The first page of basketball subscriptions: an empty cursor and room for 20.
     */
    private suspend fun subscribedBasketball(): List<String> =
        (repo.getMatchSubListPage(MatchListRequest2("basketball", "", 20)) as MatchesResult.Success).data.items.map { it.matchId }

    /**
     * Builds the item from the nba-2026 season page, so its start time, league and team names are
     * the backend's; `first` throws if the id is missing.
     */
    private suspend fun liveListItem(matchId: String): LiveListItem {
        val page = (repo.getMatchListPage(MatchListRequest("nba-2026", 20)) as MatchesResult.Success).data
        val match = page.items.first { it.matchId == matchId }
        return LiveListItem(
            matchId = match.matchId, startTime = match.startTime, leagueName = match.leagueName,
            team1 = TeamInfo(name = match.team1?.name), team2 = TeamInfo(name = match.team2?.name),
        )
    }

    /** B6: the app's controller subscribes on the server and in the calendar, and tells every list. */
    @Test
    fun subscribeAndUnsubscribeThroughServerCalendarAndLists() = runBlocking {
        val controller = MatchSubscriptionHub.controller()
        val item = liveListItem("m-nba-03")
        // `UNDISPATCHED` starts collecting at once, on this thread, so the collector is already
        // waiting when `setSubscribed` emits the change.
        val change = async(start = CoroutineStart.UNDISPATCHED) { MatchSubscriptionHub.changes.first() }

        assertEquals(MatchSubscriptionOutcome.Success(true), controller.setSubscribed(item, true))
        assertEquals(MatchSubscriptionChange("m-nba-03", true), change.await())
        assertTrue(MatchIdValidator.isValid("m-nba-03"))
        // The event title joins the two team names, and it sits in calendar 2 of the stub
        // provider.
        assertEquals(listOf("Suns vs Heat#2"), events())
        assertTrue("m-nba-03" in subscribedBasketball())

        assertEquals(MatchSubscriptionOutcome.Success(false), controller.setSubscribed(item, false))
        // Unsubscribing undoes all three effects: the validator entry, the calendar event and the
        // server subscription.
        assertFalse(MatchIdValidator.isValid("m-nba-03"))
        assertEquals(emptyList<String>(), events())
        assertFalse("m-nba-03" in subscribedBasketball())
    }

    @Test
    fun outcomeCombinesCalendarAndServerResults() = runBlocking {
        val sent = mutableListOf<MatchSubscriptionChange>()
        // Both reminder calls return the same fixed result, and the notifier records every change
        // it is given in `sent`.
        fun controller(calendar: MatchCalendarResult) = MatchSubscriptionController(repo, object : CalendarReminder {
            override suspend fun addReminder(item: MatchSubscriptionPayload) = calendar
            override suspend fun cancelReminder(item: MatchSubscriptionPayload) = calendar
        }, SubscriptionNotifier { sent.add(it) })
        // The backend knows m-nba-02; for m-none it answers code 400, as the message below shows.
        val known = MatchSubscriptionPayload("m-nba-02", 1L)
        val unknown = MatchSubscriptionPayload("m-none", 1L)

        val calendarFailed = controller(MatchCalendarResult.Failure("denied")).subscribe(known)
        // Calendar failed but server succeeded: `CalendarFailed` keeps the subscribed state true
        // and the calendar's message.
        assertEquals(MatchSubscriptionOutcome.CalendarFailed(true, "denied"), calendarFailed)
        val serverFailed = controller(MatchCalendarResult.Success).subscribe(unknown)
        // Calendar succeeded but server failed: `ServerSyncFailed`.
        assertTrue(serverFailed is MatchSubscriptionOutcome.ServerSyncFailed)
        val failed = controller(MatchCalendarResult.Failure("denied")).subscribe(unknown)
        // Both failed: a plain `Failure` whose message is the calendar error, then "; ", then the
        // server error.
        assertEquals(MatchSubscriptionOutcome.Failure("denied; subscribe match failed: code=400, msg=no match m-none"), failed)
        // A plain `Failure` maps to no subscribed state at all.
        assertNull(MatchSubscriptionMapper.subscribedStateOf(failed))
        // Three subscribe calls produced only two notifications, one for each id, so not every
        // outcome notifies.
        assertEquals(listOf(MatchSubscriptionChange("m-nba-02", true), MatchSubscriptionChange("m-none", true)), sent)
    }

    @Test
    fun payloadWithoutStartTimeIsRejected() = runBlocking {
        val controller = MatchSubscriptionHub.controller()
        val noStart = LiveListItem(matchId = "m-nba-03", startTime = null)
        // A null start time is rejected with this message before the server or the calendar is
        // touched.
        assertEquals(MatchSubscriptionOutcome.Failure("invalid match data"), controller.setSubscribed(noStart, true))

        var error: String? = null
        // Through the callback service, a start time of 0 counts as invalid as well and is
        // reported through `onError`.
        MatchSubscriptionService(controller).subscribe("m-nba-03", 0L, "NBA", "Suns", "Heat", object : MatchSubscriptionCallback {
            override fun onSuccess(matchId: String, subscribed: Boolean) = Unit
            override fun onServerSyncFailed(matchId: String, subscribed: Boolean, apiError: String) = Unit
            override fun onCalendarFailed(matchId: String, subscribed: Boolean, calendarError: String) = Unit
            override fun onError(matchId: String, message: String) { error = message }
        })
        assertEquals("invalid matchId or startTime", error)
        // The rejected request wrote no calendar event.
        assertEquals(emptyList<String>(), events())
    }
}
