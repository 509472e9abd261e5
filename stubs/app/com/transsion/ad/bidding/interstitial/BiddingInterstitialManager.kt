// Stand-in for the ad-bidding wrapper's interstitial manager
// (com.transsion.ad.bidding.interstitial.BiddingInterstitialManager), which is not served: shows the ad on the ad
// SDK's interstitial template screen.
package com.transsion.ad.bidding.interstitial

import android.app.Activity
import com.cloud.hisavana.sdk.InterstitialAdHolder
import com.cloud.hisavana.sdk.TemplateAdListener
import com.transsion.ad.bidding.base.BiddingFullScreenManager
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.base.StandInAdNetwork

class BiddingInterstitialManager : BiddingFullScreenManager() {
    private var holder: InterstitialAdHolder? = null

    override fun showTemplate(activity: Activity, bean: BiddingIntermediateMaterialBean, relay: TemplateAdListener) {
        holder = InterstitialAdHolder(activity, relay).also { it.show(activity, bean.adsDTO) }
    }

    companion object {
        fun preload(sceneId: String, params: Map<String, Any?>) = StandInAdNetwork.preload(sceneId)
    }
}
