/*
 * Drives the second-floor banner over the trending list with real scrolls and synthetic touch
 * pulls. open() turns on the close button for the banner's scene, starts MainActivity against the
 * stub backend and waits for rows plus 400 ms of looper time, and every later step idles 400 ms
 * too. The tests check the banner's visibility and its hasAd state. Through assertListUnderHeader
 * they also check that the swipe layout's top stays at the header's bottom in window coordinates.
 */
package com.transsion.home.helper

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.home.R
import com.transsion.livesports.ui.idleUntil
import com.transsion.subroom.activity.MainActivity
import com.transsion.wrapperad.view.secondfloor.CustomSwipeRefreshLayout
import com.transsion.wrapperad.view.secondfloor.SecondFloorBannerAdView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration

/** The launcher's Home page: the second-floor banner above the trending list, under the Home / Shorts header. */
@RunWith(RobolectricTestRunner::class)
class SecondFloorBannerTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * 129 dp in pixels, used as the pull distance that reveals the banner.
     */
    private val bannerHeight = SizeUtils.dp2px(129f).toFloat()
    private lateinit var activity: MainActivity
    /**
     * Each of these getters looks its view up again on the current activity, so they need open()
     * to have run.
     */
    private val adView get() = activity.findViewById<SecondFloorBannerAdView>(R.id.secondFloorBanner)
    private val swipe get() = activity.findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh)
    private val list get() = activity.findViewById<RecyclerView>(R.id.trendingList)
    private val header get() = activity.findViewById<View>(R.id.header)

    private fun open() {
        // Turns on showClose for the banner's scene; the visible close button checked below
        // depends on it.
        SceneConfigStore.update("""{"TrendingTwoLevelNativeBannerScene":{"showClose":true}}""")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil("the trending rows") { list.childCount > 0 }
        // Gives the banner another 400 ms of looper time after the rows appear.
        idle(400)
    }

    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * getLocationInWindow fills x and y, and index 1 is the y in window coordinates.
     */
    private fun top(view: View) = IntArray(2).also(view::getLocationInWindow)[1]

    /** The list starts right under the header, whether the banner is open or not. */
    private fun assertListUnderHeader() = assertEquals(top(header) + header.height, top(swipe))

    /**
     * Sends one gesture with a shared down time: down at y 10, two moves ending at 10 plus the
     * distance, then up there, all at x 100.
     */
    private fun pull(distance: Float) {
        val t = SystemClock.uptimeMillis()
        fun touch(action: Int, y: Float) {
            // Each event takes the current time as its event time, with the gesture's down time.
            val ev = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 100f, y, 0)
            swipe.dispatchTouchEvent(ev)
            ev.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, 10f)
        touch(MotionEvent.ACTION_MOVE, 10f + distance / 2)
        touch(MotionEvent.ACTION_MOVE, 10f + distance)
        touch(MotionEvent.ACTION_UP, 10f + distance)
    }

    /**
     * SceneConfigStore is static, so the banner scene config is cleared after each test.
     */
    @After
    fun clearConfig() = SceneConfigStore.update(null)

    @Test
    fun theLoadedBannerOpensAboveTheListAndCollapsesWhenTheListScrolls() {
        open()
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(0f, adView.translationY)
        assertEquals(View.VISIBLE, adView.closeButtonContainer.visibility)
        // The open banner pushes the swipe layout more than 36 dp below the header's top.
        assertTrue(top(swipe) > top(header) + SizeUtils.dp2px(36f))
        assertListUnderHeader()

        // Scrolling 300 px collapses the banner to GONE, while the list stays under an unmoved
        // header. hasAd stays true, so the ad is only hidden.
        list.scrollBy(0, 300)
        idle(400)
        assertEquals(View.GONE, adView.visibility)
        assertListUnderHeader()
        assertEquals(0f, header.translationY)
        assertTrue(adView.hasAd())
    }

    @Test
    fun aPullRevealsTheBannerAndAfterTheUserClosesItAPullOnlyRefreshes() {
        open()
        list.scrollBy(0, 300)
        idle(400)
        // Back at the top, the banner stays hidden until the pull below.
        list.scrollToPosition(0)
        idle(400)
        assertEquals(View.GONE, adView.visibility)

        pull(bannerHeight)
        idle(400)
        assertEquals(View.VISIBLE, adView.visibility)
        assertListUnderHeader()

        // Clicking the close container hides the banner and, unlike collapsing by a scroll, leaves
        // hasAd false.
        adView.closeButtonContainer.performClick()
        idle(400)
        assertEquals(View.GONE, adView.visibility)
        assertFalse(adView.hasAd())

        // With the ad gone, the same pull leaves the banner hidden and the list still directly
        // under the header.
        pull(bannerHeight)
        idle(400)
        assertEquals(View.GONE, adView.visibility)
        assertListUnderHeader()
    }
}
