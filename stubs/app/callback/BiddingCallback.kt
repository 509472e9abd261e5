// Stand-in for the ad-bidding wrapper's ad callback (callback.BiddingCallback), which is not served: the events a
// bidding manager reports for its load and for the full-screen ad it shows.
package callback

import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

interface BiddingCallback {
    fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {}
    fun onBiddingError(code: TAdErrorCode?) {}
    fun onBiddingWrapperAdDisplay(bean: BiddingIntermediateMaterialBean?) {}
    fun onBiddingWrapperAdClick(bean: BiddingIntermediateMaterialBean?) {}
    fun onBiddingWrapperAdRewarded(bean: BiddingIntermediateMaterialBean?) {}
    fun onBiddingWrapperAdShowError(bean: BiddingIntermediateMaterialBean?) {}
    fun onBiddingWrapperAdClose(bean: BiddingIntermediateMaterialBean?) {}
}
