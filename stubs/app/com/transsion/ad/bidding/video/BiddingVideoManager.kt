// Stand-in for the ad-bidding wrapper's rewarded video manager (com.transsion.ad.bidding.video.BiddingVideoManager),
// which is not served: shows the ad on the ad SDK's rewarded template screen.
package com.transsion.ad.bidding.video

import android.app.Activity
import com.cloud.hisavana.sdk.RewardedAdHolder
import com.cloud.hisavana.sdk.TemplateAdListener
import com.transsion.ad.bidding.base.BiddingFullScreenManager
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.base.StandInAdNetwork

class BiddingVideoManager : BiddingFullScreenManager() {
    private var holder: RewardedAdHolder? = null

    override fun showTemplate(activity: Activity, bean: BiddingIntermediateMaterialBean, relay: TemplateAdListener) {
        holder = RewardedAdHolder(relay).also { it.show(activity, bean.adsDTO) }
    }

    override fun destroy() {
        super.destroy()
        holder?.destroy()
        holder = null
    }

    companion object {
        fun preload(sceneId: String, params: Map<String, Any?>) = StandInAdNetwork.preload(sceneId)
    }
}
