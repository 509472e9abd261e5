// Stand-in for the video engine (outside SDK, not rebuilt): a player that decodes nothing but keeps
// source, position, duration and state, and calls the listeners on the main thread as the engine does.
package playerfactory

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import com.transsion.player.orplayer.ORPlayer
import com.transsion.player.orplayer.ORPlayerListener
import com.transsion.player.orplayer.PlayError
import com.transsion.player.enum_.ScaleMode
import media.MediaSource
import java.util.concurrent.CopyOnWriteArrayList

object PlayerFactory {
    fun createPlayer(): ORPlayer = StandInPlayer()
}

/**
 * Sources with an http(s) or rtmp url prepare; any other url fails with an error. A url's
 * `duration` query parameter (seconds) gives the media length; without it the source is a live
 * stream. Playing advances the position once a second at the set speed.
 */
class StandInPlayer : ORPlayer {
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = CopyOnWriteArrayList<ORPlayerListener>()
    private var source: MediaSource? = null
    private var prepared = false
    private var playing = false
    private var firstFrame = false
    private var position = 0L
    private var length = 0L
    private var speed = 1f

    private val tick = object : Runnable {
        override fun run() {
            if (!playing) return
            position += (1000 * speed).toLong()
            if (length > 0 && position >= length) {
                position = length
                setPlaying(false)
                listeners.forEach { it.onCompletion(source) }
                return
            }
            listeners.forEach { it.onProgress(position, source) }
            handler.postDelayed(this, 1000L)
        }
    }

    override fun addPlayerListener(listener: ORPlayerListener) {
        listeners.addIfAbsent(listener)
    }

    override fun removePlayerListener(listener: ORPlayerListener) {
        listeners.remove(listener)
    }

    override fun setSurfaceView(view: SurfaceView) {}

    override fun setTextureView(view: TextureView) {}

    override fun setDataSource(source: MediaSource) {
        stop()
        this.source = source
        firstFrame = false
        listeners.forEach { it.onSetDataSource() }
    }

    override fun prepare() {
        val src = source ?: return
        val scheme = Uri.parse(src.url).scheme.orEmpty()
        handler.post {
            listeners.forEach { it.onLoadingBegin(src) }
            if (scheme !in listOf("http", "https", "rtmp", "rtmps")) {
                listeners.forEach { it.onPlayError(PlayError(-1, "unsupported source ${src.url}"), src) }
                return@post
            }
            length = (Uri.parse(src.url).getQueryParameter("duration")?.toLongOrNull() ?: 0L) * 1000L
            prepared = true
            listeners.forEach { it.onPrepare(src) }
            listeners.forEach { it.onLoadingEnd(src) }
        }
    }

    override fun play() {
        if (!prepared || playing) return
        setPlaying(true)
        listeners.forEach { it.onVideoStart(source) }
        if (!firstFrame) {
            firstFrame = true
            listeners.forEach { it.onRenderFirstFrame() }
        }
        handler.postDelayed(tick, 1000L)
    }

    override fun pause() {
        if (!playing) return
        setPlaying(false)
        listeners.forEach { it.onVideoPause(source) }
    }

    private fun setPlaying(value: Boolean) {
        playing = value
        if (!value) handler.removeCallbacks(tick)
        listeners.forEach { it.onIsPlayingChanged(value) }
    }

    override fun stop() {
        if (playing) setPlaying(false)
        prepared = false
        position = 0L
    }

    override fun release() {
        stop()
        listeners.forEach { it.onPlayerRelease(source) }
        listeners.clear()
    }

    override fun seekTo(positionMs: Long) {
        position = if (length > 0) positionMs.coerceIn(0L, length) else positionMs.coerceAtLeast(0L)
    }

    /** Live: back to the edge (the time played so far is kept as the edge); VOD: the start. */
    override fun seekToDefaultPosition() {
        if (length > 0) position = 0L
    }

    override fun setSpeed(speed: Float) {
        this.speed = speed
    }

    var scaleMode: ScaleMode = ScaleMode.SCALE_ASPECT_FIT
        private set

    fun setScaleMode(mode: ScaleMode) {
        scaleMode = mode
    }

    override fun requestForce(): Boolean = false

    override fun isPlaying(): Boolean = playing

    override fun getCurrentPosition(): Long = position

    override fun getDuration(): Long = length
}
