// Stand-in for the ad module's request strategy (com.transsion.ad.strategy.AdStrategyProvider): the
// strategy handed to a bidding manager, here only the source it was asked for.
package com.transsion.ad.strategy

class AdStrategy(val source: String?)

object AdStrategyProvider {
    fun getStrategy(source: String?): AdStrategy = AdStrategy(source)
}
