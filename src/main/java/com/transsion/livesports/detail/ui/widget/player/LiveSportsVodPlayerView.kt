/*
 * A video-on-demand player view that keeps a portrait control layout and a landscape one as
 * children of the same frame, showing one at a time. The portrait binding comes from the base
 * layout. The landscape binding is inflated and wired the first time fullscreen is entered, and
 * only visibility is toggled after that. Taps, swipes, buttons and the seek bars all act on the
 * player and then share one controlsVisible flag and one handler that hides the controls after 3
 * s. Callers push the playback position through syncProgress, which is ignored while the user is
 * dragging or swiping. The error and replay overlays are inflated from view stubs when first
 * needed.
 */
package com.transsion.livesports.detail.ui.widget.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.transsion.livesports.R
import com.transsion.livesports.base.widget.SecondariesSeekBar
import com.transsion.livesports.detail.ui.dialog.SpeedConfigDialog
import com.transsion.player.enum_.ScaleMode
import seekbar.SeekBarChangeListener
import binding.VodLandBinding
import binding.VodPortBinding
import imageloader.ImageLoader
import logging.AppLogger
import java.util.concurrent.TimeUnit

/**
 * 点播播放器视图，处理竖屏/全屏 VOD 控件
 */
class LiveSportsVodPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LiveSportsBasePlayerView(context, attrs, defStyleAttr) {

    /**
     * The base class inflates this layout and passes its root to onViewInflated, where the
     * portrait binding is built from it.
     */
    override fun getLayoutResId(): Int = R.layout.ls_view_vod_player

    /**
     * Null until inflation, so every portrait update goes through safe calls or returns early.
     */
    private var portBinding: VodPortBinding? = null
    /**
     * Stays null until the first switch into fullscreen; before that, landscape helpers such as
     * setLandControlsVisible return without doing anything.
     */
    private var landBinding: VodLandBinding? = null

    /**
     * Target of a swipe seek in milliseconds. hasPendingSeek marks a target that has not yet been
     * sent to the player.
     */
    private var pendingSeekMs = 0L
    private var hasPendingSeek = false

    var onReplayClicked: (() -> Unit)? = null

    /** 重试按钮回调 */
    var onRetryClicked: (() -> Unit)? = null

    /**
     * While true, syncProgress leaves the bars and labels alone so they keep showing the drag or
     * swipe target.
     */
    private var isUserSeeking = false

    /**
     * These overlays are created from stubs on first use and then reused. isReplayShown lets
     * applyFullscreenLayout move the replay overlay to whichever layout is being shown.
     */
    private var errorView: View? = null
    private var replayPortView: View? = null
    private var replayLandView: View? = null
    private var isReplayShown = false

    /**
     * Index into scaleOptions; it starts at 0 and wraps in cycleScaleMode.
     */
    private var scaleIndex = 0
    /**
     * This one handler carries both the control auto-hide and the lock-button hide.
     * removeCallbacksAndMessages(null) clears both, so re-arming one timer cancels the other.
     */
    private val hideHandler = Handler(Looper.getMainLooper())
    private var controlsVisible = true
    /**
     * Last rate picked in the speed dialog; it seeds the dialog the next time it opens.
     */
    private var playbackSpeed = 1f

    override fun onViewInflated(view: View) {
        portBinding = VodPortBinding.bind(view)
    }

