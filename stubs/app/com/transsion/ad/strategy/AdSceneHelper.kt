// Stand-in for the ad-bidding wrapper's scene params (com.transsion.ad.strategy.AdSceneHelper), which is not served:
// the request params name the scene that asks.
package com.transsion.ad.strategy

object AdSceneHelper {
    fun getSceneParams(sceneName: String?): Map<String, Any?> = mapOf("scene" to sceneName)
}
