// Stand-in for the ad-bidding wrapper's scene caps (com.transsion.ad.scene.SceneLimiter), which are not served: a
// scene is limited while it is in limitedScenes (the setting tests use).
package com.transsion.ad.scene

object SceneLimiter {
    val limitedScenes = mutableSetOf<String>()

    fun isLimited(scene: String): Boolean = scene in limitedScenes
}