    /**
     * Only the portrait listeners are bound here; the landscape ones are bound when the landscape
     * tree is first created.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bindPortClickListeners()
        bindPortSeekBar()
        scheduleAutoHide()
    }

    /**
     * Clearing the handler stops a pending hide from touching views after the view leaves the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        hideHandler.removeCallbacksAndMessages(null)
    }

    // ── Fullscreen ──────────────────────────────────────────────────────────

    override fun applyFullscreenLayout(fullscreen: Boolean) {
        // Both trees stay attached; entering fullscreen hides the portrait one and shows the
        // landscape one.
        if (fullscreen) {
            portBinding?.root?.visibility = View.GONE

            // The landscape layout is built and its listeners are bound once; later switches only
            // change its visibility.
            if (landBinding == null) {
                val landView = View.inflate(context, R.layout.ls_view_vod_player_land, null)
                addView(
                    landView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )
                landBinding = VodLandBinding.bind(landView)
                bindLandClickListeners()
                bindLandSeekBar()
            }
            landBinding?.root?.visibility = View.VISIBLE
            // Refreshes the bar and time labels at once, because they may be stale from while the
            // tree was hidden.
            updateLandProgress()

            // A replay overlay already on screen follows the layout. The landscape stub is
            // inflated on first use, and the controls are hidden while the back arrow stays
            // visible so fullscreen can still be left.
            if (isReplayShown) {
                replayPortView?.visibility = View.GONE
                if (replayLandView == null) {
                    replayLandView = landBinding?.stubReplay?.inflate()
                }
                replayLandView?.visibility = View.VISIBLE
                replayLandView?.setOnClickListener { onReplayClicked?.invoke() }
                setLandControlsVisible(false)
                landBinding?.ivBack?.visibility = View.VISIBLE
            } else {
                // Without a replay overlay, the controls start visible and the hide timer is
                // armed; it only posts while playing.
                controlsVisible = true
                setLandControlsVisible(true)
                scheduleAutoHide()
            }
        } else {
            landBinding?.root?.visibility = View.GONE
            portBinding?.root?.visibility = View.VISIBLE

            // Same handoff in reverse. The portrait scrim is hidden in addition to the control
            // bar.
            if (isReplayShown) {
                replayLandView?.visibility = View.GONE
                if (replayPortView == null) {
                    replayPortView = portBinding?.stubReplay?.inflate()
                }
                replayPortView?.visibility = View.VISIBLE
                replayPortView?.setOnClickListener { onReplayClicked?.invoke() }
                controlsVisible = false
                setPortControlsVisible(false)
                portBinding?.vControlBarScrim?.visibility = View.GONE
            } else {
                controlsVisible = true
                setPortControlsVisible(true)
            }

            // Cancels any lock-button hide or auto-hide posted in landscape before arming a fresh
            // timer.
            hideHandler.removeCallbacksAndMessages(null)
            scheduleAutoHide()
        }
    }

    // ── Seek gesture ────────────────────────────────────────────────────────

    override fun onSeekGesture(startX: Float, endX: Float) {
        // No player or a non-positive duration makes the swipe a no-op.
        val p = orPlayer ?: return
        val duration = p.duration
        if (duration <= 0) return

        // A swipe across the full view width seeks by up to 10 minutes
        val fraction = (endX - startX) / width
        // Example: width 1080 and a 540-pixel right swipe give a fraction of 0.5 and a delta of
        // 300000; from 60000 in a 200000 ms video, the 360000 target is clamped to 200000. A left
        // swipe gives a negative delta.
        val delta = (fraction * 600_000L).toLong()
        pendingSeekMs = (p.currentPosition + delta)
            .coerceIn(0L, duration)
        // Nothing is sent to the player yet. Each move overwrites the target, and onGestureEnd
        // sends only the last one.
        hasPendingSeek = true

        updateSeekPreview(pendingSeekMs, delta)

        // Keeps syncProgress from overwriting the preview progress during the swipe.
        isUserSeeking = true
    }

    /**
     * Sends the swipe target once and clears the flag, so a later gesture without a swipe does not
     * seek again.
     */
    override fun onGestureEnd() {
        if (hasPendingSeek) {
            orPlayer?.seekTo(pendingSeekMs)
            hasPendingSeek = false
        }
        hideSeekPreviews()
        isUserSeeking = false
    }

    /**
     * In fullscreen with the lock on, a tap only flashes the lock button. Otherwise it toggles the
     * controls of the active layout and arms the hide timer only when they become visible.
     */
    override fun onSingleTap() {
        if (isFullscreen) {
            if (isLocked) {
                toggleLockHint()
                return
            }
            controlsVisible = !controlsVisible
            setLandControlsVisible(controlsVisible)
            if (controlsVisible) scheduleAutoHide()
        } else {
            controlsVisible = !controlsVisible
            setPortControlsVisible(controlsVisible)
            if (controlsVisible) scheduleAutoHide()
        }
    }

    /**
     * A double tap toggles playback and always brings the controls back up.
     */
    override fun onDoubleTapPlayback() {
        togglePlayPause()
        showControlsThenAutoHide()
    }

    // ── Click listeners ─────────────────────────────────────────────────────

    private fun bindPortClickListeners() {
        // Without a portrait binding no listeners are set.
        val pb = portBinding ?: return

        pb.ivPlay.setOnClickListener {
            togglePlayPause()
            showControlsThenAutoHide()
        }

        pb.ivPip.setOnClickListener { onPipClickListener?.invoke() }

        // Both directions of the layout switch go through the base-class isFullscreen property
        // rather than calling applyFullscreenLayout directly.
        pb.ivFullscreen.setOnClickListener { isFullscreen = true }
    }

