/*
 * Drives an interstitial template ad from start to finish under Robolectric.
 * InterstitialAdHolder.show starts the template activity, and the test builds that activity from
 * the recorded intent. It then calls the JavaScript bridge that the page's web view registered, in
 * the way a page script would. The checks cover the ad and the cached raw config the bridge hands
 * to the page, and the click and toast calls reaching the listener, the ad bean and the toast
 * queue once the main looper has run.
 */
package com.cloud.hisavana.sdk.bridge

import android.os.Looper
import com.cloud.hisavana.sdk.InterstitialAdHolder
import com.cloud.hisavana.sdk.TemplateAdListener
import com.cloud.hisavana.sdk.common.activity.HisavanaInterstitialTemplateActivity
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.hisavana.sdk.data.bean.response.PslinkInfo
import com.google.gson.JsonParser
import config.ConfigCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HisavanaTemplateJSBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePageReadsTheAdAndConfigAndItsClicksAndToastsFire() {
        // Counts the listener's onClick calls, so the test can see how many dispatched events
        // became clicks.
        var clicks = 0
        InterstitialAdHolder(app, object : TemplateAdListener {
            override fun onClick() { clicks++ }
        }).show(app, AdsDTO(adId = "b1", pslinkInfo = PslinkInfo()))
        // The shadow only records the started intent and does not launch it, so the activity is
        // built from that intent by hand.
        val activity = Robolectric.buildActivity(HisavanaInterstitialTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        val bridge = shadowOf(activity.getTemplateWebView())
            .getJavascriptInterface(TemplateAdWebView.JS_NAME) as HisavanaTemplateJSBridge
        // The config is stored after the activity is set up, and the assertion below still sees
        // it, so the bridge reads the cache when it is called.
        ConfigCache.getInstance().putValue("ssp_cloud_config_raw_response", "{\"cfg\":1}")

        assertEquals("b1", JsonParser.parseString(bridge.getAdData()).asJsonObject["adId"].asString)
        assertEquals("{\"cfg\":1}", bridge.getConfigResponseInfo())
        // A PslinkInfo with no fields set gives an empty store name here.
        assertEquals("", bridge.getPsStoreName())

        // A click through the confirm dialog: click type 2 and no click tracking.
        bridge.dispatchAdEvent(1, true, null)
        // This event code adds no click: the count below stays at one, from the confirm-dialog
        // event.
        bridge.dispatchAdEvent(42, false, null)
        bridge.makeToast("Installing")
        // Runs everything queued on the main looper, so the checks below see whatever the bridge
        // calls posted.
        shadowOf(Looper.getMainLooper()).idle()
        val ad = activity.getAdBean()!!
        assertEquals(2, ad.pslinkInfo!!.clickType)
        assertEquals(2, ad.trackUserClickArea)
        assertFalse(ad.adClickTracking)
        assertEquals(1, clicks)
        assertEquals("Installing", ShadowToast.getTextOfLatestToast())
    }
}
