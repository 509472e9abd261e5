/*
 * Drives the long-video page under Robolectric against the stub backend and checks when the
 * intercept ad view shows and when it holds the player. The scene config set in setUp gives a
 * 3-second ad, a 600-second interval, a mid-roll at 8 and a pause ad. The helper extensions read
 * the player, the ad view's binding and whether its countdown is visible. record reads the stored
 * playback record so ad start and end timestamps can be checked. setUp must run before any page
 * opens, and tearDown clears the config so later tests see none.
 */
package com.transsion.player.longvideo.intercept

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.baselib.db.AppDatabase
import com.transsion.livesports.detail.DetailPages.waitUntil
import com.transsion.livesports.ui.idleUntil
import com.transsion.player.longvideo.LongVodActivity
import com.transsion.player.longvideo.PlayPages
import com.transsion.player.longvideo.PlayPages.idleFor
import com.transsion.player.longvideo.R
import com.transsion.player.longvideo.ui.LongVodPlayerView
import com.transsion.subroom.activity.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class PlaybackInterceptAdTest {
    /**
     * runBlocking lets the suspend DAO call run on the test thread; a null result means the
     * episode has no stored record yet.
     */
    private fun record(subjectId: String, episode: Int) = runBlocking {
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).playbackRecordDao().getRecord(subjectId, 1, episode)
    }

    private val LongVodActivity.player get() = findViewById<LongVodPlayerView>(R.id.player)
    private val LongVodActivity.ads get() = findViewById<PlaybackInterceptAdView>(R.id.interceptAdView).binding
    /**
     * The countdown's visibility is what every test here treats as "an intercept ad is on screen".
     */
    private val LongVodActivity.adShown get() = ads.adCountDownView.isVisible

    @Before
    fun setUp() {
        StubBackend.start()
        // The waits below are sized to this config: each idleFor(3) covers one 3-second ad,
        // idleFor(10) passes the mid-roll at 8, and the second test relies on the 600-second
        // interval.
        SceneConfigStore.update("""{"LongVodInterceptScene":{"showSeconds":3,"interval":600,"interpolate":[8],"pauseAd":true}}""")
    }

    @After
    fun tearDown() {
        SceneConfigStore.update(null)
    }

    @Test
    fun aHomeCardOpensThePageWhoseEpisodeHasItsStartMidRollPauseAndEndAdsWithTheirTimesKept() {
        // The page is reached the way a user does: the first trending row on the home screen opens
        // it.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = home.findViewById<RecyclerView>(com.transsion.home.R.id.trendingList)
        idleUntil("the first trending row") { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val page = PlayPages.started().get()
        assertEquals("Home pick 1", page.findViewById<TextView>(R.id.title).text.toString())

        waitUntil { page.adShown }
        // The native ad's title is the scene name, which shows the ad came from this scene.
        assertEquals("LongVodInterceptScene", page.ads.adContainer.findViewById<TextView>(com.transsion.wrapperad.R.id.native_ad_title).text.toString())
        assertFalse(page.player.isPlaying())
        idleFor(3)
        assertTrue(page.player.isPlaying())
        // Once the start ad ends, episode 1's record gets a non-zero lastAdStartTimeStamp; the
        // record is written asynchronously, so the test waits for it.
        waitUntil { (record("home-01", 1)?.lastAdStartTimeStamp ?: 0L) > 0L }

        // The mid-roll at 8 s holds the episode until it ends.
        idleFor(10)
        assertTrue(page.adShown)
        assertFalse(page.player.isPlaying())
        idleFor(3)
        assertTrue(page.player.isPlaying())

        // A first tap on the playing player opens the pause ad group, and a second tap closes it
        // and resumes playback.
        page.player.performClick()
        assertTrue(page.ads.flPauseAdGroup.isVisible)
        page.player.performClick()
        assertFalse(page.ads.flPauseAdGroup.isVisible)
        assertTrue(page.player.isPlaying())

        idleFor(21)
        assertTrue(page.player.isComplete())
        assertTrue(page.adShown)
        // While the end ad is still showing, lastAdEndTimeStamp stays 0; it is set only after the
        // ad finishes.
        assertEquals(0L, record("home-01", 1)!!.lastAdEndTimeStamp)
        // After the end ad the next episode begins with its own start ad.
        idleFor(3)
        waitUntil {
            page.adShown && record("home-01", 1)!!.lastAdEndTimeStamp > 0L && (record("home-01", 2)?.lastAdStartTimeStamp ?: 0L) > 0L
        }
    }

    @Test
    fun noStartAdWithinTheIntervalOfTheEpisodesLastOrWithTheAdSwitchClosed() {
        // The first visit shows the start ad and records episode 1, so the reopen falls inside the
        // 600-second interval.
        val first = PlayPages.open("s-07")
        waitUntil { first.get().adShown }
        idleFor(3)
        waitUntil { record("s-07", 1) != null }
        // Destroying the first page makes the second open a fresh page rather than the same one
        // resumed.
        first.pause().stop().destroy()

        val again = PlayPages.open("s-07").get()
        waitUntil { again.player.isPlaying() }
        assertFalse(again.adShown)

        // A different subject, s-09, has no record, so its missing ad can only come from the
        // closed switch.
        SceneConfigStore.update("""{"LongVodInterceptScene":{"showSeconds":3},"AdSwitch":{"close":true}}""")
        val switchedOff = PlayPages.open("s-09").get()
        waitUntil { switchedOff.player.isPlaying() }
        assertFalse(switchedOff.adShown)
    }
}
