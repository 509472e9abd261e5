// Stand-in for the ad-bidding wrapper's native load listener (adlistener.BiddingListenerAdapter), which is not
// served: the result of a BiddingNativeManager load.
package adlistener

import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean

open class BiddingListenerAdapter {
    open fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {}
    open fun onBiddingError(code: TAdErrorCode?) {}
}
