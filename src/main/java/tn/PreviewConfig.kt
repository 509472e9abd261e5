package tn

/** The host's premium-preview length and the detail page's polling intervals; null values use the page defaults. */
class PreviewConfig(
    private val previewSeconds: Long? = null,
    private val eventPollMillis: Long = 60_000L,
    private val maxReloads: Int = 3,
    private val reloadMillis: Long = 60_000L,
) {
    fun getPreviewSeconds(): Long? = previewSeconds
    fun eventPollIntervalMillis(): Long = eventPollMillis
    fun maxReloadCount(): Int = maxReloads
    fun reloadIntervalMillis(): Long = reloadMillis
}
