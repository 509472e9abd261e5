/*
 * Tests that a Download button on the Home trending list is gated behind a watched ad. A click
 * opens a rewarded template ad, or an interstitial when the rewarded scene has no fill. Only an ad
 * that reaches its end adds the row to DownloadManager.downloads. The premium service is replaced
 * through a TheRouter interceptor installed once in the companion init, and each test sets its
 * quota and strategy on the one shared Premium object. StandInAdNetwork's no-fill scenes, its
 * preload record and the downloads map are static, so tearDown resets them after every test.
 */
package com.galviza.downloader.ad

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.cloud.hisavana.sdk.BaseAdActivity2
import com.cloud.hisavana.sdk.bridge.HisavanaTemplateJSBridge
import com.cloud.hisavana.sdk.common.activity.HisavanaInterstitialTemplateActivity
import com.cloud.hisavana.sdk.common.activity.HisavanaRewardedTemplateActivity
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.galviza.downloader.DownloadManager
import com.galviza.downloader.R
import com.galviza.downloader.widget.DownloadView
import com.therouter.TheRouter
import com.therouter.flow.Digraph
import com.therouter.inject.Interceptor
import com.transsion.ad.bidding.base.StandInAdNetwork
import com.transsion.livesports.ui.idleUntil
import com.transsion.memberapi.IPremiumApi
import com.transsion.subroom.activity.MainActivity
import listener.MemberDetailListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class DownloadUnlockAdTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs all tasks posted to the main looper, which is where loads, clicks and bridge callbacks
     * land.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sets the values the shared Premium stub reports. The strategy is 3 unless a test passes
     * another.
     */
    private fun premium(adTimes: Int, strategy: Int = 3) {
        Premium.times = adTimes
        Premium.strategy = strategy
    }

    /** Starts the launcher, whose first tab is Home, and returns the Home page's trending list once it has rows. */
    private fun homeList(): RecyclerView {
        StubBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val list = activity.findViewById<RecyclerView>(R.id.trendingList)
        // The rows arrive from the stub backend after the activity is set up, so the list is
        // polled until the adapter holds more than two items.
        idleUntil("the trending rows") { (list.adapter?.itemCount ?: 0) > 2 }
        return list
    }

    /** The download button of the trending row at [row] (rows 0 and 2 have a resource to download). */
    private fun RecyclerView.button(row: Int): DownloadView {
        // A row that is off screen has no view holder. Scrolling first and then waiting lets the
        // RecyclerView lay it out before it is looked up.
        scrollToPosition(row)
        idleUntil("row $row") { findViewHolderForAdapterPosition(row) != null }
        return findViewHolderForAdapterPosition(row)!!.itemView.findViewById(R.id.ll_download)
    }

    /** Opens the ad screen the click started and returns its template page's bridge. */
    private fun <T : BaseAdActivity2> openedAd(screen: Class<T>): HisavanaTemplateJSBridge {
        val intent = shadowOf(app).nextStartedActivity
        // Fails here if the click opened the other kind of ad screen. This also consumes the
        // recorded intent, so a later nextStartedActivity call only sees newer starts.
        assertEquals(screen.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        idle()
        return shadowOf(activity.getTemplateWebView()).getJavascriptInterface(TemplateAdWebView.JS_NAME) as HisavanaTemplateJSBridge
    }

    /**
     * Opens the rewarded ad from the button and sends event 9 and then event 8. The next test
     * shows that event 8 alone unlocks nothing on this screen.
     */
    private fun watchRewardedToTheEnd(button: DownloadView) {
        button.performClick()
        idle()
        val bridge = openedAd(HisavanaRewardedTemplateActivity::class.java)
        bridge.dispatchAdEvent(9, false, null)
        bridge.dispatchAdEvent(8, false, null)
        idle()
    }

    @After
    fun tearDown() {
        // Premium is one object that outlives each test, and the network and download records are
        // static, so all of them are reset here.
        premium(adTimes = 0)
        StandInAdNetwork.noFillScenes.clear()
        StandInAdNetwork.preloaded.clear()
        DownloadManager.downloads.clear()
    }

    @Test
    fun eachWatchedRewardedAdUnlocksOneRowsDownloadUntilTheDailyQuotaIsUsed() {
        // A quota of 2: rows 0 and 2 use it up, and row 5 then hits the limit.
        premium(adTimes = 2)
        val list = homeList()
        assertEquals("Download", list.button(0).text.toString())
        watchRewardedToTheEnd(list.button(0))
        assertEquals("Downloading", list.button(0).text.toString())
        watchRewardedToTheEnd(list.button(2))
        // Each unlocked row adds an entry. Rows 0 and 2 give res-01 and res-03, paired with
        // home-01 and home-03.
        assertEquals(mapOf("res-01" to "home-01", "res-03" to "home-03"), DownloadManager.downloads)

        list.button(5).performClick()
        idle()
        assertEquals(app.getString(R.string.download_ad_unlock_limit_reached), ShadowToast.getTextOfLatestToast())
        // No ad screen was started, so the limit is applied before any ad is requested.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals("Download", list.button(5).text.toString())
    }

    @Test
    fun closingTheRewardedAdBeforeTheRewardDownloadsNothing() {
        // With -1 and strategy 3, the last test shows that the page still preloads unlock ads. The
        // only thing withheld here is the event that grants the reward.
        premium(adTimes = -1)
        val button = homeList().button(0)
        button.performClick()
        idle()
        openedAd(HisavanaRewardedTemplateActivity::class.java).dispatchAdEvent(8, false, null)
        idle()
        assertEquals(emptyMap<String, String?>(), DownloadManager.downloads)
        assertEquals("Download", button.text.toString())
    }

    @Test
    fun noRewardedFillFallsBackToTheInterstitialAndThenToTheFailTip() {
        premium(adTimes = 3)
        StandInAdNetwork.noFillScenes += "DownloadInterceptRewarded"
        val list = homeList()
        list.button(0).performClick()
        idle()
        // On the fallback interstitial, event 8 alone unlocks the row, unlike on the rewarded
        // screen.
        openedAd(HisavanaInterstitialTemplateActivity::class.java).dispatchAdEvent(8, false, null)
        idle()
        assertEquals(setOf("res-01"), DownloadManager.downloads.keys)

        StandInAdNetwork.noFillScenes += "DownloadInterceptInterstitial"
        list.button(2).performClick()
        idle()
        // When both scenes are unfilled, the user gets the fail tip and the download map is
        // unchanged.
        assertEquals(app.getString(R.string.download_unlock_ad_fail_tips), ShadowToast.getTextOfLatestToast())
        assertEquals(setOf("res-01"), DownloadManager.downloads.keys)
    }

    @Test
    fun aSecondTapWhileTheFallbackInterstitialLoadsOpensNoOtherAd() {
        premium(adTimes = 3)
        StandInAdNetwork.noFillScenes += "DownloadInterceptRewarded"
        val button = homeList().button(0)
        idle()
        button.performClick()
        // The rewarded load answers no fill; the fallback interstitial's load is still to come.
        shadowOf(Looper.getMainLooper()).runOneTask()
        // This tap comes while the fallback load is still pending. The checks below show that it
        // neither starts a second screen nor adds a download.
        button.performClick()
        idle()
        openedAd(HisavanaInterstitialTemplateActivity::class.java).dispatchAdEvent(8, false, null)
        idle()
        // openedAd consumed the interstitial's intent, so null means the second tap started
        // nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(setOf("res-01"), DownloadManager.downloads.keys)
    }

    @Test
    fun theHomePagePreloadsTheUnlockAdsUnlessThereIsNoQuotaOrOnlyMembersUnlock() {
        // Premium starts at a quota of 0, so the first click shows the limit toast at once.
        homeList().button(0).performClick()
        assertEquals(app.getString(R.string.download_ad_unlock_limit_reached), ShadowToast.getTextOfLatestToast())
        // Under strategy 2 nothing is preloaded, even though the same quota of -1 leads to
        // preloads under strategy 3 below.
        premium(adTimes = -1, strategy = 2)
        homeList()
        assertEquals(emptySet<String>(), StandInAdNetwork.preloaded.keys)

        premium(adTimes = -1)
        homeList()
        // Preloads are recorded by scene id: one rewarded scene and one interstitial scene.
        assertEquals(setOf("DownloadInterceptRewarded", "DownloadInterceptInterstitial"), StandInAdNetwork.preloaded.keys)
    }

    /** The member module's premium service, which the test provides; TheRouter keeps the instance it got. */
    private object Premium : IPremiumApi {
        var times = 0
        var strategy = 3
        /**
         * Both values are read on every call, so changes made by premium() reach the instance
         * TheRouter keeps.
         */
        override fun getAdTimes() = times
        override fun getUnlockStrategy() = strategy
        override fun isMember() = false
        override fun fetchMemberDetail(listener: MemberDetailListener) {}
    }

    companion object {
        init {
            // Installed once, when the test class is first initialised. Every request for
            // IPremiumApi gets the Premium object, and this interceptor returns null for any other
            // class.
            TheRouter.routerInject.addInterceptor(object : Interceptor {
                @Suppress("UNCHECKED_CAST")
                override fun <T> interception(clazz: Class<T>?, vararg params: Any?): T? =
                    if (clazz == IPremiumApi::class.java) Premium as T else null
                override fun initFlowTask(context: Context, digraph: Digraph) {}
            })
        }
    }
}
