package preview

import android.os.SystemClock

/** The preview's clock: monotonic milliseconds. */
object PreviewClock {
    fun nowMs(): Long = SystemClock.elapsedRealtime()
}

/**
 * How much of a premium preview is left. VOD: the playback position against the preview length.
 * Live: the time played (by the clock) against it.
 */
class PremiumPreviewTracker(private val clock: PreviewClock, private val onChange: (Boolean, Long) -> Unit) {
    data class State(val isExpired: Boolean, val remainingMs: Long)

    private var premium = false
    private var live = false
    private var limitMs = 0L
    private var playedMs = 0L
    private var playingSince = -1L
    private var contentId = ""

    fun bind(contentId: String, isLive: Boolean, isPremium: Boolean, previewOutTimeOffset: Long): State {
        if (contentId != this.contentId || isLive != live) {
            playedMs = 0L
            playingSince = -1L
        }
        this.contentId = contentId
        premium = isPremium
        live = isLive
        limitMs = previewOutTimeOffset.coerceAtLeast(0L)
        return state(if (live) livePlayed() else playedMs)
    }

    fun onProgress(positionMs: Long): State {
        if (!live) playedMs = positionMs
        return state(if (live) livePlayed() else playedMs)
    }

    fun onPlayingChanged(playing: Boolean): State {
        if (live) {
            if (playing && playingSince < 0) playingSince = clock.nowMs()
            if (!playing && playingSince >= 0) {
                playedMs += clock.nowMs() - playingSince
                playingSince = -1L
            }
        }
        return state(if (live) livePlayed() else playedMs)
    }

    fun reset() {
        playedMs = 0L
        playingSince = -1L
        contentId = ""
    }

    private fun livePlayed(): Long = playedMs + if (playingSince >= 0) clock.nowMs() - playingSince else 0L

    private fun state(played: Long): State {
        if (!premium) return State(false, Long.MAX_VALUE)
        val remaining = (limitMs - played).coerceAtLeast(0L)
        return State(remaining == 0L, remaining).also { onChange(it.isExpired, it.remainingMs) }
    }
}

/** Where to seek when a preview runs out: VOD past the limit goes back to the limit; live does not seek. */
class PreviewSeekPolicy {
    fun reset() {}

    fun resolveSeekPosition(positionMs: Long, previewOffsetMs: Long, isVod: Boolean): Long? =
        if (isVod && positionMs > previewOffsetMs) previewOffsetMs else null
}
