// Stand-in for the ad-bidding SDK's listener (adlistener.BiddingCallback): the load, error and
// click events of a bidding request; each does nothing unless overridden.
package adlistener

import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

open class BiddingCallback {
    open fun onBiddingError(error: TAdErrorCode?) {}

    open fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {}

    open fun onBiddingWrapperAdClick(bean: BiddingIntermediateMaterialBean?) {}
}
