// Stand-in for the ad-bidding SDK's listener (adlistener.BiddingCallback): the load and error events of a
// bidding request (BiddingListenerAdapter) and the click on a bound ad; each does nothing unless overridden.
package adlistener

import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

open class BiddingCallback : BiddingListenerAdapter() {
    open fun onBiddingWrapperAdClick(bean: BiddingIntermediateMaterialBean?) {}
}
