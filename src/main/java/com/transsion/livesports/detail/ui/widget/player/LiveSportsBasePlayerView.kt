/*
 * A FrameLayout base for a sports player view that inflates a subclass-supplied layout, adds a
 * volume/brightness indicator overlay, and routes touch gestures to abstract hooks. attachPlayer
 * sets the shared player reference. detachPlayer or release clears it, and the volume/brightness
 * controller reads it lazily through a lambda. Changing isFullscreen requests an orientation,
 * shows or hides the system bars, lets the subclass swap layouts and then notifies the listener,
 * in that order. While isLocked is true, leaving fullscreen is refused, and seek, scroll and
 * double-tap gestures are dropped.
 */
package com.transsion.livesports.detail.ui.widget.player

import android.content.Context
import android.content.pm.ActivityInfo
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.transsion.livesports.R
import com.transsion.player.orplayer.ORPlayer
import logging.AppLogger

abstract class LiveSportsBasePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    protected var orPlayer: ORPlayer? = null

    var isFullscreen: Boolean = false
        set(value) {
            if (field == value) return
            // Only leaving fullscreen is blocked while locked; entering fullscreen still works.
            if (isLocked && !value) return
            field = value
            // The field is already updated when this check runs, so with a non-activity context
            // the flag flips but no orientation, layout or listener work happens.
            val activity = context as? AppCompatActivity ?: return
            if (value) {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                hideSystemBars(activity)
            } else {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                showSystemBars(activity)
            }
            // The subclass layout swap runs after the orientation and bar changes, and the
            // listener hears about it last.
            applyFullscreenLayout(value)
            onFullscreenStateChanged?.invoke(value)
            AppLogger.show("LiveSportsBasePlayerView", "setFullscreen=$value")
        }

    fun attachPlayer(orPlayer: ORPlayer) {
        AppLogger.show("LiveSportsBasePlayerView", "attachPlayer")
        this.orPlayer = orPlayer
    }

    fun detachPlayer() {
        AppLogger.show("LiveSportsBasePlayerView", "detachPlayer")
        orPlayer = null
    }

    /**
     * After release the view holds no player, so attachPlayer must be called again before controls
     * or gestures can reach one.
     */
    fun release() {
        AppLogger.show("LiveSportsBasePlayerView", "release")
        orPlayer?.release()
        detachPlayer()
    }

    open fun showInitialLoadingBg() {
    }

    open fun hideInitialLoadingBg() {
    }

    var onFullscreenStateChanged: ((Boolean) -> Unit)? = null

    var onPipClickListener: (() -> Unit)? = null

    protected abstract fun onDoubleTapPlayback()
    protected abstract fun onGestureEnd()
    protected abstract fun onSeekGesture(downX: Float, nowX: Float)
    protected abstract fun applyFullscreenLayout(fullscreen: Boolean)

    protected open fun onViewInflated(view: View) {}

    abstract fun getLayoutResId(): Int

    abstract fun showLoading()

    abstract fun hideLoading()

    open fun showReplay() {}

    open fun hideReplay() {}

    /**
     * Locking pins the orientation to user landscape. Unlocking always requests sensor landscape,
     * whatever isFullscreen is.
     */
    var isLocked: Boolean = false
        set(value) {
            field = value
            val activity = context as? AppCompatActivity ?: return
            activity.requestedOrientation =
                if (value) ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }

    private var gestureDetector: PlayerGestureDetector? = null
    private lateinit var volumeBrightness: VolumeBrightnessController

    /**
     * getLayoutResId and onViewInflated run inside the base constructor, before any subclass
     * property initializers, so overrides must not depend on subclass fields.
     */
    init {
        val view = LayoutInflater.from(context).inflate(getLayoutResId(), this, false)
        addView(view)
        onViewInflated(view)
        // The gesture detector is created in a posted runnable, so it does not exist until the
        // first message loop pass after construction.
        post { setupGestureDetector() }
        setupVolumeBrightnessView()
    }

    private fun setupVolumeBrightnessView() {
        val indicatorView = LayoutInflater.from(context).inflate(R.layout.ls_view_player_feedback, this, false).apply {
            visibility = GONE
        }
        addView(
            indicatorView, LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP or Gravity.CENTER_HORIZONTAL
            ).apply {
                // This is 32dp converted to pixels; at density 3.0 it gives 96 px.
                topMargin = (32 * resources.displayMetrics.density).toInt()
            })
        // The lambda lets the controller read whichever player is attached when a gesture happens;
        // at construction the player is still null.
        volumeBrightness = VolumeBrightnessController(context, indicatorView) { orPlayer }
    }

    private fun setupGestureDetector() {
        gestureDetector = PlayerGestureDetector(context, this).apply {
            setGestureListener(object : PlayerGestureDetector.GestureListener {
                override fun onSingleTap() {
                    // Single taps are forwarded even while locked, so the subclass can react to
                    // taps in the locked state.
                    this@LiveSportsBasePlayerView.onSingleTap()
                }

                override fun onSeek(downX: Float, nowX: Float) {
                    if (isLocked) return
                    onSeekGesture(downX, nowX)
                }

                override fun onLeftScroll(dx: Float, dy: Float) {
                    if (isLocked) return
                    volumeBrightness.adjustBrightness(dx, dy, height)
                }

                override fun onRightScroll(dx: Float, dy: Float) {
                    if (isLocked) return
                    volumeBrightness.adjustVolume(dx, dy, height)
                }

                override fun onScrollEnd() {
                    volumeBrightness.hideIndicator()
                    // The indicator is hidden even when locked, but the subclass end hook runs
                    // only when unlocked.
                    if (!isLocked) onGestureEnd()
                }

                override fun onDoubleTap(e: MotionEvent) {
                    if (!isLocked) onDoubleTapPlayback()
                }

                override fun onLongPress(e: MotionEvent) {}
            })
        }
    }

    private fun showSystemBars(activity: AppCompatActivity) {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView).show(
            WindowInsetsCompat.Type.systemBars()
        )
    }

    protected abstract fun onSingleTap()

    private fun hideSystemBars(activity: AppCompatActivity) {
        val controller = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        // With the bars hidden, a swipe from the edge shows them temporarily and they then hide
        // again.
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Focusable in touch mode lets requestFocus succeed during touch interaction.
        isFocusableInTouchMode = true
        requestFocus()
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This guard skips release if the view detaches before the lateinit controller was
        // assigned.
        if (::volumeBrightness.isInitialized) {
            volumeBrightness.release()
        }
    }

    companion object
}
