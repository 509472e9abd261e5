// Stand-in for the ad-bidding wrapper's scene switch (com.transsion.ad.scene.AdSceneController), which is not served:
// a scene is off while it is in offScenes (the setting tests use).
package com.transsion.ad.scene

object AdSceneController {
    val offScenes = mutableSetOf<String>()

    fun isSceneOff(scene: String): Boolean = scene in offScenes
}
