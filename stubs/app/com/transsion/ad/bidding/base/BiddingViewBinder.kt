// Stand-in for the ad-bidding wrapper's native view binder (com.transsion.ad.bidding.base.BiddingViewBinder), which
// is not served: the layout a native ad is drawn into.
package com.transsion.ad.bidding.base

import androidx.annotation.LayoutRes

class BiddingViewBinder(@LayoutRes val layoutId: Int)
