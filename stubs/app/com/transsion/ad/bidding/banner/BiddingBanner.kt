// Stand-in for the ad SDK's bidding banner (an outside ad service): no ad is filled, so the banner
// shows nothing; it only records whether it is live.
package com.transsion.ad.bidding.banner

import androidx.fragment.app.Fragment

class BiddingBanner {
    var host: Fragment? = null
        private set

    suspend fun initViewWithData(fragment: Fragment) {
        host = fragment
    }

    fun destroy() {
        host = null
    }
}
