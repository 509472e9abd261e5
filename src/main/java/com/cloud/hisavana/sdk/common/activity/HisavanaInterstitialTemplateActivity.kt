/*
 * Shows an interstitial ad inside a TemplateAdWebView, using an AdsDTO passed in the launch
 * intent; the view either fills the screen or sits in a centred box sized by the ad's scale.
 * onCreate reads the bean and the broadcast prefix, picks the theme, then builds the window,
 * content and fullscreen mode and starts the show. If no bean arrives, it sends an error event and
 * the screen closes. Web view callbacks report interactions, clicks, jumps, errors and closing.
 * Every event leaves as a broadcast whose action is the prefix plus a suffix such as _show or
 * _close. A static weak reference to the launching holder supplies the controller until destroy.
 */
package com.cloud.hisavana.sdk.common.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.cloud.hisavana.sdk.AdClickHandler
import com.cloud.hisavana.sdk.AdController
import com.cloud.hisavana.sdk.AdEventCallback
import com.cloud.hisavana.sdk.AdJumpManager
import com.cloud.hisavana.sdk.AdLogger
import com.cloud.hisavana.sdk.BaseAdActivity2
import com.cloud.hisavana.sdk.InterstitialAdHolder
import com.cloud.hisavana.sdk.R
import com.cloud.hisavana.sdk.common.athena.AthenaTracker
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean
import com.cloud.hisavana.sdk.common.util.FullscreenUtils
import com.cloud.hisavana.sdk.common.util.HSCommonUtils
import com.cloud.hisavana.sdk.common.widget.TemplateAdWebView
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.sdk.commonutil.util.ContextProvider
import com.cloud.sdk.commonutil.util.DisplayUtils
import java.lang.ref.WeakReference

class HisavanaInterstitialTemplateActivity : BaseAdActivity2() {

    companion object {
        // Ad holder that launched this screen; cleared when the activity is destroyed
        private var activityRef: WeakReference<InterstitialAdHolder>? = null
        /**
         * Must be called before the activity is constructed, since each instance copies the
         * current value into launchRef when it is created.
         */
        fun setActivityRef(ref: WeakReference<InterstitialAdHolder>?) { activityRef = ref }
    }

    private var broadcastPrefix: String = ""
    /**
     * Snapshot of the holder reference taken at construction, compared by identity in onDestroy.
     */
    private val launchRef = activityRef

    /**
     * Read on every access, so it turns null once the reference is cleared or the holder has been
     * collected.
     */
    override val adController: AdController?
        get() = activityRef?.get()?.getAdController()

    override fun onAdError(errorCode: TaErrorCode) {
        sendAdEvent("_error", errorCode)
    }

    /**
     * Receivers match on the prefix plus suffix. An error code adds error_code and error_msg
     * extras. Any failure while building or sending is logged and dropped rather than thrown.
     */
    override fun sendAdEvent(actionSuffix: String, data: Any?) {
        try {
            val intent = Intent(broadcastPrefix + actionSuffix)
            intent.putExtra("mAdBean", getAdBean())
            if (data is TaErrorCode) {
                intent.putExtra("error_code", data.errorCode)
                intent.putExtra("error_msg", data.errorMessage)
            }
            sendBroadcast(intent)
        } catch (e: Throwable) {
            AdLogger.getLogger().w(getLogTag(), "sendAdEvent error: ${e.message}")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The bean and prefix must be read before applyTheme, which picks the style from the
        // bean's fullScreenFlag.
        val intent = getIntent()
        if (intent != null) {
            // From Android 13 the typed getParcelableExtra overload is used; older releases only
            // have the untyped one.
            @Suppress("DEPRECATION")
            val bean: AdsDTO? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getParcelableExtra("mAdBean", AdsDTO::class.java)
            } else {
                intent.getParcelableExtra<AdsDTO>("mAdBean")
            }
            setAdBean(bean)
            broadcastPrefix = intent.getStringExtra("BroadCastPrefix") ?: ""
        }
        // The theme has to be set before super.onCreate
        applyTheme()
        super.onCreate(savedInstanceState)
        setTitle(null)
        // A missing intent and a missing bean both end up here: an error event is sent and the
        // screen finishes before any view is built.
        if (getAdBean() == null) {
            sendAdEvent("_error", TaErrorCode.ERROR_SHOW_ADBEAN_NULL)
            finishAd()
            return
        }
        // Reached only with a non-null bean, so setupContent and the show tracking always see one.
        prepareWindow()
        setupContent()
        applyFullscreenFlag()
        AthenaTracker.trackAdShow(getAdBean())
        startShow()
    }

