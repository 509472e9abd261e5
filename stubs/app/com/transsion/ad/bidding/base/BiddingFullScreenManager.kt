// Stand-in for the ad-bidding wrapper's full-screen ad manager (rewarded and interstitial), which is not served.
// A load answers on the main thread from StandInAdNetwork, with a material bean or a no-fill error; show() plays the ad through the ad SDK's template screens and reports
// their events to the listener.
package com.transsion.ad.bidding.base

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import callback.BiddingCallback
import com.cloud.hisavana.sdk.TemplateAdListener
import com.cloud.hisavana.sdk.common.constant.TaErrorCode
import com.hisavana.common.bean.TAdErrorCode

abstract class BiddingFullScreenManager {
    private var sceneId = ""
    private var listener: BiddingCallback? = null
    private var destroyed = false

    fun setSceneId(sceneId: String) { this.sceneId = sceneId }
    fun setAdParams(params: Map<String, Any?>) {}
    fun setActivity(activity: AppCompatActivity) {}
    fun setListener(listener: BiddingCallback?) { this.listener = listener }

    fun loadAd() {
        val scene = sceneId
        main.post {
            if (destroyed) return@post
            val bean = StandInAdNetwork.load(scene)
            if (bean == null) listener?.onBiddingError(TAdErrorCode(StandInAdNetwork.NO_FILL, "no fill for $scene"))
            else listener?.onBiddingLoad(bean)
        }
    }

    fun show(activity: Activity, bean: BiddingIntermediateMaterialBean?) {
        if (bean == null) return listener?.onBiddingWrapperAdShowError(null) ?: Unit
        showTemplate(activity, bean, object : TemplateAdListener {
            override fun onShow() { listener?.onBiddingWrapperAdDisplay(bean) }
            override fun onClick() { listener?.onBiddingWrapperAdClick(bean) }
            override fun onRewarded() { listener?.onBiddingWrapperAdRewarded(bean) }
            override fun onClose() { listener?.onBiddingWrapperAdClose(bean) }
            override fun onError(error: TaErrorCode) { listener?.onBiddingWrapperAdShowError(bean) }
        })
    }

    protected abstract fun showTemplate(activity: Activity, bean: BiddingIntermediateMaterialBean, relay: TemplateAdListener)

    open fun destroy() {
        destroyed = true
        listener = null
    }

    private companion object {
        val main = Handler(Looper.getMainLooper())
    }
}
