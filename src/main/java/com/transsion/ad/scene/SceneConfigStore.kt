package com.transsion.ad.scene

import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The ad scene config: one JSON object keyed by scene name, each value that scene's settings.
 * A scene missing from the config (or not an object there) reads as null.
 */
object SceneConfigStore {
    @Volatile
    private var config: JsonObject = JsonObject()

    /** Replaces the whole config with the given JSON; a blank or malformed one leaves it empty. */
    fun update(json: String?) {
        config = runCatching { JsonParser.parseString(json.orEmpty()).asJsonObject }.getOrNull() ?: JsonObject()
    }

    fun getSceneConfig(scene: String): JsonObject? =
        config.get(scene)?.takeIf { it.isJsonObject }?.asJsonObject
}
