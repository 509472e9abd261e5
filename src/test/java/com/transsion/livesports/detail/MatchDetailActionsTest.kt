/*
 * Robolectric tests of the actions on the match detail page, each opened through
 * `DetailPages.open` and awaited with `DetailPages.waitUntil` against a stub backend started once
 * for the class. They cover voting and its persistence in the backend, a vote on a finished match
 * that only warns, the reminder toggle when no one is signed in, and sharing and reminders
 * navigation. Because the backend is shared across the class, a vote cast in one test stays stored
 * there.
 */
package com.transsion.livesports.detail

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import com.therouter.router.Navigator
import com.therouter.router.defaultNavigationCallback
import com.therouter.router.interceptor.NavigationCallback
import com.transsion.livesports.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class MatchDetailActionsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * The vote buttons are looked up inside `preMatchHeader`, because the match card used in
     * another test holds views with the same ids.
     */
    private fun votes(page: View, id: Int) = page.findViewById<View>(R.id.preMatchHeader).findViewById<TextView>(id)

    @Test
    fun voteCountsAtOnceAndTheBackendRemembersIt() {
        val page = DetailPages.open("m-epl-08").get().window.decorView
        // The stub starts the home count at 10; one click must show 11, while the away count stays
        // at 12.
        DetailPages.waitUntil { votes(page, R.id.btnBoostHome).text == "10" }
        votes(page, R.id.btnBoostHome).performClick()
        DetailPages.waitUntil { votes(page, R.id.btnBoostHome).text == "11" }
        assertEquals("12", votes(page, R.id.btnBoostAway).text)
        DetailPages.waitUntil { ShadowToast.getTextOfLatestToast() == "Your vote is counted" }

        // Opening the page again shows 11, so the vote was stored in the backend and not only in
        // the old view.
        val again = DetailPages.open("m-epl-08").get().window.decorView
        DetailPages.waitUntil { votes(again, R.id.btnBoostHome).text == "11" }
    }

    @Test
    fun voteOnAFinishedMatchOnlyWarns() {
        val activity = DetailPages.open("m-nba-01", leagueId = "nba").get()
        val card = activity.findViewById<View>(R.id.matchCardView)
        DetailPages.waitUntil { card.visibility == View.VISIBLE }
        card.findViewById<View>(R.id.btnBoostHome).performClick()
        DetailPages.waitUntil { ShadowToast.getTextOfLatestToast() == "The match has ended" }
        // The match has ended, so the click only shows a toast and the count stays at "0".
        assertEquals("0", card.findViewById<TextView>(R.id.btnBoostHome).text)
    }

    @Test
    fun reminderToggleAsksForSignInFirst() {
        val activity = DetailPages.open("m-epl-08").get()
        val notify = activity.findViewById<View>(R.id.layoutNotify)
        DetailPages.waitUntil { notify.visibility == View.VISIBLE }
        notify.performClick()
        // With a condition that is always true, this runs the main looper once and returns.
        DetailPages.waitUntil { true }
        assertEquals("Log in to get match reminders", ShadowToast.getTextOfLatestToast())
        // When no one is signed in, the toggle keeps its label and hides its progress view.
        assertEquals("Notify me", activity.findViewById<TextView>(R.id.tvNotifyText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.pbNotifyLoading).visibility)

        // m-epl-07 is already subscribed in the stub data, so its page opens with the reminder
        // set.
        val subscribed = DetailPages.open("m-epl-07").get()
        DetailPages.waitUntil { subscribed.findViewById<View>(R.id.layoutNotify).visibility == View.VISIBLE }
        assertEquals("Reminder set", subscribed.findViewById<TextView>(R.id.tvNotifyText).text.toString())
    }

    @Test
    fun shareCopiesTheLinkAndRemindersOpenTheRemindersTab() {
        val asked = mutableListOf<Navigator>()
        // Records every navigator found or lost, so a navigation shows up even when no activity is
        // started for it.
        defaultNavigationCallback(object : NavigationCallback() {
            override fun onFound(navigator: Navigator) { asked += navigator }
            override fun onLost(navigator: Navigator, requestCode: Int) { asked += navigator }
        })
        val activity = DetailPages.open("m-epl-08").get()
        val share = activity.findViewById<View>(R.id.btnShare)
        DetailPages.waitUntil { share.visibility == View.VISIBLE }
        share.performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://share.example/match/m-epl-08", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // `DetailPages.open` itself navigates, so earlier entries are cleared before the reminders
        // click.
        asked.clear()
        activity.findViewById<View>(R.id.btnReminders).performClick()
        DetailPages.waitUntil { asked.isNotEmpty() }
        // The reminders button routes to the matches screen with the football sport and the
        // reminders tab preselected.
        assertEquals("/sport/matches", asked.last().simpleUrl)
        assertEquals("football", asked.last().extras.getString("sport_type"))
        assertEquals("reminders", asked.last().extras.getString("initial_tab"))
    }
}
