// Stand-in for the ad-bidding wrapper's icon ad manager (com.transsion.ad.bidding.icon.BiddingIconAdManager), which
// is not served: a preload keeps one bean for the scene on the stand-in ad network.
package com.transsion.ad.bidding.icon

import com.transsion.ad.bidding.base.StandInAdNetwork

object BiddingIconAdManager {
    @Suppress("UNUSED_PARAMETER")
    fun preload(sceneId: String, params: Map<String, Any?>) = StandInAdNetwork.preload(sceneId)
}
