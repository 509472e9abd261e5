package config

/** Subject-card features switched by the app's configuration. */
object SubjectFeatureConfig {
    /** Whether the download button says "play" for every subject but short TV; off in this app. */
    fun isPlayTypeEnabled(): Boolean = false
}
