/*
 * Robolectric tests that drive the match detail activity's live and VOD players through their
 * views while a stub backend serves the matches. Most tests open a match with openPlaying, which
 * returns only after the chosen player is visible and the "PlaybackTracker" log tag has recorded
 * "firstFrame". The tests then click, dispatch touch events or step the paused main looper's
 * clock, and check visibility, requested orientation, progress text or tracker log lines. Progress
 * strings such as "00:11/1:30:00" therefore follow from simulated looper time, not from wall-clock
 * time. The stub backend starts once per class, and the preview config is cleared after every
 * test.
 */
package com.transsion.livesports.detail

import android.content.pm.ActivityInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.R
import com.transsion.livesports.detail.ui.LiveSportsDetailActivity
import dn.AdRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.backend.StubBackend
import tn.PreviewConfig
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MatchDetailPlayerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @After
    fun defaults() {
        // The paywall test sets a 3-second preview here. Clearing it keeps later tests in the same
        // process from being cut short by that preview.
        AdRepository.previewConfig = null
    }

    /**
     * Advances the main looper's clock by n seconds and runs every task that falls due, so the
     * players' timed updates happen without any real waiting.
     */
    private fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

    /**
     * Both players contain views with the same ids, such as tvProgress and ivFullscreen. The
     * lookup is scoped to the VOD player so it cannot resolve to the live player's copy.
     */
    private fun LiveSportsDetailActivity.vod(id: Int): View = findViewById<View>(R.id.vodPlayerView).findViewById(id)

    /**
     * The player and first-frame waits come before the return, so every caller starts from a
     * stream that is already rendering.
     */
    private fun openPlaying(matchId: String, playerId: Int): LiveSportsDetailActivity {
        val activity = DetailPages.open(matchId).get()
        DetailPages.waitUntil { activity.findViewById<View>(playerId).visibility == View.VISIBLE }
        DetailPages.waitUntil { ShadowLog.getLogsForTag("PlaybackTracker").any { it.msg == "firstFrame" } }
        return activity
    }

    @Test
    fun playListSwitchesFromTheLiveStreamToHighlights() {
        val activity = openPlaying("m-epl-06", R.id.livePlayerView)
        val strip = activity.findViewById<View>(R.id.playListView).findViewById<RecyclerView>(R.id.recyclerView)
        // The strip has exactly two entries: position 0 is the live stream and position 1 is the
        // highlights clip that is clicked next.
        assertEquals(2, strip.adapter!!.itemCount)
        strip.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        DetailPages.waitUntil { activity.findViewById<View>(R.id.vodPlayerView).visibility == View.VISIBLE }
        // Switching to highlights replaces the live player rather than stacking on it, and the
        // tracker records the highlights MP4 URL as the new source.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.livePlayerView).visibility)
        assertTrue(ShadowLog.getLogsForTag("PlaybackTracker").any { it.msg.startsWith("url https://stream.example/m-epl-06/highlights.mp4") })
    }

    @Test
    fun premiumReplayStopsAfterItsPreviewAndShowsThePaywallThenBackCloses() {
        // A 3-second preview makes the premium replay stop early, so the paywall can be reached
        // within the test.
        AdRepository.previewConfig = PreviewConfig(previewSeconds = 3)
        val activity = openPlaying("m-epl-05", R.id.vodPlayerView)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutPreviewTip).visibility)
        // Five one-second steps run two seconds past the preview. Progress reads 00:03 rather than
        // 00:05 below, which shows playback stopped at the limit.
        repeat(5) { seconds(1) }
        val paywall = activity.findViewById<View>(R.id.ls_premium_paywall)
        assertNotNull(paywall)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layoutPremiumEnded).visibility)
        assertEquals("00:03/1:30:00", activity.vod(R.id.tvProgress).let { (it as TextView).text.toString() })

        // On the paywall, back finishes the activity instead of taking any player action.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backOnAPlayingLiveStreamEntersPictureInPicture() {
        val activity = openPlaying("m-epl-06", R.id.livePlayerView)
        // On a playing live stream, back enters picture-in-picture and the activity keeps running.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isInPictureInPictureMode)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun failingStreamShowsTheErrorAndRetryLoadsItAgain() {
        // This match's stream fails, so openPlaying is not used: no first frame would ever arrive.
        val activity = DetailPages.open("m-epl-03").get()
        DetailPages.waitUntil { activity.findViewById<View>(R.id.btnRetry)?.visibility == View.VISIBLE }
        // Counts tracker lines that record an ftp URL being loaded. The count is read before and
        // after the retry.
        val loads = { ShadowLog.getLogsForTag("PlaybackTracker").count { it.msg.startsWith("url ftp://") } }
        val before = loads()
        activity.findViewById<View>(R.id.btnRetry).performClick()
        DetailPages.waitUntil { activity.findViewById<View>(R.id.btnRetry).visibility == View.VISIBLE }
        // Exactly one more load line means the retry started the stream once, not zero times and
        // not twice.
        assertEquals(before + 1, loads())
    }

    @Test
    fun liveChromeGoesFullscreenLocksAndComesBack() {
        val activity = openPlaying("m-epl-06", R.id.livePlayerView)
        val live = activity.findViewById<View>(R.id.livePlayerView)
        live.findViewById<View>(R.id.ivFullscreen).performClick()
        // Fullscreen asks for sensor landscape, so either landscape direction follows the device.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        live.findViewById<View>(R.id.llLock).performClick()
        // Locking switches to user landscape, and back then leaves the orientation unchanged while
        // the lock holds.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.requestedOrientation)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, activity.requestedOrientation)
        // The player is unlocked first; ivBack then returns to portrait.
        live.findViewById<View>(R.id.llLock).performClick()
        live.findViewById<View>(R.id.ivBack).performClick()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }

    @Test
    fun vodChromeSkipsTenSecondsChangesSpeedAndScale() {
        val activity = openPlaying("m-epl-04", R.id.vodPlayerView)
        // The VOD player goes fullscreen before the skip buttons are used.
        activity.vod(R.id.ivFullscreen).performClick()
        activity.vod(R.id.ivForward).performClick()
        seconds(1)
        // Forward skips 10 s from the start, and one second of playback gives 00:11.
        assertEquals("00:11/1:30:00", (activity.vod(R.id.tvProgress) as TextView).text.toString())
        activity.vod(R.id.ivRewind).performClick()
        activity.vod(R.id.ivRewind).performClick()
        seconds(1)
        // Two rewinds of 10 s from 11 s would reach −9. Reading 00:01 after one more second means
        // the position was held at zero.
        assertEquals("00:01/1:30:00", (activity.vod(R.id.tvProgress) as TextView).text.toString())

        activity.vod(R.id.tvScale).performClick()
        // One tap on the scale button moves the mode label to "Crop".
        assertEquals("Crop", (activity.vod(R.id.tvScale) as TextView).text.toString())
        activity.vod(R.id.tvSpeed).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The speed button opens an AlertDialog; idling the looper first makes sure it is showing
        // before it is fetched.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // List position 5 is the entry the next line expects to read "2x".
        dialog.listView.performItemClick(null, 5, 5)
        assertEquals("2x", (activity.vod(R.id.tvSpeed) as TextView).text.toString())
        seconds(1)
        // At 2x speed, one simulated second moves playback from 1 s to 3 s.
        assertEquals("00:03/1:30:00", (activity.vod(R.id.tvProgress) as TextView).text.toString())
    }

    @Test
    fun swipeAcrossHalfThePlayerSeeksFiveMinutes() {
        val activity = openPlaying("m-epl-04", R.id.vodPlayerView)
        val vod = activity.findViewById<View>(R.id.vodPlayerView)
        // Idling lets layout run, so width and height are non-zero before touch coordinates are
        // derived from them.
        shadowOf(Looper.getMainLooper()).idle()
        val y = vod.height / 2f
        val t = SystemClock.uptimeMillis()
        // A horizontal drag at mid-height from x = 0 to half the width, in two moves and then a
        // release.
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, y, 0))
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, vod.width / 4f, y, 0))
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, vod.width / 2f, y, 0))
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, vod.width / 2f, y, 0))
        seconds(1)
        // Half the player's width seeks about five minutes, and one more second plays. Only the
        // "05:0" prefix is checked, so the exact second is left open.
        assertTrue((activity.vod(R.id.tvProgress) as TextView).text.toString().startsWith("05:0"))
    }

    @Test
    fun upwardDragOnTheRightHalfRaisesTheVolume() {
        val activity = openPlaying("m-epl-04", R.id.vodPlayerView)
        val vod = activity.findViewById<View>(R.id.vodPlayerView)
        shadowOf(Looper.getMainLooper()).idle()
        val audio = activity.getSystemService(android.content.Context.AUDIO_SERVICE) as android.media.AudioManager
        // Starting at volume 1 leaves room for the drag to raise it.
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 1, 0)
        // x at 80% of the width lies in the right half; the finger moves up from 60% to 10% of the
        // height.
        val x = vod.width * 0.8f
        val t = SystemClock.uptimeMillis()
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, vod.height * 0.6f, 0))
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, vod.height * 0.4f, 0))
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, vod.height * 0.1f, 0))
        // The feedback label reads "Volume" while the finger is still down.
        assertEquals("Volume", vod.findViewById<TextView>(R.id.tvFeedbackLabel).text.toString())
        vod.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, vod.height * 0.1f, 0))
        assertTrue(audio.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) > 1)
        // After release the volume is above 1, and the label's parent container is hidden.
        assertEquals(View.GONE, (vod.findViewById<View>(R.id.tvFeedbackLabel).parent as View).visibility)
    }

    /**
     * A single tap at the view's centre with 50 ms between down and up. One simulated second then
     * lets delayed show and hide handlers run.
     */
    private fun tap(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.width / 2f, view.height / 2f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, view.width / 2f, view.height / 2f, 0))
        seconds(1)
    }

    @Test
    fun lockedFullscreenTapBringsTheLockButtonBackEachTimeAfterItHides() {
        val activity = openPlaying("m-epl-06", R.id.livePlayerView)
        val live = activity.findViewById<View>(R.id.livePlayerView)
        live.findViewById<View>(R.id.ivFullscreen).performClick()
        val lock = live.findViewById<View>(R.id.llLock)
        // Locks while in fullscreen; the lock button's auto-hide is what the loop checks.
        lock.performClick()
        // Two rounds show that the lock button hides after 4 seconds and that a tap brings it back
        // each time, not only the first time.
        repeat(2) {
            seconds(4)
            assertEquals(View.GONE, lock.visibility)
            tap(live)
            assertEquals(View.VISIBLE, lock.visibility)
        }
    }

    @Test
    fun portraitControlsShowAfterLeavingFullscreenOnceTheyHid() {
        // The same steps run for the live player on m-epl-06 and the VOD player on m-epl-04.
        for ((matchId, playerId) in listOf("m-epl-06" to R.id.livePlayerView, "m-epl-04" to R.id.vodPlayerView)) {
            val player = openPlaying(matchId, playerId).findViewById<View>(playerId)
            // A tap on the playing player hides its bottom control bar.
            tap(player)
            val bar = player.findViewById<View>(R.id.bottomControlBar)
            assertEquals(View.GONE, bar.visibility)
            player.findViewById<View>(R.id.ivFullscreen).performClick()
            player.findViewById<View>(R.id.ivBack).performClick()
            // Entering fullscreen and then pressing ivBack shows the bar again, even though it was
            // hidden before.
            assertEquals(View.VISIBLE, bar.visibility)
        }
    }

    @Test
    fun pipButtonEntersPictureInPictureEvenWhilePaused() {
        val activity = openPlaying("m-epl-06", R.id.livePlayerView)
        val live = activity.findViewById<View>(R.id.livePlayerView)
        // ivPlay pauses playback; the PiP button must still enter picture-in-picture.
        live.findViewById<View>(R.id.ivPlay).performClick()
        live.findViewById<View>(R.id.ivPip).performClick()
        assertTrue(activity.isInPictureInPictureMode)
    }
}
