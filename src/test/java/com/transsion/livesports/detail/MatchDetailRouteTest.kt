/*
 * Robolectric tests that check which layout the match detail activity chooses for each match state
 * returned by the stub backend. A pre-match fixture shows a header with team names, a countdown
 * and a notify row, and the player area is gone. A live match plays in the live player, while the
 * VOD player and score card are gone and the play list is visible. A finished NBA match with no
 * video shows the score card inside the player area.
 */
package com.transsion.livesports.detail

import android.view.View
import android.widget.TextView
import com.transsion.livesports.R
import com.transsion.livesports.detail.ui.widget.player.LiveSportsLivePlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class MatchDetailRouteTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            // Started once for the class, because JUnit requires a @BeforeClass method to be
            // static.
            StubBackend.start()
        }
    }

    @Test
    fun preMatchPageShowsTheHeaderAndCountdown() {
        // m-epl-08 is a fixture that has not started; the test waits for its header.
        val activity = DetailPages.open("m-epl-08").get()
        val header = activity.findViewById<View>(R.id.preMatchHeader)
        DetailPages.waitUntil { header.visibility == View.VISIBLE }

        // Home and away names come from the stub backend's data for m-epl-08.
        assertEquals("Town", header.findViewById<TextView>(R.id.tvHomeName).text.toString())
        assertEquals("City", header.findViewById<TextView>(R.id.tvAwayName).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.countdownView).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutNotify).visibility)
        // Before kick-off there is nothing to play, so the whole player area stays gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.flPlayerArea).visibility)
    }

    @Test
    fun liveMatchPlaysItsLiveSourceInTheLivePlayer() {
        val activity = DetailPages.open("m-epl-06").get()
        val live = activity.findViewById<LiveSportsLivePlayerView>(R.id.livePlayerView)
        // The live player becomes visible once the route for a live match is chosen.
        DetailPages.waitUntil { live.visibility == View.VISIBLE }
        // The engine has prepared the stream and started it: the first frame hid the loading views.
        DetailPages.waitUntil { activity.findViewById<View>(R.id.llLoading).visibility == View.GONE }
        // Only the live player shows; the VOD player and the score card stay gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.vodPlayerView).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.matchCardView).visibility)
        assertTrue(activity.findViewById<View>(R.id.playListView).visibility == View.VISIBLE)
    }

    @Test
    fun finishedMatchWithoutVideoShowsTheScoreCard() {
        // The league id is passed as well, because this match is in the NBA league rather than the
        // default.
        val activity = DetailPages.open("m-nba-01", leagueId = "nba").get()
        val card = activity.findViewById<View>(R.id.matchCardView)
        // Both conditions must hold together: the card is shown inside the player area, not in
        // place of it.
        DetailPages.waitUntil { card.visibility == View.VISIBLE && activity.findViewById<View>(R.id.flPlayerArea).visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.livePlayerView).visibility)
    }
}
