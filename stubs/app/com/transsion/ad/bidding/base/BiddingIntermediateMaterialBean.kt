// Stand-in for the ad-bidding SDK's material bean (com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean),
// which is not served; the app only holds it as a field type.
package com.transsion.ad.bidding.base

open class BiddingIntermediateMaterialBean
