/*
 * Lets a JavaScript ad template running in a WebView read this ad's data, the raw cloud config and
 * the store name, show toasts, and report clicks, video and playback events to native code. The
 * getters run and return on the thread that calls them. Each event method logs first, then hands
 * its work to HSScopeHelper.post and catches any Throwable inside that task, so a failing call is
 * only logged. Clicks, video events and show errors go to the AdEventCallback given to the
 * constructor, while player events go to a BaseAdListener built lazily around the same AdsDTO.
 */
package com.cloud.hisavana.sdk.bridge

import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.cloud.hisavana.sdk.AdEventCallback
import com.cloud.hisavana.sdk.AdLogger
import com.cloud.hisavana.sdk.BaseAdListener
import com.cloud.hisavana.sdk.PlayErrorInfo
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.cloud.hisavana.sdk.common.util.PsStoreHelper
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO
import com.cloud.sdk.commonutil.gsonutil.GsonUtil
import com.cloud.sdk.commonutil.util.HSScopeHelper
import com.cloud.sdk.commonutil.util.HSToastUtil
import config.ConfigCache

/**
 * adsDTO is shared state: getAdData reads it and the click branch of dispatchAdEvent writes to it,
 * while callback receives only dispatchAdEvent events and show errors.
 */
internal class HisavanaTemplateJSBridge(
    webView: WebView,
    private val adsDTO: AdsDTO,
    private val callback: AdEventCallback
) : HisavanaAdJsBridge(webView) {
    private val tag = "TemplateJSBridge"

    /**
     * Anonymous BaseAdListener with no overrides, created on the first player event, so player
     * reports get only BaseAdListener's own handling for this adsDTO.
     */
    private val handler by lazy { object : BaseAdListener(adsDTO) {} }


    /**
     *
     * 获取广告管理数据
     *
     */
    @JavascriptInterface
    fun getAdData(): String {
        AdLogger.getLogger().d(tag, "getAdData ")
        return try {
            // Serializes the whole AdsDTO; a null result and any exception both become an empty
            // string, so the page always gets a non-null String.
            GsonUtil.toJson(adsDTO).orEmpty()
        } catch (e: Throwable) {
            AdLogger.getLogger().w(tag, "getAdData error: ${e.message}")
            ""
        }
    }

    /**
     *
     * 获取云端配置的原始响应
     *
     */
    @JavascriptInterface
    fun getConfigResponseInfo(): String? {
        AdLogger.getLogger().d(tag, "getConfigResponseInfo ")
        // The return type is nullable, so the page must cope with a missing cached response.
        return ConfigCache.getInstance().getValue("ssp_cloud_config_raw_response")
    }


    /**
     *
     * 获取PS app 固定店铺名
     *
     */
    @JavascriptInterface
    fun getPsStoreName(): String {
        AdLogger.getLogger().d(tag, "getPsStoreName ")
        return PsStoreHelper.getPsAppStoreName()
    }


    /**
     *
     * 广告事件获取
     *
     */
    @JavascriptInterface
    fun dispatchAdEvent(eventType: Int, fromConfirmDialog: Boolean, payload: String?) {
        AdLogger.getLogger().d(
            tag, "dispatchAdEvent " +
                    "eventType=$eventType, " +
                    "fromConfirmDialog=$fromConfirmDialog"
        )
        // The work runs through HSScopeHelper.post rather than on the bridge thread that
        // JavaScript calls in on; the try inside the task keeps a failing callback from escaping.
        HSScopeHelper.post {
            try {
                when (eventType) {
                    // Types 0 to 2 are clicks, and the ad fields change before onAdClick so the
                    // callback sees them. For example, eventType 1 from the confirm dialog sets
                    // clickType and trackUserClickArea to 2 and adClickTracking to false, while
                    // eventType 0 sets both to 1. With no pslinkInfo, only onAdClick runs.
                    0,
                    1,
                    2 -> {
                        adsDTO.pslinkInfo?.let { pslinkInfo ->
                            // event 1 uses click type 2, the other redirect events use click type 1
                            val clickType = if (eventType == 1) 2 else 1
                            pslinkInfo.clickType = clickType
                            adsDTO.trackUserClickArea = clickType
                            // Click tracking stays on only for clicks that did not come from the
                            // confirm dialog.
                            adsDTO.adClickTracking = !fromConfirmDialog
                        }
                        callback.onAdClick(eventType = eventType, fromConfirmDialog = fromConfirmDialog)
                    }

                    // Types 3 to 9 each forward straight to one callback method with no further
                    // data.
                    3 -> {
                        callback.onDeeplinkClick()
                    }

                    4 -> {
                        callback.onVideoPlay()
                    }

                    5 -> {
                        callback.onVideoPause()
                    }

                    6 -> {
                        callback.onVideoStart()
                    }

                    7 -> {
                        callback.onVideoEnd()
                    }

                    8 -> {
                        callback.onVideoClose()
                    }

                    9 -> {
                        callback.onRewarded()
                    }

                    else -> {
                        // Unknown types reach no callback; they are only logged.
                        AdLogger.getLogger().w(tag, "unknown eventType=$eventType")
                    }
                }
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "dispatchAdEvent error: ${e.message}")
            }
        }
    }


    /**
     * 封装 toast
     *
     */
    @JavascriptInterface
    fun makeToast(content: String) {
        AdLogger.getLogger().d(tag, "makeToast content= $content")
        // Unlike the event methods, this is not posted; the content goes straight to HSToastUtil.
        HSToastUtil.showToast(content)
    }

    /**
     *
     * 播放状态改变
     *
     */
    @JavascriptInterface
    fun onIsPlayingChanged(isPlaying: Boolean) {
        AdLogger.getLogger().d(tag, "onIsPlayingChanged isPLaying= $isPlaying")
        HSScopeHelper.post {
            try {
                handler.onIsPlayingChanged(isPlaying)
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onIsPlayingChanged error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onPlayError(errorCode: Int, errorMessage: String) {
        AdLogger.getLogger().d(tag, "onPlayError errorCode= $errorCode, errorMessage = $errorMessage")
        HSScopeHelper.post {
            try {
                handler.onPlayError(PlayErrorInfo(errorCode, errorMessage))
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onPlayError error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onPlaybackStateChanged(state: Int) {
        AdLogger.getLogger().d(tag, "onPlaybackStateChanged state=$state")
        HSScopeHelper.post {
            try {
                // Only states 1, 2 and 3 map to load, show and complete on the listener; any other
                // state does nothing and is not logged.
                when (state) {
                    1 -> {
                        handler.onAdLoad()
                    }

                    2 -> {
                        handler.onAdShow()
                    }

                    3 -> {
                        handler.onComplete()
                    }
                }
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onPlaybackStateChanged error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onShowError(errorCode: Int, errorMessage: String) {
        AdLogger.getLogger().d(tag, "onShowError errorCode= $errorCode, errorMessage = $errorMessage")
        HSScopeHelper.post {
            try {
                // Show errors go to the callback, not the listener, as a TaErrorCode built from
                // the page's values.
                callback.onShowError(TaErrorCode(errorCode, errorMessage))
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onShowError error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onVideoSizeChanged(width: Int, height: Int) {
        AdLogger.getLogger().d(tag, "onVideoSizeChanged width=$width, height = $height")
        HSScopeHelper.post {
            try {
                handler.onVideoSizeChanged(width, height)
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onVideoSizeChanged error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onVolumeChanged(volume: Float) {
        AdLogger.getLogger().d(tag, "onVolumeChanged volume= $volume")
        HSScopeHelper.post {
            try {
                handler.onVolumeChanged(volume)
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onVolumeChanged error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onProgress(duration: Long, currentPosition: Long, progress: Int) {
        AdLogger.getLogger().d(
            tag, "onProgress duration= $duration, " +
                    "currentPosition=$currentPosition, " +
                    "progress=$progress"
        )
        HSScopeHelper.post {
            try {
                // The values are passed on as the page sent them; progress is not recomputed here
                // from duration and currentPosition.
                handler.onProgress(duration, currentPosition, progress)
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onProgress error: ${e.message}")
            }
        }
    }

    @JavascriptInterface
    fun onVideoClickToPauseOrPlay(isPlaying: Boolean) {
        AdLogger.getLogger().d(tag, "onVideoClickToPauseOrPlay isPlaying= $isPlaying")
        HSScopeHelper.post {
            try {
                // This is a tap on the video that toggles playback, kept apart from
                // onIsPlayingChanged so the listener can tell a user toggle from a state report.
                handler.onVideoClickToPauseOrPlay(isPlaying)
            } catch (e: Throwable) {
                AdLogger.getLogger().w(tag, "onVideoClickToPauseOrPlay error: ${e.message}")
            }
        }
    }
}
