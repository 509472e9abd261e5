// Stand-in for the ad-bidding wrapper's native ad manager (com.transsion.ad.bidding.nativead.BiddingNativeManager),
// which is not served: a load answers on the main thread from StandInAdNetwork with a material bean or a no-fill
// error; nothing reaches the listener after destroy().
package com.transsion.ad.bidding.nativead

import adlistener.BiddingListenerAdapter
import android.os.Handler
import android.os.Looper
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.StandInAdNetwork

class BiddingNativeManager {
    private var sceneId = ""
    private var listener: BiddingListenerAdapter? = null
    private var destroyed = false

    fun setSceneId(sceneId: String) { this.sceneId = sceneId }
    fun setStrategy(strategy: Any?) {}
    fun setListener(listener: BiddingListenerAdapter?) { this.listener = listener }

    fun loadAd() {
        val scene = sceneId
        Handler(Looper.getMainLooper()).post {
            if (destroyed) return@post
            val bean = StandInAdNetwork.load(scene)
            if (bean == null) listener?.onBiddingError(TAdErrorCode(StandInAdNetwork.NO_FILL, "no fill for $scene"))
            else listener?.onBiddingLoad(bean)
        }
    }

    fun isDestroyed() = destroyed

    fun destroy() {
        destroyed = true
        listener = null
    }
}
