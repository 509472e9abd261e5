/*
 * Tests that open the matches pages through router URLs against the stub backend, then drive the
 * main looper until the expected texts are shown. Every test calls open, which routes the URL,
 * checks which activity the route chose and builds that activity to the resumed state. The
 * fragment-walking helpers and findShown locate nested tab fragments and visible views.
 * StubBackend is a single object shared by all tests, so tests that change its route map, its data
 * or a subscription put the old state back in a finally block.
 */
package com.transsion.livesports.ui.matches

import android.Manifest
import com.google.gson.JsonObject
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.transsion.livesports.ui.idleUntil
import com.transsion.livesports.ui.matches.calendar.MatchCalendarBottomSheet
import com.transsion.livesports.R
import com.transsion.livesports.ui.matches.season.DirectionAwareHorizontalScrollView
import com.transsion.livesports.ui.matches.season.SeasonTabFragment
import com.transsion.livesports.ui.routeIntent
import com.transsion.livesports.ui.shownTexts
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import kotlinx.coroutines.runBlocking
import login.LoginGate
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import stubs.backend.StubBackend
import stubs.backend.StubRequest
import stubs.calendar.StubCalendarProvider
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class MatchesRouteTest {
    /**
     * Runs before every test so the pages' requests have a backend to answer them.
     */
    @Before
    fun startBackend() {
        StubBackend.start()
    }

    /**
     * Fails early if the route maps to another activity, so later failures are not caused by the
     * wrong page; setup() creates, starts and resumes the activity.
     */
    private fun open(url: String): MatchesContainerActivity {
        val intent = routeIntent(url)
        assertEquals(MatchesContainerActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(MatchesContainerActivity::class.java, intent).setup().get()
    }

    /**
     * Depth-first list of every fragment below this one, each parent placed before its own
     * children.
     */
    private fun Fragment.all(): List<Fragment> = childFragmentManager.fragments.flatMap { listOf(it) + it.all() }

    /**
     * Flattens the activity's whole fragment tree, so tests can reach tab fragments nested inside
     * host fragments.
     */
    private fun MatchesContainerActivity.fragments(): List<Fragment> =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.all() }

    /** C1 + C2: the route fills the fields; sport tabs, season pills and the season's rows show. */
    @Test
    fun routeOpensTheSeasonListAndTheReminderToggleAsksForLogin() {
        // The query values land in the activity's fields with their case kept, so
        // sport_type=Football gives "Football".
        val activity = open("/sport/matches?sport_type=Football&ops=op1")
        assertEquals("Football", activity.sport)
        assertEquals("op1", activity.extra)

        // A row of the season's match list is shown only after the season data has arrived and
        // been bound, so waiting for it also waits for the tabs and pills.
        idleUntil("the season rows") { "Reds vs Lions" in activity.shownTexts() }
        val texts = activity.shownTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Football", "Basketball", "Reminders", "Premier League 2026")))

        // Logged out: the toggle asks for login and changes nothing.
        val before = LoginGate.loginRequests
        // Takes the first shown "Notify me" text in depth-first order; the !! fails the test when
        // no toggle is visible.
        val notify = findShown(activity.window.decorView) { it is TextView && it.text == "Notify me" }
        notify!!.performClick()
        // Exactly one new login request is expected from the single tap.
        idleUntil("the login request") { LoginGate.loginRequests == before + 1 }
        // An unchanged label shows the logged-out tap did not flip the subscription.
        assertEquals("Notify me", (notify as TextView).text.toString())
    }

    /** C1: a season pill tapped on the cached pills stays picked when the server's season list then differs. */
    @Test
    fun pillTappedWhileTheSeasonsReloadStaysPicked() {
        // The first open loads the seasons once, so the second open below can show cached pills
        // before the server answers.
        val first = open("/sport/matches?sport_type=football")
        idleUntil("the seasons cached") { "Reds vs Lions" in first.shownTexts() }
        // Reflection reads the backend's private routes map, which maps a path to its handler, so
        // the league-tab handler can be swapped out for the test.
        @Suppress("UNCHECKED_CAST")
        val routes = StubBackend::class.java.getDeclaredField("routes").apply { isAccessible = true }
            .get(StubBackend) as MutableMap<String, (StubRequest) -> Any?>
        val leagueTab = routes.getValue("/sport/league-tab")
        val answer = CountDownLatch(1)
        // The wrapper blocks the thread that serves the request until the latch opens, which holds
        // back the server's season list while the page shows its cached pills.
        routes["/sport/league-tab"] = { req -> answer.await(); leagueTab(req) }
        // This is the first sport's league list in the stub data; adding a season to it makes the
        // server's answer differ from the cached pills.
        val football = StubBackend.data.getAsJsonObject("sports").getAsJsonArray("leagueTab")[0].asJsonObject.getAsJsonArray("list")
        val cup = JsonObject().apply {
            addProperty("id", "fac-2026"); addProperty("name", "FA Cup 2026"); addProperty("startMinutes", -1000); addProperty("endMinutes", 1000)
        }
        football.add(cup)
        try {
            val activity = open("/sport/matches?sport_type=football")
            // Returns null when no shown TextView carries that name.
            fun pill(name: String) = findShown(activity.window.decorView) { it is TextView && it.text == name } as TextView?
            idleUntil("the cached pills") { pill("Champions League 2026") != null }
            // The tap is made while the server answer is still held back, so the pick is made on
            // the cached pills.
            pill("Champions League 2026")!!.performClick()
            answer.countDown()
            // The new season appearing proves the server's list has replaced the cached one before
            // selection is checked.
            idleUntil("the server's pills") { pill("FA Cup 2026") != null }
            assertTrue(pill("Champions League 2026")!!.isSelected)
        } finally {
            // Counting down again has no effect if the latch is already open, and it frees a
            // blocked handler if the test failed earlier. The handler, the data and the repository
            // cache are then all restored so that later tests see the original seasons.
            answer.countDown()
            routes["/sport/league-tab"] = leagueTab
            football.remove(cup)
            runBlocking { MatchesRepositoryProvider.repository().revalidateLeagueTab() }
        }
    }

    /** C3: the calendar opens on the season's tab, and a picked day shows only that day's matches. */
    @Test
    fun pickedDayShowsThatDaysMatches() {
        val activity = open("/sport/matches?sport_type=football")
        idleUntil("the season rows") { "Reds vs Lions" in activity.shownTexts() }
        // Picks the season tab whose arguments carry seasonId epl-2026; first throws if no such
        // tab exists.
        val seasonTab = activity.fragments().filterIsInstance<SeasonTabFragment>()
            .first { it.requireArguments().getString("seasonId") == "epl-2026" }

        // The sheet is added to the tab's child fragment manager under the tag checked below.
        seasonTab.openCalendar()
        idleUntil("the calendar sheet") {
            seasonTab.childFragmentManager.findFragmentByTag("match_calendar_sheet") is MatchCalendarBottomSheet
        }

        // The last match of the season starts 5760 minutes after the backend started.
        val day = Instant.ofEpochMilli(System.currentTimeMillis() + 5760 * 60_000L).atZone(ZoneId.systemDefault()).toLocalDate()
        // Posting the result the sheet would send simulates a picked day without touching the
        // calendar UI. The date is 5760 × 60,000 ms = 4 days ahead of now in the system zone, sent
        // as LocalDate.toEpochDay.
        seasonTab.childFragmentManager.setFragmentResult("match_calendar_date", bundleOf("epoch_day" to day.toEpochDay()))
        // A match of the picked day must appear before the filtered list is checked.
        idleUntil("the day's rows") { "Lions vs Blues" in shownTexts(seasonTab.requireView()) }
        val texts = shownTexts(seasonTab.requireView())
        // A match from another day is gone, and the "Back to current" control shows that a day
        // filter is active.
        assertFalse(texts.toString(), "Reds vs Lions" in texts)
        assertTrue(texts.toString(), "Back to current" in texts)
    }

    /** C4: initial_tab=reminders opens the subscribed matches of the sport. */
    @Test
    fun remindersTabListsTheSubscribedMatches() {
        // initial_tab=reminders makes the page open on the reminders tab instead of the season
        // list.
        val activity = open("/sport/matches?sport_type=football&initial_tab=reminders")
        idleUntil("the reminder rows") {
            activity.shownTexts().containsAll(listOf("Blues vs Hawks", "Albion vs Reds"))
        }
        // Picks the reminders tab fragment so that only its own texts are checked, not those of
        // the other tabs.
        val reminders = activity.fragments().first { it is com.transsion.livesports.ui.matches.reminders.RemindersTabFragment }
        val texts = shownTexts(reminders.requireView())
        // "Reds vs Lions" is a season row, so its absence shows that only subscribed matches are
        // listed.
        assertFalse(texts.toString(), "Reds vs Lions" in texts)
        assertNotNull(texts.firstOrNull { it == "Reminder on" })
    }

    /** C4: a reminder cancelled elsewhere (another screen's toggle) leaves the list, and the empty text shows. */
    @Test
    fun unsubscribedRowLeavesTheRemindersList() {
        val activity = open("/sport/matches?sport_type=basketball&initial_tab=reminders")
        idleUntil("the reminder row") { "Heat vs Nets" in activity.shownTexts() }
        // Only the match id, a start time 600 minutes ahead and the league name are set for the
        // item that is unsubscribed below.
        val item = LiveListItem(matchId = "m-nba-02", startTime = System.currentTimeMillis() + 600 * 60_000L, leagueName = "NBA")
        // Installs the stub calendar provider and grants the calendar permissions before the
        // unsubscribe runs.
        StubCalendarProvider.install()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
        // The suspend call runs on its own thread so that the test thread stays free to drive the
        // main looper in idleUntil.
        thread { runBlocking { MatchSubscriptionHub.controller().setSubscribed(item, false) } }
        try {
            // Cancelling the only basketball reminder empties the list, so the empty text replaces
            // the row.
            idleUntil("the empty reminders text") { "No reminders yet" in activity.shownTexts() }
            assertFalse("Heat vs Nets" in activity.shownTexts())
        } finally {
            // Subscribes the match again so that later tests still see m-nba-02 as a reminder.
            runBlocking { MatchesRepositoryProvider.repository().subscribeMatch("m-nba-02") }
        }
    }

    /** The season pills scroll sideways; the first swipe toward more seasons is reported under the page's name. */
    @Test
    @Config(qualifiers = "w120dp") // a page too narrow for the three pills (the test's text measures narrow)
    fun swipingThePillsTowardMoreSeasonsIsReported() {
        val activity = open("/sport/matches?sport_type=football")
        // Nullable, because the pills view may not exist until the seasons arrive.
        fun pills() = activity.findViewById<DirectionAwareHorizontalScrollView?>(R.id.ls_hsv_matches_season_pills)
        // canScrollHorizontally(1) is true only once the pill row is wider than the narrow page.
        idleUntil("the pills wider than the page") { pills()?.canScrollHorizontally(1) == true }
        val pills = pills()!!
        // The row must start at its left edge so the swipe has room to scroll.
        assertEquals(0, pills.scrollX)
        // Counts only Analytics log lines that name this page and the swipe_right direction.
        fun reports() = ShadowLog.getLogsForTag("Analytics").count { "click /sport/matches" in it.msg && "swipe_right" in it.msg }
        // Synthetic gesture: the finger goes down at x=110, moves to 60 and then 10, and lifts at
        // 10. Moving 100 px to the left scrolls the row toward more seasons.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 110f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 10f, MotionEvent.ACTION_UP to 10f)) {
            pills.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        }
        // Two move events give exactly one report, so only the first swipe is reported.
        assertEquals(1, reports())
        assertTrue(pills.scrollX > 0)
    }

    /**
     * Pre-order search that skips hidden subtrees (isShown is false when the view or any ancestor
     * is hidden) and returns the first view that matches.
     */
    private fun findShown(root: View, test: (View) -> Boolean): View? {
        if (!root.isShown) return null
        if (test(root)) return root
        if (root is android.view.ViewGroup) {
            for (i in 0 until root.childCount) findShown(root.getChildAt(i), test)?.let { return it }
        }
        return null
    }
}
