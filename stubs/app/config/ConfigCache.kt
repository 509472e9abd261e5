// Stand-in for the ad SDK's cloud-config cache (config.ConfigCache), which is not served: values by key, put by
// whoever fetches the config.
package config

import java.util.concurrent.ConcurrentHashMap

class ConfigCache private constructor() {
    private val values = ConcurrentHashMap<String, String>()

    fun getValue(key: String): String? = values[key]

    fun putValue(key: String, value: String?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    companion object {
        private val instance = ConfigCache()

        @JvmStatic
        fun getInstance() = instance
    }
}
