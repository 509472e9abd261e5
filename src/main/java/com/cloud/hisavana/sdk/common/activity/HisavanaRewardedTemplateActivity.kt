/*
 * Shows a rewarded ad as a full-size TemplateAdWebView in immersive mode, using an AdsDTO from the
 * launch intent. onCreate reads the bean, event prefix, observer id and trigger time, then builds
 * the window and content and starts the show; without a bean it sends an error and finishes.
 * Events go to AdEventDispatcher under the observer id instead of being broadcast, and clicks
 * travel as event data instead of being handled here. The time from trigger to display is stored
 * on the bean so the reward event can carry it. A static weak holder reference supplies the
 * controller until destroy.
 */
package com.cloud.hisavana.sdk.common.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cloud.hisavana.sdk.AdClickHandler
import com.cloud.hisavana.sdk.AdController
import com.cloud.hisavana.sdk.AdEventCallback
import com.cloud.hisavana.sdk.AdEventDispatcher
import com.cloud.hisavana.sdk.AdJumpManager
import com.cloud.hisavana.sdk.AdLogger
import com.cloud.hisavana.sdk.BaseAdActivity2
import com.cloud.hisavana.sdk.RewardedAdHolder
import com.cloud.hisavana.sdk.common.athena.AthenaTracker
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean
import com.cloud.hisavana.sdk.common.util.FullscreenUtils
import com.cloud.hisavana.sdk.common.util.HSCommonUtils
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.sdk.commonutil.util.ContextProvider
import java.lang.ref.WeakReference

class HisavanaRewardedTemplateActivity : BaseAdActivity2() {

    companion object {
        // Ad holder that launched this screen; cleared when the activity is destroyed
        private var activityRef: WeakReference<RewardedAdHolder>? = null
        /**
         * Set before launch; each instance copies the current value into launchRef when it is
         * constructed.
         */
        fun setActivityRef(ref: WeakReference<RewardedAdHolder>?) { activityRef = ref }
    }

    private var prefix: String = ""
    /**
     * Compared by identity in onDestroy, so a screen clears only the holder reference it was
     * launched with.
     */
    private val launchRef = activityRef
    /**
     * Selects the observer in AdEventDispatcher; stays 0 when the intent has no such extra.
     */
    private var observerId: Long = 0
    /**
     * When the extra is missing it defaults to the time onCreate read the intent, so the show
     * spend is then measured from that moment.
     */
    private var triggerTs: Long = 0

    override val adController: AdController?
        get() = activityRef?.get()?.getAdController()

    override fun onAdError(errorCode: TaErrorCode) {
        sendAdEvent("_error", errorCode)
    }

    /**
     * The event name is the prefix plus the suffix; data can be an error code, the click pair or
     * the spend value.
     */
    override fun sendAdEvent(actionSuffix: String, data: Any?) {
        AdEventDispatcher.dispatch(observerId, prefix + actionSuffix, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // No theme is chosen here, so super.onCreate can run before the bean is read.
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        if (intent != null) {
            @Suppress("DEPRECATION")
            val bean: AdsDTO? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("adBean", AdsDTO::class.java)
            } else {
                intent.getParcelableExtra<AdsDTO>("adBean")
            }
            setAdBean(bean)
            prefix = intent.getStringExtra("prefix") ?: ""
            observerId = intent.getLongExtra("observerId", 0L)
            triggerTs = intent.getLongExtra("triggerTs", System.currentTimeMillis())
        }
        // A null intent also ends here, because the bean is never set.
        if (getAdBean() == null) {
            sendAdEvent("_error", TaErrorCode.ERROR_SHOW_ADBEAN_NULL)
            finishAd()
            return
        }
        prepareWindow()
        setupContent()
        applyFullscreenFlag()
        AthenaTracker.trackAdShow(getAdBean())
        startShow()
    }

    protected fun applyFullscreenFlag() {
        FullscreenUtils.setImmersive(this)
    }

    protected fun setupContent() {
        val decorRoot = FrameLayout(this)
        decorRoot.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setTemplateWebView(TemplateAdWebView(this))
        // Always full size, whatever fullScreenFlag the bean has.
        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val bean = getAdBean()
        if (bean != null) {
            getTemplateWebView()?.setup(bean, createWebViewListener())
        }
        decorRoot.addView(getTemplateWebView(), layoutParams)
        setContentView(decorRoot)
    }

    private fun createWebViewListener(): AdEventCallback = object : AdEventCallback {
        override fun onInteraction() {
            HSCommonUtils.reportInteraction(
                getAdBean(),
                DownUpPointBean(
                    getDownX(), getDownY(), getUpX(), getUpY(),
                    getTemplateWebView()?.width ?: 0,
                    getTemplateWebView()?.height ?: 0
                )
            )
        }

        override fun onJump() {
            AdJumpManager.getInstance().jump(this@HisavanaRewardedTemplateActivity, this@HisavanaRewardedTemplateActivity, getAdBean(), null, false)
        }

        override fun onOpenLink() {
            AdClickHandler.openLink(ContextProvider.getContext(), getAdBean())
        }

        // The click is not opened here: the bean and the touch points with the view size go out
        // together as a Pair in the _click event.
        override fun onClick(judgeCode: Int, adClick: Boolean) {
            sendAdEvent("_click", Pair(getAdBean(), DownUpPointBean(getDownX(), getDownY(), getUpX(), getUpY(),
                getTemplateWebView()?.width ?: 0,
                getTemplateWebView()?.height ?: 0,)))
        }

        override fun onError(error: TaErrorCode) {
            AdLogger.getLogger().w(getLogTag(),
                "template webview load error: ${error.errorMessage}")
            sendAdEvent("_error", error)
            finishAd()
        }

        override fun onClose() {
            this@HisavanaRewardedTemplateActivity.closeAd()
        }

        // Carries the trigger-to-display time stored by onAdShown, or null when there is no bean.
        override fun onRewarded() {
            sendAdEvent("_rewarded", getAdBean()?.triggerShowSpend)
        }
    }

    fun closeAd() {
        sendAdEvent("_close")
        finishAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Same identity check as the interstitial screen; once it is cleared, adController returns
        // null.
        if (activityRef === launchRef) activityRef = null
    }

    override fun onAdShown()  {
        // Time from the show trigger until the ad is actually displayed
        val spend = System.currentTimeMillis() - triggerTs
        // Stored before _show is sent, so later events that read the bean see it. Example:
        // triggerTs 1000 and a display at 1450 give 450.
        getAdBean()?.triggerShowSpend = spend
        sendAdEvent("_show")
        HSCommonUtils.reportShow(getAdBean())
    }
}
