package kk

import com.transsion.ad.scene.SceneConfigStore

/** The remote ad switch: ads are closed while the ad config's "AdSwitch" entry says `"close": true`. */
object AdSwitchConfig {
    fun isAdClosed(): Boolean =
        SceneConfigStore.getSceneConfig("AdSwitch")?.get("close")?.takeIf { it.isJsonPrimitive }?.asBoolean == true
}
