package config

/** App-wide settings read at run time. */
object AppConfig {
    /** The system property that holds the API host (base url); the start command sets it. */
    const val API_HOST_PROPERTY = "api.host"

    fun getApiHost(): String = System.getProperty(API_HOST_PROPERTY)
        ?: error("API host not set: system property $API_HOST_PROPERTY")

    /** The business id the feed endpoints are asked under. */
    fun getBusinessId(): String = "sports"
}
