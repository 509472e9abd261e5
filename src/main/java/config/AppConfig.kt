package config

import com.blankj.utilcode.util.Utils
import java.util.Locale

/** App-wide settings read at run time. */
object AppConfig {
    /** The system property that holds the API host (base url); the start command sets it. */
    const val API_HOST_PROPERTY = "api.host"

    fun getApiHost(): String = System.getProperty(API_HOST_PROPERTY)
        ?: error("API host not set: system property $API_HOST_PROPERTY")

    /** The business id the feed endpoints are asked under. */
    fun getBusinessId(): String = "sports"

    /** The app the Shorts feed is asked for: its package name. */
    fun appId(): String = Utils.getApp().packageName

    /** The language of the videos asked for: the device's. */
    val languageCode: String get() = Locale.getDefault().language

    /** The host the product requests name: the API host. */
    object HostConfig {
        fun getHost(): String = getApiHost()
    }
}
