// Stand-in for the ad-bidding wrapper's request-params builder (com.transsion.ad.strategy.AdStrategyHelper), which
// is not served: the params carry the source (the page or entry that asks for the ad).
package com.transsion.ad.strategy

object AdStrategyHelper {
    fun buildAdParams(source: String?): Map<String, Any?> = mapOf("source" to source)
}
