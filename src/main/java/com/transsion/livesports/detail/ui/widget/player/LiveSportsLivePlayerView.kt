/*
 * A live-stream player UI with a portrait control layout bound at inflation and a landscape layout
 * inflated on the first entry into fullscreen. One main-thread Handler carries both the 3000 ms
 * auto-hide of the controls and the 3000 ms hide of the lock button. Most actions clear all of its
 * pending messages before posting, so only the latest timer survives. controlsVisible tracks
 * whichever layout is showing. Taps toggle it, while playback and button actions force it true and
 * reschedule the hide, which is posted only while the player reports playing. Loading, error and
 * cover-image state live on the portrait layout, and the loading state is mirrored into the
 * landscape one.
 */
package com.transsion.livesports.detail.ui.widget.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import com.transsion.livesports.R
import databinding.LiveLandBinding
import databinding.LivePortBinding
import imageloader.ImageLoader

class LiveSportsLivePlayerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LiveSportsBasePlayerView(context, attrs, defStyleAttr) {

    override fun getLayoutResId(): Int = R.layout.ls_view_live_player

    private var portBinding: LivePortBinding? = null
    private var landBinding: LiveLandBinding? = null
    /**
     * This tracks only the lock button shown while locked, separately from controlsVisible.
     */
    private var lockIconVisible = false
    var onErrorRetryClicked: (() -> Unit)? = null
    private var errorView: View? = null

    private val handler = Handler(Looper.getMainLooper())
    private var controlsVisible = true

    /**
     * This is called from the base constructor, before this class's own property initializers run.
     */
    override fun onViewInflated(view: View) {
        portBinding = LivePortBinding.bind(view)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Listeners are bound on every attach rather than at inflation, so each re-attach sets
        // them again.
        bindPortClickListeners()
        scheduleControlsHide()
    }

    private fun bindPortClickListeners() {
        val b = portBinding ?: return
        b.ivPlay.setOnClickListener {
            togglePlayback()
            showControlsAndScheduleHide()
        }
        b.ivReplay.setOnClickListener {
            // Replay seeks to the player's default position without changing the play state.
            orPlayer?.seekToDefaultPosition()
            showControlsAndScheduleHide()
        }
        b.ivPip.setOnClickListener {
            onPipClickListener?.invoke()
            showControlsAndScheduleHide()
        }
        b.ivFullscreen.setOnClickListener {
            // The portrait layout only enters fullscreen; leaving it goes through the landscape
            // back and close buttons.
            isFullscreen = true
        }
    }

    /**
     * Flips the lock button while locked. Showing it clears all pending timers and hides it again
     * after 3000 ms; hiding it leaves any pending runnable, which only sets GONE again.
     */
    private fun toggleLock() {
        val b = landBinding ?: return
        lockIconVisible = !lockIconVisible
        b.llLock.visibility = if (lockIconVisible) View.VISIBLE else View.GONE
        if (lockIconVisible) {
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed({
                lockIconVisible = false
                b.llLock.visibility = View.GONE
            }, 3000)
        }
    }

    /**
     * In fullscreen with the lock on, taps only toggle the lock button. Otherwise they flip
     * controlsVisible on the current layout and restart the hide timer when the controls appear.
     */
    override fun onSingleTap() {
        if (isFullscreen) {
            if (isLocked) {
                toggleLock()
                return
            }
            controlsVisible = !controlsVisible
            setLandControlsVisible(controlsVisible)
            if (controlsVisible) scheduleControlsHide()
        } else {
            controlsVisible = !controlsVisible
            setPortControlsVisible(controlsVisible)
            if (controlsVisible) scheduleControlsHide()
        }
    }

    override fun onDoubleTapPlayback() {
        togglePlayback()
        // After a pause, scheduleControlsHide posts nothing because the player is no longer
        // playing, so the controls stay up.
        showControlsAndScheduleHide()
    }

    override fun onSeekGesture(downX: Float, nowX: Float) {}

    override fun onGestureEnd() {}

    private fun togglePlayback() {
        val player = orPlayer ?: return
        if (player.isPlaying()) {
            player.pause()
            setPlayPauseIcon(false)
            // Pausing cancels any pending hide and forces the controls visible, so they stay on
            // screen while paused.
            handler.removeCallbacksAndMessages(null)
            controlsVisible = true
            if (isFullscreen) {
                setLandControlsVisible(true)
            } else {
                setPortControlsVisible(true)
            }
        } else {
            player.play()
            setPlayPauseIcon(true)
            showControlsAndScheduleHide()
        }
    }

    private fun showControlsAndScheduleHide() {
        controlsVisible = true
        if (isFullscreen) {
            setLandControlsVisible(true)
        } else {
            setPortControlsVisible(true)
        }
        scheduleControlsHide()
    }

