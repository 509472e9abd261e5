// Stand-in for the ad-bidding wrapper's load listener (listener.AdLoadListener), which is not served: the bidding
// listener under the names onAdLoaded / onAdError.
package listener

import adlistener.BiddingListenerAdapter
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

open class AdLoadListener : BiddingListenerAdapter() {
    open fun onAdLoaded(bean: BiddingIntermediateMaterialBean?) {}
    open fun onAdError(code: TAdErrorCode?) {}

    override fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) = onAdLoaded(bean)
    override fun onBiddingError(code: TAdErrorCode?) = onAdError(code)
}
