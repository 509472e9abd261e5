/*
 * Robolectric tests of rewarded template ads: each test shows an ad through a holder, builds the
 * screen from the intent it started and drives it through the page's JavaScript bridge, checking
 * the listener's callbacks, the click url, that the screen finishes, and that a closed screen's
 * late destroy leaves the next screen its own holder's controller.
 */
package com.cloud.hisavana.sdk

import android.os.Looper
import com.cloud.hisavana.sdk.bridge.HisavanaTemplateJSBridge
import com.cloud.hisavana.sdk.common.activity.HisavanaRewardedTemplateActivity
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RewardedTemplateAdTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private val listener = object : TemplateAdListener {
        override fun onShow() { events += "show" }
        override fun onClick() { events += "click" }
        override fun onRewarded() { events += "rewarded" }
        override fun onClose() { events += "close" }
        override fun onError(error: TaErrorCode) { events += "error ${error.errorCode}" }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Shows the ad, builds the started screen and runs the main looper, so the show callback has
     * arrived before the caller asserts.
     */
    private fun showAd(ad: AdsDTO): HisavanaRewardedTemplateActivity {
        RewardedAdHolder(listener).show(app, ad)
        return Robolectric.buildActivity(HisavanaRewardedTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get().also { idle() }
    }

    /**
     * The bridge object that the web view registered under its JavaScript name.
     */
    private fun bridgeOf(activity: HisavanaRewardedTemplateActivity) =
        shadowOf(activity.getTemplateWebView()).getJavascriptInterface(TemplateAdWebView.JS_NAME) as HisavanaTemplateJSBridge

    @Test
    fun watchedAdRewardsAndTheHolderHandlesTheClick() {
        val ad = AdsDTO(adId = "r1", clickUrl = "https://ads.test/reward")
        val activity = showAd(ad)
        assertEquals(listOf("show"), events)
        // Showing sets triggerShowSpend on the ad the screen holds.
        assertNotNull(activity.getAdBean()!!.triggerShowSpend)

        val bridge = bridgeOf(activity)
        // Events 2, 9 and 8 are expected to arrive as click, rewarded and close, in that order.
        bridge.dispatchAdEvent(2, false, null)
        bridge.dispatchAdEvent(9, false, null)
        bridge.dispatchAdEvent(8, false, null)
        idle()
        assertEquals(listOf("show", "click", "rewarded", "close"), events)
        // The holder's click handling starts the ad's click url.
        assertEquals("https://ads.test/reward", shadowOf(app).nextStartedActivity.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thePagesShowErrorReachesTheListenerAndClosesTheScreen() {
        val activity = showAd(AdsDTO(adId = "r2"))
        // A show error from the page reaches the listener with its code and finishes the screen.
        bridgeOf(activity).onShowError(404, "template missing")
        idle()
        assertEquals(listOf("show", "error 404"), events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theClosedScreensLateDestroyLeavesTheNextScreenItsHoldersController() {
        RewardedAdHolder(listener).show(app, AdsDTO(adId = "r3"))
        val first = Robolectric.buildActivity(HisavanaRewardedTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup()
        first.get().closeAd()
        val nextHolder = RewardedAdHolder(listener)
        nextHolder.show(app, AdsDTO(adId = "r4"))
        val next = Robolectric.buildActivity(HisavanaRewardedTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        // Destroyed after the next screen is up, so its teardown must leave next.adController as
        // the next holder's object.
        first.pause().stop().destroy()
        assertSame(nextHolder.getAdController(), next.adController)
    }
}