    private fun setPortControlsVisible(visible: Boolean) {
        val b = portBinding ?: return
        b.vControlBarScrim.visibility = if (visible) View.VISIBLE else View.GONE
        b.bottomControlBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun setLandControlsVisible(visible: Boolean) {
        val b = landBinding ?: return
        b.vTopScrim.visibility = if (visible) View.VISIBLE else View.GONE
        b.vControlBarScrim.visibility = if (visible) View.VISIBLE else View.GONE
        b.ivBack.visibility = if (visible) View.VISIBLE else View.GONE
        b.bottomControlBar.visibility = if (visible) View.VISIBLE else View.GONE
        // The lock button belongs to the landscape control set, so it shows and hides with the
        // other controls.
        b.llLock.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * This clears every pending runnable, including the lock-button hide. With no player, or a
     * paused one, nothing is posted and the controls stay shown until tapped.
     */
    private fun scheduleControlsHide() {
        handler.removeCallbacksAndMessages(null)
        val player = orPlayer
        if (player?.isPlaying() == true) {
            handler.postDelayed({
                controlsVisible = false
                if (isFullscreen) {
                    setLandControlsVisible(false)
                } else {
                    setPortControlsVisible(false)
                }
            }, 3000)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pending runnables are dropped so none of them touch the bindings after detach.
        handler.removeCallbacksAndMessages(null)
    }

    override fun showLoading() {
        portBinding?.llLoading?.visibility = View.VISIBLE
        // landBinding is null until the first fullscreen entry, so a loading state set before then
        // is not carried into the landscape layout when it is inflated.
        landBinding?.vLoading?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        portBinding?.llLoading?.visibility = View.GONE
        landBinding?.vLoading?.visibility = View.GONE
    }

    override fun showInitialLoadingBg() {
        portBinding?.ivLoadingBg?.visibility = View.VISIBLE
    }

    override fun hideInitialLoadingBg() {
        portBinding?.ivLoadingBg?.visibility = View.GONE
    }

    /**
     * Loads url into the portrait cover image with a gray placeholder and passes thumbnail to the
     * loader. It does nothing while the portrait binding is null.
     */
    fun setLoadingCoverUrl(url: String, thumbnail: String) {
        val imageView = portBinding?.ivLoadingBg ?: return
        ImageLoader.with(imageView.context)
            .load(url)
            .placeholder(R.color.ls_gray_dark_00)
            .thumbnail(thumbnail)
            .into(imageView)
    }

    fun showError() {
        // The stub is inflated once and later calls only change visibility. If portBinding is
        // null, errorView stays null and the next call tries again.
        if (errorView == null) {
            errorView = portBinding?.vsError?.inflate()
            errorView?.findViewById<View>(R.id.btnRetry)?.setOnClickListener {
                onErrorRetryClicked?.invoke()
            }
        }
        errorView?.visibility = View.VISIBLE
    }

    fun hideError() {
        errorView?.visibility = View.GONE
    }

    /**
     * This only syncs the icon with an external play state; the controls and their hide timer are
     * left alone.
     */
    fun updatePlayState(playing: Boolean) {
        setPlayPauseIcon(playing)
    }

    private fun setPlayPauseIcon(isPlaying: Boolean) {
        val resId = if (isPlaying) R.drawable.ls_ic_player_pause else R.drawable.ls_ic_player_play
        portBinding?.ivPlay?.setImageResource(resId)
        landBinding?.ivPlay?.setImageResource(resId)
    }

    override fun applyFullscreenLayout(fullscreen: Boolean) {
        if (fullscreen) {
            portBinding?.root?.visibility = View.GONE
            // The landscape layout is inflated, added above the portrait one and wired to its
            // listeners once; later entries only toggle visibility.
            if (landBinding == null) {
                val landView = inflate(context, R.layout.ls_view_live_player_land, null)
                addView(landView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                landBinding = LiveLandBinding.bind(landView)
                bindLandClickListeners()
            }
            landBinding?.root?.visibility = View.VISIBLE
            controlsVisible = true
            setLandControlsVisible(true)
            scheduleControlsHide()
        } else {
            landBinding?.root?.visibility = View.GONE
            portBinding?.root?.visibility = View.VISIBLE
            controlsVisible = true
            setPortControlsVisible(true)
            handler.removeCallbacksAndMessages(null)
            scheduleControlsHide()
        }
    }

    private fun bindLandClickListeners() {
        val b = landBinding ?: return
        b.ivBack.setOnClickListener {
            isFullscreen = false
        }
        b.ivPlay.setOnClickListener {
            togglePlayback()
            showControlsAndScheduleHide()
        }
        b.ivReplay.setOnClickListener {
            orPlayer?.seekToDefaultPosition()
            showControlsAndScheduleHide()
        }
        b.ivClose.setOnClickListener {
            isFullscreen = false
        }
        b.llLock.setOnClickListener {
            // The isLocked setter also requests an orientation. The icon shows the current lock
            // state and the label shows the action a tap will take.
            isLocked = !isLocked
            b.ivLock.setImageResource(if (isLocked) R.drawable.ls_ic_player_lock else R.drawable.ls_ic_player_unlock)
            b.tvLock.text = context.getString(if (isLocked) R.string.ls_player_unlock else R.string.ls_player_lock)
            // Locking hides all landscape controls except the lock button, which hides after 3000
            // ms. lockIconVisible is not set to true here, so a tap before the timer fires sets it
            // true and restarts the timer instead of hiding the button. Unlocking restores the
            // controls and restarts the auto-hide.
            if (isLocked) {
                setLandControlsVisible(false)
                b.llLock.visibility = View.VISIBLE
                controlsVisible = false
                handler.removeCallbacksAndMessages(null)
                handler.postDelayed({
                    lockIconVisible = false
                    b.llLock.visibility = View.GONE
                }, 3000)
            } else {
                setLandControlsVisible(true)
                controlsVisible = true
                scheduleControlsHide()
            }
        }
    }

    companion object
}