    private fun bindLandClickListeners() {
        val lb = landBinding ?: return

        lb.ivPlay.setOnClickListener {
            togglePlayPause()
            showControlsThenAutoHide()
        }

        lb.centerControls.ivCenterPause.setOnClickListener {
            togglePlayPause()
            showControlsThenAutoHide()
        }

        // Fixed 10-second jumps, clamped to the end of the video here and to 0 in the rewind
        // below.
        lb.centerControls.ivForward.setOnClickListener {
            val p = orPlayer ?: return@setOnClickListener
            p.seekTo((p.currentPosition + 10_000L).coerceAtMost(p.duration))
            showControlsThenAutoHide()
        }

        lb.centerControls.ivRewind.setOnClickListener {
            val p = orPlayer ?: return@setOnClickListener
            p.seekTo((p.currentPosition - 10_000L).coerceAtLeast(0L))
            showControlsThenAutoHide()
        }

        lb.tvSpeed.setOnClickListener {
            // The dialog needs a FragmentManager, so the click does nothing if the context is not
            // an AppCompatActivity.
            val activity = context as? AppCompatActivity ?: return@setOnClickListener
            SpeedConfigDialog()
                .setSpeed(playbackSpeed)
                .setOnSpeedSelectedListener { speed ->
                    playbackSpeed = speed
                    // The chosen rate updates the label, the stored value and the player together.
                    lb.tvSpeed.text = formatSpeed(speed)
                    orPlayer?.setSpeed(speed)
                }
                .show(activity.supportFragmentManager, "SpeedConfigDialog")
        }

        lb.tvScale.setOnClickListener { cycleScaleMode() }

        lb.btnBack.setOnClickListener { isFullscreen = false }

        lb.ivBack.setOnClickListener { isFullscreen = false }

        // Shows the label for the current scaleIndex as soon as the landscape controls exist.
        updateScaleLabel(scaleIndex)

        // Locking hides all landscape controls but shows the lock button for 3 s. The handler is
        // cleared first so an earlier auto-hide cannot fire afterwards. While locked, taps only
        // flash this button (see onSingleTap). Unlocking restores the controls and the timer.
        lb.llLock.setOnClickListener {
            val nowLocked = !isLocked
            isLocked = nowLocked
            lb.ivLock.setImageResource(
                if (nowLocked) R.drawable.ls_ic_player_lock else R.drawable.ls_ic_player_unlock
            )
            lb.tvLock.text = context.getString(
                if (nowLocked) R.string.ls_player_unlock else R.string.ls_player_lock
            )
            if (nowLocked) {
                setLandControlsVisible(false)
                lb.llLock.visibility = View.VISIBLE
                controlsVisible = false
                hideHandler.removeCallbacksAndMessages(null)
                hideHandler.postDelayed({ lb.llLock.visibility = View.GONE }, 3000L)
            } else {
                setLandControlsVisible(true)
                controlsVisible = true
                scheduleAutoHide()
            }
        }
    }

    private fun bindLandSeekBar() {
        val lb = landBinding ?: return
        // The bar runs from 0 to 100 percent of the duration.
        lb.seekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SecondariesSeekBar,
                progress: Long,
                fromUser: Boolean
            ) {
                if (!fromUser) return
                val p = orPlayer ?: return
                val duration = p.duration
                // Example: progress 25 of a 200000 ms video gives 50000 ms. This only previews;
                // the seek is sent when the touch stops.
                val position = progress * duration / 100
                lb.tvCurrentTime.text = formatTime(position)
                lb.tvSeekPreviewLand.visibility = View.VISIBLE
                lb.tvSeekPreviewLand.text =
                    "${formatTime(position)} / ${formatTime(duration)}"
            }

            override fun onStartTrackingTouch(seekBar: SecondariesSeekBar) {
                isUserSeeking = true
                // Cancels the auto-hide so the controls stay up during the drag.
                hideHandler.removeCallbacksAndMessages(null)
            }

