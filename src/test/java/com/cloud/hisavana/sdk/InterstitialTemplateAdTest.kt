/*
 * Robolectric tests of interstitial template ads: a holder shows an ad, the screen is built from
 * the intent it started, and events sent through the page's JavaScript bridge must reach the
 * listener in order, open the click url, size the web view and finish the screen; the last test
 * checks that a closed screen destroyed late does not take the controller from the screen after
 * it.
 */
package com.cloud.hisavana.sdk

import android.os.Looper
import android.view.ViewGroup
import android.view.WindowManager
import com.cloud.hisavana.sdk.bridge.HisavanaTemplateJSBridge
import com.cloud.hisavana.sdk.common.activity.HisavanaInterstitialTemplateActivity
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.sdk.commonutil.util.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InterstitialTemplateAdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Listener callbacks in arrival order, compared whole, so extra or reordered callbacks fail.
     */
    private val events = mutableListOf<String>()
    private val listener = object : TemplateAdListener {
        override fun onShow() { events += "show" }
        override fun onClick() { events += "click" }
        override fun onClose() { events += "close" }
        override fun onError(error: TaErrorCode) { events += "error ${error.errorCode}" }
    }

    /**
     * Runs the tasks queued on the main looper, so posted callbacks land before the next
     * assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun holderShowsTheAdAndThePageClickAndCloseReachTheListener() {
        InterstitialAdHolder(app, listener).show(app, AdsDTO(adId = "a1", clickUrl = "https://ads.test/landing", scale = "1:1"))
        // nextStartedActivity pops the intent the holder started, and the screen is built from it
        // as the system would build it.
        val activity = Robolectric.buildActivity(HisavanaInterstitialTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        idle()
        assertEquals(listOf("show"), events)
        // Not fullscreen: a centred square, 36 dp in from each side.
        val webView = activity.getTemplateWebView()!!
        // If dpToPx(36f) were 108 on a 1080-pixel-wide screen, side would be 1080 - 216 = 864,
        // used as both width and height.
        val side = app.resources.displayMetrics.widthPixels - 2 * DisplayUtils.dpToPx(36f)
        assertEquals(side, webView.layoutParams.width)
        assertEquals(side, webView.layoutParams.height)

        val bridge = shadowOf(webView).getJavascriptInterface(TemplateAdWebView.JS_NAME) as HisavanaTemplateJSBridge
        // Bridge event 0 must come out as a click and start the ad's click url.
        bridge.dispatchAdEvent(0, false, null)
        idle()
        assertEquals(listOf("show", "click"), events)
        assertEquals("https://ads.test/landing", shadowOf(app).nextStartedActivity.dataString)

        // Bridge event 8 closes: close is reported and the screen finishes.
        bridge.dispatchAdEvent(8, false, null)
        idle()
        assertEquals(listOf("show", "click", "close"), events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFullscreenAdFillsAFullscreenWindow() {
        InterstitialAdHolder(app, listener).show(app, AdsDTO(adId = "a3", fullScreenFlag = 1))
        val activity = Robolectric.buildActivity(HisavanaInterstitialTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        val params = activity.getTemplateWebView()!!.layoutParams
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height)
        // Bitwise test of the window flags for FLAG_FULLSCREEN.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun aScreenStartedWithoutItsAdReportsTheErrorAndFinishes() {
        InterstitialAdHolder(app, listener).show(app, AdsDTO(adId = "a2"))
        // Removing the ad extra starts the screen without an ad, so only the error is expected,
        // with no show.
        val intent = shadowOf(app).nextStartedActivity.apply { removeExtra("mAdBean") }
        val activity = Robolectric.buildActivity(HisavanaInterstitialTemplateActivity::class.java, intent).setup().get()
        idle()
        assertEquals(listOf("error ${TaErrorCode.ERROR_SHOW_ADBEAN_NULL.errorCode}"), events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theClosedScreensLateDestroyLeavesTheNextScreenItsHoldersController() {
        InterstitialAdHolder(app, listener).show(app, AdsDTO(adId = "a4"))
        val first = Robolectric.buildActivity(HisavanaInterstitialTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup()
        first.get().closeAd()
        val nextHolder = InterstitialAdHolder(app, listener)
        nextHolder.show(app, AdsDTO(adId = "a5"))
        val next = Robolectric.buildActivity(HisavanaInterstitialTemplateActivity::class.java,
            shadowOf(app).nextStartedActivity).setup().get()
        // The first screen is destroyed only after the next screen has taken its holder's
        // controller; assertSame checks that the next screen still holds that same object.
        first.pause().stop().destroy()
        assertSame(nextHolder.getAdController(), next.adController)
    }
}
