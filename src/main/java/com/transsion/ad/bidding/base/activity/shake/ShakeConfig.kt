/*
 * Builds the shake Config for a scene from SceneConfigStore JSON in two layers. The base comes
 * from the "ShakeConfig" entry, with fallbacks of disabled, 1.2 g and 2000 ms. The requested
 * scene's entry, if it holds any shake key, then overrides the base field by field. Every
 * getConfig call reads the store again; ShakeBaseActivity caches the result itself.
 */
package com.transsion.ad.bidding.base.activity.shake

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.JsonObject
import com.transsion.ad.scene.SceneConfigStore

object ShakeConfig {
    private const val CFG_KEY_IS_SHAKE_TO_CLICK = "isShakeToClick"
    private const val CFG_KEY_ACCELERATION_THRESHOLD_G = "shakeAccelerationThreshold"
    private const val CFG_KEY_CLICK_DEBOUNCE_MS = "shakeClickDebounceMs"
    private const val DEFAULT_ACCELERATION_THRESHOLD_G = 1.2f
    private const val DEFAULT_CLICK_DEBOUNCE_MS = 2000L

    /**
     * Absent keys, JSON nulls and values of the wrong type all become null through runCatching, so
     * the caller's fallback applies.
     */
    private fun parseBoolean(obj: JsonObject?, key: String): Boolean? {
        return runCatching { obj?.get(key)?.takeIf { !it.isJsonNull }?.asBoolean }.getOrNull()
    }

    /**
     * Values of zero or less are rejected; with a threshold of 0, every accelerometer event would
     * count as a shake.
     */
    private fun parseFloat(obj: JsonObject?, key: String): Float? {
        return runCatching { obj?.get(key)?.takeIf { !it.isJsonNull }?.asFloat }
            .getOrNull()
            ?.takeIf { it > 0f }
    }

    /**
     * Zero is allowed; it turns debouncing off, because now minus lastShakeTime is never below 0.
     */
    private fun parseLong(obj: JsonObject?, key: String): Long? {
        return runCatching { obj?.get(key)?.takeIf { !it.isJsonNull }?.asLong }
            .getOrNull()
            ?.takeIf { it >= 0L }
    }

    /**
     * Only checks that a key is present, so a scene whose keys are all JSON null still counts, and
     * each field then falls back to the base.
     */
    private fun JsonObject?.hasShakeKeys(): Boolean {
        val obj = this ?: return false
        return obj.has(CFG_KEY_IS_SHAKE_TO_CLICK) ||
                obj.has(CFG_KEY_ACCELERATION_THRESHOLD_G) ||
                obj.has(CFG_KEY_CLICK_DEBOUNCE_MS)
    }

    @Keep
    data class Config(
        val isEnabled: Boolean,
        val accelerationThreshold: Float,
        val clickDebounceMs: Long,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Fields must be written in the same order createFromParcel reads them: int flag,
            // float, long.
            dest.writeInt(if (isEnabled) 1 else 0)
            dest.writeFloat(accelerationThreshold)
            dest.writeLong(clickDebounceMs)
        }

        companion object CREATOR : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                return Config(
                    isEnabled = parcel.readInt() != 0,
                    accelerationThreshold = parcel.readFloat(),
                    clickDebounceMs = parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<Config?> = arrayOfNulls(size)
        }
    }

    private fun loadDefaultConfig(): Config {
        // The defaults layer is the store entry named "ShakeConfig"; each field missing or
        // rejected there falls back to the constants above.
        val defaultJson = SceneConfigStore.getSceneConfig("ShakeConfig")
        return Config(
            isEnabled = parseBoolean(defaultJson, CFG_KEY_IS_SHAKE_TO_CLICK) ?: false,
            accelerationThreshold = parseFloat(defaultJson, CFG_KEY_ACCELERATION_THRESHOLD_G)
                ?: DEFAULT_ACCELERATION_THRESHOLD_G,
            clickDebounceMs = parseLong(defaultJson, CFG_KEY_CLICK_DEBOUNCE_MS)
                ?: DEFAULT_CLICK_DEBOUNCE_MS
        )
    }

    private fun loadSceneOverride(scene: String): JsonObject? {
        val sceneJson = SceneConfigStore.getSceneConfig(scene)
        return if (sceneJson.hasShakeKeys()) sceneJson else null
    }

    private fun mergeConfig(sceneJson: JsonObject?, base: Config): Config {
        // With base (true, 1.2, 2000) and scene {"shakeAccelerationThreshold": 1.5,
        // "shakeClickDebounceMs": -5}, the result is (true, 1.5, 2000), because the negative
        // debounce is rejected.
        val config = sceneJson ?: return base
        return Config(
            isEnabled = parseBoolean(config, CFG_KEY_IS_SHAKE_TO_CLICK) ?: base.isEnabled,
            accelerationThreshold = parseFloat(config, CFG_KEY_ACCELERATION_THRESHOLD_G)
                ?: base.accelerationThreshold,
            clickDebounceMs = parseLong(config, CFG_KEY_CLICK_DEBOUNCE_MS)
                ?: base.clickDebounceMs
        )
    }

    fun getConfig(scene: String): Config {
        return mergeConfig(
            sceneJson = loadSceneOverride(scene),
            base = loadDefaultConfig()
        )
    }
}
