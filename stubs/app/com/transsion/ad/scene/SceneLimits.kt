// Stand-in for the ad-bidding wrapper's per-scene caps (com.transsion.ad.scene.SceneLimits), which are not served:
// the daily show limit (negative = no cap) and the seconds between shows, per scene, as tests set them.
package com.transsion.ad.scene

object SceneLimits {
    val dailyLimits = mutableMapOf<String, Int>()
    val intervalSeconds = mutableMapOf<String, Int>()

    fun getDailyLimit(scene: String): Int = dailyLimits[scene] ?: -1

    fun getIntervalSeconds(scene: String): Int = intervalSeconds[scene] ?: 0
}
