// Stand-in for the ad-bidding wrapper's native renderer type (com.transsion.ad.bidding.base.AdRenderer), which is
// not served: the same thing as its view binder.
package com.transsion.ad.bidding.base

typealias AdRenderer = BiddingViewBinder
