package stubs.backend

/**
 * The update check from the data file's "update" section: an update when the app's version code
 * is below the latest release, forced when it is below the minimum supported one.
 */
internal object UpdateEndpoints {
    fun install(backend: StubBackend) {
        val update = backend.data.getAsJsonObject("update") ?: return
        backend.route("/app/version/check") { req ->
            val versionCode = req.query["versionCode"]?.toIntOrNull() ?: throw IllegalArgumentException("versionCode required")
            val latest = update.get("latestVersionCode").asInt
            mapOf(
                "hasUpdate" to (versionCode < latest),
                "forceUpdate" to (versionCode < update.get("minVersionCode").asInt),
                "noticeConfig" to mapOf(
                    "updateVersionCode" to latest,
                    "updateVersionName" to update.get("latestVersionName").asString,
                    "notifyTimes" to update.get("notifyTimes").asInt,
                    "notifyInterval" to update.get("notifyIntervalHours").asInt
                )
            )
        }
    }
}
