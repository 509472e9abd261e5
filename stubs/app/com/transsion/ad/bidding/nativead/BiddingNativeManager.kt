// Stand-in for the ad-bidding wrapper's native ad manager (com.transsion.ad.bidding.nativead.BiddingNativeManager),
// which is not served: a load answers from StandInAdNetwork with a material bean or a no-fill error (loadAd on the
// main thread, startBidding at once); a click on the bound view reaches a BiddingCallback; nothing reaches the
// listener after destroy().
package com.transsion.ad.bidding.nativead

import adlistener.BiddingCallback
import adlistener.BiddingListenerAdapter
import android.os.Handler
import android.os.Looper
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.base.StandInAdNetwork

class BiddingNativeManager {
    var sceneId = ""
        private set
    private var listener: BiddingListenerAdapter? = null
    private var material: BiddingIntermediateMaterialBean? = null
    private var destroyed = false

    fun setSceneId(sceneId: String) { this.sceneId = sceneId }
    fun setStrategy(strategy: Any?) {}
    fun setListener(listener: BiddingListenerAdapter?) { this.listener = listener }
    fun setBiddingListener(listener: BiddingCallback?) { this.listener = listener }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { if (!destroyed) load() }
    }

    suspend fun startBidding() = load()

    private fun load() {
        val scene = sceneId
        val bean = StandInAdNetwork.load(scene)
        material = bean
        if (bean == null) listener?.onBiddingError(TAdErrorCode(StandInAdNetwork.NO_FILL, "no fill for $scene"))
        else listener?.onBiddingLoad(bean)
    }

    /** The stand-in's materials have an icon, no media. */
    fun hasMediaView(): Boolean = false

    /** Called by the wrapper view when the bound ad is clicked. */
    fun onAdClicked() {
        (listener as? BiddingCallback)?.onBiddingWrapperAdClick(material)
    }

    fun isDestroyed() = destroyed

    fun destroy() {
        destroyed = true
        listener = null
        material = null
    }
}
