// Stand-in for the ad-bidding wrapper's strategy provider (com.transsion.ad.strategy.AdStrategyProvider), which is
// not served: the strategy is the request params of the source.
package com.transsion.ad.strategy

object AdStrategyProvider {
    fun getStrategy(source: String?): Map<String, Any?> = AdStrategyHelper.buildAdParams(source)
}
