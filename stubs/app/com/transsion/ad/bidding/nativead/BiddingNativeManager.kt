// Stand-in for the ad-bidding SDK's native-ad manager (com.transsion.ad.bidding.nativead.BiddingNativeManager).
// No ad network is reachable here, so it runs as the SDK's test mode does: every bidding fills with a
// test material for the scene; a click on the bound view is reported to the listener.
package com.transsion.ad.bidding.nativead

import adlistener.BiddingCallback
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.strategy.AdStrategy

class BiddingNativeManager {
    var sceneId: String? = null
        private set
    private var strategy: AdStrategy? = null
    private var listener: BiddingCallback? = null
    private var material: BiddingIntermediateMaterialBean? = null

    fun setSceneId(sceneId: String) {
        this.sceneId = sceneId
    }

    fun setStrategy(strategy: AdStrategy?) {
        this.strategy = strategy
    }

    fun setBiddingListener(listener: BiddingCallback?) {
        this.listener = listener
    }

    suspend fun startBidding() {
        val bean = BiddingIntermediateMaterialBean()
        material = bean
        listener?.onBiddingLoad(bean)
    }

    /** The test material has an icon, no media. */
    fun hasMediaView(): Boolean = false

    /** Called by the wrapper view when the bound ad is clicked. */
    fun onAdClicked() {
        listener?.onBiddingWrapperAdClick(material)
    }

    fun destroy() {
        listener = null
        material = null
    }
}