            override fun onStopTrackingTouch(seekBar: SecondariesSeekBar) {
                val p = orPlayer ?: return
                val duration = p.duration
                // A single seek on release, then the preview is hidden and the hide timer is
                // re-armed.
                val position = seekBar.progress * duration / 100
                p.seekTo(position)
                lb.tvSeekPreviewLand.visibility = View.GONE
                isUserSeeking = false
                scheduleAutoHide()
            }
        })
    }

    private fun bindPortSeekBar() {
        val pb = portBinding ?: return
        // Mirrors the landscape bar, but the preview writes the combined position/duration label.
        pb.seekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SecondariesSeekBar,
                progress: Long,
                fromUser: Boolean
            ) {
                if (!fromUser) return
                val p = orPlayer ?: return
                val duration = p.duration
                val position = progress * duration / 100
                pb.tvProgress.text = formatProgress(position, duration)
                pb.tvSeekPreview.visibility = View.VISIBLE
                pb.tvSeekPreview.text = "${formatTime(position)} / ${formatTime(duration)}"
            }

            override fun onStartTrackingTouch(seekBar: SecondariesSeekBar) {
                isUserSeeking = true
                hideHandler.removeCallbacksAndMessages(null)
            }

            override fun onStopTrackingTouch(seekBar: SecondariesSeekBar) {
                val p = orPlayer ?: return
                val duration = p.duration
                val position = seekBar.progress * duration / 100
                p.seekTo(position)
                pb.tvSeekPreview.visibility = View.GONE
                isUserSeeking = false
                scheduleAutoHide()
            }
        })
    }

    // ── UI helpers ──────────────────────────────────────────────────────────

    private fun updateSeekPreview(targetPosition: Long, delta: Long) {
        // The swipe preview updates whichever bindings exist, so a hidden layout's bar is also
        // kept in step. Example: target 50000 of 200000 gives progress 25; a zero duration gives
        // 0.
        val duration = orPlayer?.duration ?: 0L
        val totalFormatted = formatTime(duration)
        val progress = if (duration > 0) (targetPosition * 100 / duration) else 0L

        portBinding?.let { pb ->
            pb.tvSeekPreview.visibility = View.VISIBLE
            pb.tvSeekPreview.text = "${formatTime(targetPosition)} / $totalFormatted"
            pb.seekBar.progress = progress
        }
        landBinding?.let { lb ->
            lb.tvSeekPreviewLand.visibility = View.VISIBLE
            lb.tvSeekPreviewLand.text = "${formatTime(targetPosition)} / $totalFormatted"
            lb.seekBar.progress = progress
        }
    }

    private fun hideSeekPreviews() {
        portBinding?.tvSeekPreview?.visibility = View.GONE
        landBinding?.tvSeekPreviewLand?.visibility = View.GONE
    }

    /**
     * Shows the controls of the current layout and starts the 3 s countdown.
     */
    private fun showControlsThenAutoHide() {
        controlsVisible = true
        if (isFullscreen) setLandControlsVisible(true) else setPortControlsVisible(true)
        scheduleAutoHide()
    }

    /**
     * Always cancels every pending callback first, then posts a hide only while the player reports
     * playing. Paused or without a player, the controls stay up.
     */
    private fun scheduleAutoHide() {
        hideHandler.removeCallbacksAndMessages(null)
        val p = orPlayer ?: return
        if (p.isPlaying) {
            hideHandler.postDelayed({
                controlsVisible = false
                if (isFullscreen) setLandControlsVisible(false) else setPortControlsVisible(false)
            }, 3000L)
        }
    }

    private fun formatSpeed(speed: Float): String {
        // Whole rates drop the decimal: 2.0 becomes "2x", while 1.5 stays "1.5x".
        return if (speed == speed.toInt().toFloat()) "${speed.toInt()}x" else "${speed}x"
    }

    private fun updateLandProgress() {
        val p = orPlayer ?: return
        // Clamping to at least 1 keeps a zero duration from dividing by zero.
        val duration = p.duration.coerceAtLeast(1L)
        val position = p.currentPosition
        val lb = landBinding ?: return
        lb.seekBar.progress = position * 100 / duration
        lb.tvCurrentTime.text = formatTime(position)
        lb.tvDuration.text = formatTime(duration)
    }

    /**
     * Flips the lock button's visibility; when showing it, a hide is posted 3 s later.
     */
    private fun toggleLockHint() {
        val lb = landBinding ?: return
        val showing = lb.llLock.visibility == View.VISIBLE
        lb.llLock.visibility = if (showing) View.GONE else View.VISIBLE
        if (!showing) hideHandler.postDelayed({ lb.llLock.visibility = View.GONE }, 3000L)
    }

    /**
     * Pausing cancels the hide and leaves the controls up. Playing shows them and arms the timer.
     * The bar is then synced to the current position.
     */
    private fun togglePlayPause() {
        val p = orPlayer ?: return
        if (p.isPlaying) {
            p.pause()
            updatePlayState(false)
            hideHandler.removeCallbacksAndMessages(null)
            controlsVisible = true
            if (isFullscreen) setLandControlsVisible(true) else setPortControlsVisible(true)
        } else {
            p.play()
            updatePlayState(true)
            showControlsThenAutoHide()
        }
        val pos = orPlayer?.currentPosition ?: 0L
        syncProgress(pos)
    }

    /**
     * The lock button is included, so hiding the controls also hides it.
     */
    private fun setLandControlsVisible(visible: Boolean) {
        val lb = landBinding ?: return
        val vis = if (visible) View.VISIBLE else View.GONE
        lb.vTopScrim.visibility = vis
        lb.vControlBarScrimLand.visibility = vis
        lb.ivBack.visibility = vis
        lb.bottomControlBar.visibility = vis
        lb.centerControls.root.visibility = vis
        lb.llLock.visibility = vis
    }

    /**
     * The portrait layout toggles only its scrim and bottom bar.
     */
    private fun setPortControlsVisible(visible: Boolean) {
        val pb = portBinding ?: return
        val vis = if (visible) View.VISIBLE else View.GONE
        pb.vControlBarScrim.visibility = vis
        pb.bottomControlBar.visibility = vis
    }

    private fun cycleScaleMode() {
        // Wraps around, for example index 2 with three options gives (2 + 1) % 3 = 0.
        scaleIndex = (scaleIndex + 1) % scaleOptions.size
        updateScaleLabel(scaleIndex)
        applyScaleMode(scaleIndex)
    }

    private fun updateScaleLabel(index: Int) {
        landBinding?.let { lb ->
            val cfg = scaleOptions.getOrNull(index) ?: return
            lb.tvScale.text = context.getString(cfg.labelRes)
            lb.tvScale.setCompoundDrawablesWithIntrinsicBounds(cfg.iconRes, 0, 0, 0)
        }
    }

    /**
     * Picks the ScaleMode constant at the same position as scaleOptions, in declaration order, and
     * calls setScaleMode on the player's runtime class by reflection. An index past the constants
     * is skipped, and reflection errors are only logged.
     */
    private fun applyScaleMode(index: Int) {
        val player = orPlayer ?: return
        try {
            val values = ScaleMode::class.java.enumConstants ?: return
            if (index < values.size) {
                val method = player::class.java.getMethod("setScaleMode", ScaleMode::class.java)
                method.invoke(player, values[index])
            }
        } catch (e: Exception) {
            AppLogger.log("LiveSportsVodPlayerView", "applyScaleMode failed: ${e.message}")
        }
    }

    /**
     * String and drawable resources for one scale option.
     */
    private data class ScaleConfig(val labelRes: Int, val iconRes: Int)

    /**
     * External position feed, skipped while seeking and when no portrait binding exists. Example:
     * 50000 of 200000 sets both bars to 25 and the portrait label to "00:50/03:20".
     */
    fun syncProgress(positionMs: Long) {
        if (isUserSeeking) return
        val p = orPlayer ?: return
        val pb = portBinding ?: return
        val duration = p.duration.coerceAtLeast(1L)
        val progress = positionMs * 100 / duration

        pb.seekBar.progress = progress
        pb.tvProgress.text = formatProgress(positionMs, duration)

        landBinding?.let { lb ->
            lb.seekBar.progress = progress
            lb.tvCurrentTime.text = formatTime(positionMs)
            lb.tvDuration.text = formatTime(duration)
        }
    }

    /**
     * Sets the small play icon in both layouts and the large center icon in landscape; layouts not
     * yet inflated are skipped.
     */
    fun updatePlayState(playing: Boolean) {
        val playIcon = if (playing) R.drawable.ls_ic_player_pause else R.drawable.ls_ic_player_play
        val centerIcon = if (playing) R.drawable.ls_ic_player_center_pause else R.drawable.ls_ic_player_center_play

        portBinding?.ivPlay?.setImageResource(playIcon)
        landBinding?.ivPlay?.setImageResource(playIcon)
        landBinding?.centerControls?.ivCenterPause?.setImageResource(centerIcon)
    }

    private fun formatProgress(position: Long, duration: Long): String {
        return "${formatTime(position)}/${formatTime(duration)}"
    }

    /**
     * Whole seconds only. 3725000 ms gives "1:02:05", and 65000 ms gives "01:05".
     */
    private fun formatTime(ms: Long): String {
        val totalSeconds = ms / 1000
        val hours = TimeUnit.SECONDS.toHours(totalSeconds)
        val minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) % 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format("%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format("%02d:%02d", minutes, seconds)
        }
    }

    // ── Initial cover ─────────────────────────────────────────────────────

    fun setLoadingCoverUrl(url: String, thumbnail: String) {
        // Loads the cover into the portrait layout only, with a dark color placeholder and the
        // thumbnail shown while the full image loads.
        val pb = portBinding ?: return
        ImageLoader.with(pb.ivCover.context)
            .load(url)
            .placeholder(R.color.ls_gray_dark_00)
            .thumbnail(thumbnail)
            .into(pb.ivCover)
    }

    override fun showInitialLoadingBg() {
        portBinding?.ivCover?.visibility = View.VISIBLE
    }

    override fun hideInitialLoadingBg() {
        portBinding?.ivCover?.visibility = View.GONE
    }

    // ── Loading / Error / Replay ────────────────────────────────────────────

    override fun showLoading() {
        // In landscape, the center pause button is swapped for the spinner so the two never show
        // together; hideLoading reverses this.
        portBinding?.pbLoading?.visibility = View.VISIBLE
        landBinding?.centerControls?.let { cb ->
            cb.ivCenterPause.visibility = View.GONE
            cb.pbLoadingCenter.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        portBinding?.pbLoading?.visibility = View.GONE
        landBinding?.centerControls?.let { cb ->
            cb.pbLoadingCenter.visibility = View.GONE
            cb.ivCenterPause.visibility = View.VISIBLE
        }
    }

    /**
     * The stub is inflated and the retry listener attached only once; later calls just show the
     * view.
     */
    fun showError() {
        if (errorView == null) {
            errorView = portBinding?.stubError?.inflate()
            errorView?.findViewById<View>(R.id.btnRetry)?.setOnClickListener {
                onRetryClicked?.invoke()
            }
        }
        errorView?.visibility = View.VISIBLE
    }

    fun hideError() {
        errorView?.visibility = View.GONE
    }

    /**
     * Sets the flag that later layout switches read, and creates both overlays where the bindings
     * exist. Only the overlay for the current layout is made visible.
     */
    override fun showReplay() {
        isReplayShown = true
        if (replayPortView == null) {
            replayPortView = portBinding?.stubReplay?.inflate()
        }
        replayPortView?.visibility = if (!isFullscreen) View.VISIBLE else View.GONE
        replayPortView?.setOnClickListener { onReplayClicked?.invoke() }

        if (replayLandView == null) {
            replayLandView = landBinding?.stubReplay?.inflate()
        }
        replayLandView?.visibility = if (isFullscreen) View.VISIBLE else View.GONE
        replayLandView?.setOnClickListener { onReplayClicked?.invoke() }

        if (isFullscreen) {
            setLandControlsVisible(false)
            landBinding?.ivBack?.visibility = View.VISIBLE
        } else {
            controlsVisible = false
            setPortControlsVisible(false)
            portBinding?.vControlBarScrim?.visibility = View.GONE
        }
    }

    /**
     * Controls come back with a hide timer only if the player is playing; otherwise they stay
     * hidden.
     */
    override fun hideReplay() {
        isReplayShown = false
        replayPortView?.visibility = View.GONE
        replayLandView?.visibility = View.GONE
        if (orPlayer?.isPlaying == true) {
            controlsVisible = true
            if (isFullscreen) setLandControlsVisible(true) else setPortControlsVisible(true)
            scheduleAutoHide()
        }
    }

    companion object {
        /**
         * The order matters: applyScaleMode matches each index to the ScaleMode constant at the
         * same position.
         */
        private val scaleOptions = listOf(
            ScaleConfig(R.string.ls_scale_fit, R.drawable.ls_ic_player_scale_fit),
            ScaleConfig(R.string.ls_scale_crop, R.drawable.ls_ic_player_scale_fill),
            ScaleConfig(R.string.ls_scale_stretch, R.drawable.ls_ic_player_scale_stretch),
        )
    }
}
