/*
 * Tests the native ad dialog of the long-video page. The scene configuration sets the delay before
 * the ad shows and the delay before it closes itself. Looper time is advanced with idleFor, and
 * pausing and resuming the activity checks that time spent paused counts toward neither delay.
 * Episode clicks refresh the ad, and no-fill, limit and shop-sheet cases check when nothing new
 * shows. Scene config, limited scenes and no-fill scenes are shared static state, so tearDown
 * resets all three after each test.
 */
package com.transsion.player.longvideo.ad

import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.ad.bidding.base.StandInAdNetwork
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.scene.SceneLimiter
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.livesports.detail.DetailPages.waitUntil
import com.transsion.player.longvideo.LongVodActivity
import com.transsion.player.longvideo.PlayPages
import com.transsion.player.longvideo.PlayPages.dialog
import com.transsion.player.longvideo.PlayPages.idleFor
import com.transsion.player.longvideo.ecommerce.ECommerceShopDialog
import com.transsion.wrapperad.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class VideoDetailDialogAdTest {
    /**
     * Fails unless the page's bottom dialog is the ad fragment and its container holds exactly one
     * ad view.
     */
    private fun LongVodActivity.shownAd(): NativeWrapperAdView {
        assertTrue(dialog is VideoDetailDialogAdFragment)
        val container = dialog!!.requireView().findViewById<FrameLayout>(R.id.adContainer)
        assertEquals(1, container.childCount)
        return container.getChildAt(0) as NativeWrapperAdView
    }

    /**
     * Configures the scene with delayShow 3 and delayClose 5, which match the 3 s and 5 s timings
     * the tests advance.
     */
    private fun configure() = SceneConfigStore.update("""{"VideoDetailDialogNativeScene":{"delayShow":3,"delayClose":5}}""")

    @Before
    fun setUp() {
        StubBackend.start()
    }

    @After
    fun tearDown() {
        // Resets the shared static config and scene sets so that the next test starts with the
        // scene unconfigured and unlimited.
        SceneConfigStore.update(null)
        SceneLimiter.limitedScenes.clear()
        StandInAdNetwork.noFillScenes.clear()
    }

    @Test
    fun theAdShowsAfterTheDelayAndClosesItselfWithPagePausesNotCounted() {
        configure()
        val page = PlayPages.open("s-01")
        // Timeline: 2 s resumed, then 10 s paused shows nothing, and 1 s more after resume reaches
        // the 3 s show delay. The ad title carries the scene name.
        idleFor(2)
        page.pause()
        idleFor(10)
        assertNull(page.get().dialog)
        page.resume()
        idleFor(1)
        assertEquals("VideoDetailDialogNativeScene",
            page.get().shownAd().findViewById<TextView>(R.id.native_ad_title).text.toString())

        // The ad has been up 4 s of its 5 s; 10 s paused keeps it, and 1 s after resume reaches 5
        // s and closes it.
        idleFor(4)
        page.pause()
        idleFor(10)
        page.get().shownAd()
        page.resume()
        idleFor(1)
        assertNull(page.get().dialog)
    }

    @Test
    fun anotherEpisodeSwapsInANewAdAndRestartsTheAutoClose() {
        configure()
        val page = PlayPages.open("s-01").get()
        val episodes = page.findViewById<LinearLayout>(com.transsion.player.longvideo.R.id.episodes)
        // Waits for the three episode views before the timings start.
        waitUntil { episodes.childCount == 3 }
        // 3 s brings the first ad; 4 s more leaves it 1 s short of closing.
        idleFor(3)
        val first = page.shownAd()
        idleFor(4)
        // idleFor(0) runs only the tasks already due, so the swap is checked before any time
        // passes.
        episodes.getChildAt(1).performClick()
        idleFor(0)
        assertNotSame(first, page.shownAd())
        // 4 s after the swap the new ad is still shown; it would already be past 5 s if the close
        // timer had not restarted.
        idleFor(4)

        // A refresh without fill keeps the ad, and the close timer counts on from where it was.
        val second = page.shownAd()
        // With no fill, the refresh keeps the same ad view, and 1 s more reaches 5 s since the
        // swap, which closes the dialog.
        StandInAdNetwork.noFillScenes += "VideoDetailDialogNativeScene"
        episodes.getChildAt(2).performClick()
        idleFor(0)
        assertSame(second, page.shownAd())
        idleFor(1)
        assertNull(page.dialog)
    }

    @Test
    fun nothingShowsForAnUnconfiguredOrLimitedSceneOrWhileTheShopSheetIsUp() {
        // With no scene config, nothing shows within 5 s.
        val plain = PlayPages.open("s-01").get()
        idleFor(5)
        assertNull(plain.dialog)
        configure()
        // A configured but limited scene shows nothing either.
        SceneLimiter.limitedScenes += "VideoDetailDialogNativeScene"
        val limited = PlayPages.open("s-01").get()
        idleFor(5)
        assertNull(limited.dialog)

        SceneLimiter.limitedScenes.clear()
        // The shop sheet (1 s delay) shows before the ad (5 s delay) on s100. Five more seconds
        // pass the ad delay, yet the container still holds only the shop sheet.
        SceneConfigStore.update("""{"VideoDetailDialogNativeScene":{"delayShow":5},"VideoDetailEcommerceScene":{"delayShow":1}}""")
        val shop = PlayPages.open("s100").get()
        idleFor(1)
        waitUntil { shop.dialog?.view != null }
        idleFor(5)
        assertTrue(shop.dialog is ECommerceShopDialog)
        assertEquals(1, shop.dialog!!.parentFragmentManager.fragments.size)
    }
}
