// Stand-in for the ad SDK's base of its template ad screens (com.cloud.hisavana.sdk.BaseAdActivity2), which is not
// served: holds the ad bean and the template web view, records the last touch, and reports the show once the
// web view is laid out on screen.
package com.cloud.hisavana.sdk

import android.app.Activity
import android.view.MotionEvent
import android.view.WindowManager
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

abstract class BaseAdActivity2 : Activity() {
    abstract val adController: AdController?
    private var adBean: AdsDTO? = null
    private var templateWebView: TemplateAdWebView? = null
    private var downX = 0f
    private var downY = 0f
    private var upX = 0f
    private var upY = 0f
    private var shown = false

    open fun onAdError(errorCode: TaErrorCode) {}

    open fun sendAdEvent(actionSuffix: String, data: Any? = null) {}

    open fun onAdShown() {}

    fun getAdBean(): AdsDTO? = adBean

    fun setAdBean(bean: AdsDTO?) {
        adBean = bean
    }

    fun getLogTag(): String = javaClass.simpleName

    fun getTemplateWebView(): TemplateAdWebView? = templateWebView

    fun setTemplateWebView(webView: TemplateAdWebView?) {
        templateWebView = webView
    }

    fun getDownX() = downX
    fun getDownY() = downY
    fun getUpX() = upX
    fun getUpY() = upY

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> { downX = ev.rawX; downY = ev.rawY }
            MotionEvent.ACTION_UP -> { upX = ev.rawX; upY = ev.rawY }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** Web content needs a hardware-accelerated window. */
    fun prepareWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
    }

    /** The ad counts as shown once its web view has been laid out. */
    fun startShow() {
        templateWebView?.post {
            if (!shown && !isFinishing) {
                shown = true
                onAdShown()
            }
        }
    }

    fun finishAd() {
        if (!isFinishing) finish()
    }
}
