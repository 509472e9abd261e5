package com.galviza.downloader.ad

import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.cloud.hisavana.sdk.BaseAdActivity2
import com.cloud.hisavana.sdk.bridge.HisavanaTemplateJSBridge
import com.cloud.hisavana.sdk.common.activity.HisavanaInterstitialTemplateActivity
import com.cloud.hisavana.sdk.common.activity.HisavanaRewardedTemplateActivity
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.galviza.downloader.R
import com.therouter.TheRouter
import com.therouter.flow.Digraph
import com.therouter.inject.Interceptor
import com.transsion.ad.bidding.base.StandInAdNetwork
import com.transsion.memberapi.IPremiumApi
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

/** The downloader screen, which is not in this slice: it only hosts the helper. */
class DownloaderHost : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class DownloadUnlockAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val results = mutableListOf<String>()
    private val host = Robolectric.buildActivity(DownloaderHost::class.java).setup().get()
    private val helper = DownloadUnlockAdHelper(host, { results += "success" }, { results += "fail" })

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun premium(adTimes: Int, strategy: Int = 3) {
        Premium.times = adTimes
        Premium.strategy = strategy
    }

    /** Opens the ad screen the helper started and returns its template page's bridge. */
    private fun <T : BaseAdActivity2> openedAd(screen: Class<T>): HisavanaTemplateJSBridge {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(screen.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        idle()
        return shadowOf(activity.getTemplateWebView()).getJavascriptInterface(TemplateAdWebView.JS_NAME) as HisavanaTemplateJSBridge
    }

    private fun watchRewardedToTheEnd() {
        helper.showAd()
        idle()
        val bridge = openedAd(HisavanaRewardedTemplateActivity::class.java)
        bridge.dispatchAdEvent(9, false, null)
        bridge.dispatchAdEvent(8, false, null)
        idle()
    }

    @After
    fun tearDown() {
        premium(adTimes = 0)
        StandInAdNetwork.noFillScenes.clear()
        StandInAdNetwork.preloaded.clear()
    }

    @Test
    fun eachWatchedRewardedAdUnlocksOneDownloadUntilTheDailyQuotaIsUsed() {
        premium(adTimes = 2)
        watchRewardedToTheEnd()
        watchRewardedToTheEnd()
        assertEquals(listOf("success", "success"), results)

        helper.showAd()
        idle()
        assertEquals(listOf("success", "success", "fail"), results)
        assertEquals(app.getString(R.string.download_ad_unlock_limit_reached), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun closingTheRewardedAdBeforeTheRewardFails() {
        premium(adTimes = -1)
        helper.showAd()
        idle()
        openedAd(HisavanaRewardedTemplateActivity::class.java).dispatchAdEvent(8, false, null)
        idle()
        assertEquals(listOf("fail"), results)
    }

    @Test
    fun noRewardedFillFallsBackToTheInterstitialAndThenToTheFailTip() {
        premium(adTimes = 3)
        StandInAdNetwork.noFillScenes += "DownloadInterceptRewarded"
        helper.showAd()
        idle()
        openedAd(HisavanaInterstitialTemplateActivity::class.java).dispatchAdEvent(8, false, null)
        idle()
        assertEquals(listOf("success"), results)

        StandInAdNetwork.noFillScenes += "DownloadInterceptInterstitial"
        helper.showAd()
        idle()
        assertEquals(listOf("success", "fail"), results)
        assertEquals(app.getString(R.string.download_unlock_ad_fail_tips), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAQuotaOrForMembersOnlyThereIsNoPreload() {
        helper.showAd()
        assertEquals(listOf("fail"), results)
        DownloadUnlockAdHelper.preloadAd("download")
        premium(adTimes = -1, strategy = 2)
        DownloadUnlockAdHelper.preloadAd("download")
        assertEquals(emptySet<String>(), StandInAdNetwork.preloaded.keys)

        premium(adTimes = -1)
        DownloadUnlockAdHelper.preloadAd("download")
        assertEquals(setOf("DownloadInterceptRewarded", "DownloadInterceptInterstitial"),
            StandInAdNetwork.preloaded.keys)
    }

    /** The member module's premium service, which the test provides; TheRouter keeps the instance it got. */
    private object Premium : IPremiumApi {
        var times = 0
        var strategy = 3
        override fun getAdTimes() = times
        override fun getUnlockStrategy() = strategy
        override fun isMember() = false
        override fun fetchMemberDetail(listener: MemberDetailListener) {}
    }

    companion object {
        init {
            TheRouter.routerInject.addInterceptor(object : Interceptor {
                @Suppress("UNCHECKED_CAST")
                override fun <T> interception(clazz: Class<T>?, vararg params: Any?): T? =
                    if (clazz == IPremiumApi::class.java) Premium as T else null
                override fun initFlowTask(context: Context, digraph: Digraph) {}
            })
        }
    }
}