    private fun applyTheme() {
        val bean = getAdBean()
        // A null bean or any flag other than 1 falls back to the normal style.
        if (bean != null && bean.fullScreenFlag == 1) {
            setTheme(R.style.InterstitialFullscreenStyle)
        } else {
            setTheme(R.style.InterstitialStyle)
        }
    }

    protected fun applyFullscreenFlag() {
        // A missing bean or any flag other than 1 turns fullscreen off.
        FullscreenUtils.setFullscreen(this, (getAdBean()?.fullScreenFlag ?: 0) == 1)
    }

    protected fun setupContent() {
        val decorRoot = FrameLayout(this)
        decorRoot.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The view is stored through setTemplateWebView so the listener callbacks can read its
        // width and height later.
        setTemplateWebView(TemplateAdWebView(this))
        val layoutParams: FrameLayout.LayoutParams
        val bean = getAdBean()
        if (bean != null && bean.fullScreenFlag == 1) {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        } else {
            // Centered view keeping the ad's aspect ratio, with a margin on both sides
            val hpadding = DisplayUtils.dpToPx(36f)
            val dm = resources.displayMetrics
            // The pair defaults to 9 and 16, and the derived side is the base length times second
            // over first. Example: a 1080 px wide screen with hpadding of 108 px gives a width of
            // 864 and a height of 864 * 16 / 9 = 1536.
            val ratio = HSCommonUtils.parseScale(getAdBean()?.scale, 9f, 16f)
            val scaleX = ratio.first
            val scaleY = ratio.second
            // With orientation 2 the base length comes from the screen height and becomes the view
            // height, while the width is base * second / first.
            val imgSize = if (getAdBean()?.orientation == 2) {
                val adW = dm.heightPixels - hpadding * 2
                Pair((adW * scaleY / scaleX).toInt(), adW)
            } else {
                val adW = dm.widthPixels - hpadding * 2
                Pair(adW, (adW * scaleY / scaleX).toInt())
            }
            layoutParams = FrameLayout.LayoutParams(imgSize.first, imgSize.second)
            layoutParams.gravity = Gravity.CENTER
        }
        if (bean != null) {
            getTemplateWebView()?.setup(bean, createWebViewListener())
        }
        decorRoot.addView(getTemplateWebView(), layoutParams)
        setContentView(decorRoot)
    }

    private fun createWebViewListener(): AdEventCallback = object : AdEventCallback {
        // Reports the touch-down and touch-up points with the web view size, using 0 for width and
        // height when the view is absent.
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
            AdJumpManager.getInstance().jump(this@HisavanaInterstitialTemplateActivity, this@HisavanaInterstitialTemplateActivity, getAdBean(), null, false)
        }

        override fun onOpenLink() {
            AdClickHandler.openLink(ContextProvider.getContext(), getAdBean())
        }

        // Hands the click to AdClickHandler with the touch points and the fullscreen flag, then
        // broadcasts _click even when the bean is null.
        override fun onClick(judgeCode: Int, adClick: Boolean) {
            getAdBean()?.let {
                AdClickHandler.handleClick(
                    ContextProvider.getContext(),
                    it,
                    DownUpPointBean(
                        getDownX(), getDownY(), getUpX(), getUpY(),
                        getTemplateWebView()?.width ?: 0,
                        getTemplateWebView()?.height ?: 0,
                    ),
                    it.fullScreenFlag == 1,
                    adClick
                )
            }
            sendAdEvent("_click")
        }

        // A load failure ends the screen: the error event is sent first, then finishAd.
        override fun onError(error: TaErrorCode) {
            AdLogger.getLogger().w(getLogTag(),
                "template webview load error: ${error.errorMessage}")
            sendAdEvent("_error", error)
            finishAd()
        }

        override fun onClose() {
            this@HisavanaInterstitialTemplateActivity.closeAd()
        }
    }

    /**
     * Also reached from the web view's onClose; _close is sent before the screen finishes.
     */
    fun closeAd() {
        sendAdEvent("_close")
        finishAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is static, so it is cleared only while it is still the one this screen was
        // launched with; a newer screen keeps its holder. After this, adController is null.
        if (activityRef === launchRef) activityRef = null
    }

    /**
     * Broadcasts _show and then reports the show for the current bean.
     */
    override fun onAdShown()  {
        sendAdEvent("_show")
        HSCommonUtils.reportShow(getAdBean())
    }
}
