/*
 * Owns one ORPlayer that is wired to both a live and a VOD player view, and passes player
 * callbacks on to those views, a playback tracker and the picture-in-picture manager obtained from
 * LiveSportsServiceManager. setup must run before the playback calls, because until then player is
 * null and most public methods return early. setMediaSource or playUrl loads content, and
 * applyContent binds the premium preview state. A one-second main-thread tick and onProgress both
 * feed applyPreviewProgress, which seeks, pauses and notifies when the preview runs out. destroy
 * either releases everything or, when the player sits in PiP or a float window, only drops views
 * and callbacks so that the player keeps running.
 */
package com.transsion.livesports.detail.ui.widget.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import api.AppStateListener
import com.transsion.livesports.detail.bean.enums.LiveSportsPipActionType
import com.transsion.player.orplayer.ORPlayer
import com.transsion.player.orplayer.ORPlayerListener
import com.transsion.player.orplayer.PlayError
import com.transsion.player.ui.ORPlayerView
import logging.AppLogger as Logger
import media.MediaSource
import model.PipPlayerInfo
import pip.PipManager
import playerconfig.PlayerRenderConfig
import playerfactory.PlayerFactory
import preview.PremiumPreviewTracker
import preview.PreviewClock
import preview.PreviewSeekPolicy
import service.LiveSportsServiceManager
import track.DashVideoTracksGroup
import track.Tracks
import tracker.PlaybackTracker

/**
 * Drives playback, fullscreen, picture-in-picture and the premium preview on the match detail page.
 */
class LiveSportsPlayerController(
    context: Context
) : ORPlayerListener {
    companion object {
        private const val TAG = "LiveSportsPlayerCtrl"
    }

    /**
     * The single player instance. It is set by setup and cleared by onPlayerRelease or destroy, so
     * every use of it is null-checked.
     */
    private var player: ORPlayer? = null
    private var livePlayerView: LiveSportsLivePlayerView? = null
    private var vodPlayerView: LiveSportsVodPlayerView? = null
    /**
     * Written by pause and read by resume. savedPosition stays 0 if pause never ran.
     */
    private var savedPosition: Long = 0L
    /**
     * True once prepare has been called since the last stop or destroy, so startPlayback prepares
     * at most once per load.
     */
    private var prepared = false
    private var wasPlaying = false
    /**
     * The last source passed to setMediaSource. Both retry buttons reload it, and they do nothing
     * while it is null.
     */
    private var savedMediaSource: MediaSource? = null
    /**
     * Set by applyContent or applyPreviewProgress. While it is true, startPlayback and enterPip
     * refuse to act and onPlayStarted is not fired.
     */
    private var isPreviewExpired: Boolean = false
    private var premiumPreviewMode: Boolean = false
    private var isLiveTimeline: Boolean = false

    private val playerView = ORPlayerView(context)
    private var matchId: String = ""
    private var pipSource: String = "detail"
    /**
     * Id under which the current tracking session is reported. It stays empty until the first
     * setMediaSource, and that is how setMediaSource knows whether an earlier session must be
     * finished.
     */
    private var trackingContentId: String = ""
    private var contentId: String = ""
    private var resourceType: String = ""
    /**
     * Holds the tracker code from mapFormatToCode, not the raw format string.
     */
    private var mediaFormat: String = ""
    private var ops: String = ""
    private val premiumPreviewTimer = PremiumPreviewTracker(PreviewClock, { _, _ -> })
    /**
     * currentContentId, isLiveTimeline, premiumPreviewMode and previewOffset hold the last
     * arguments accepted by applyContent. The next call compares against them, and
     * unlockPremiumAndPlay reuses them.
     */
    private var currentContentId: String = ""
    private val premiumPreviewPolicy = PreviewSeekPolicy()
    /**
     * Main-looper handler that runs premiumPreviewTick. Callers remove pending ticks before they
     * post a new one.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    var onPlayStarted: (() -> Unit)? = null
    var onBackInterceptor: (() -> Boolean)? = null
    var onEnterFullscreen: (() -> Unit)? = null
    var onExitFullscreen: (() -> Unit)? = null
    /**
     * Receives (expired, remaining milliseconds) from applyContent, and (true, 0) from
     * applyPreviewProgress.
     */
    var onPremiumStateChanged: ((Boolean, Long) -> Unit)? = null

    private val appStateListener = object : AppStateListener {
        override fun onAppForeground() {
            Logger.debug(TAG, "onAppForeground")
        }

        // When the app goes to the background, reports progress for the current tracking id with
        // the flag set to true. Nothing is reported before any source has been set.
        override fun onAppBackground() {
            Logger.debug(TAG, "onAppBackground")
            if (trackingContentId.isNotEmpty()) {
                playbackTracker.reportSessionProgress(trackingContentId, getMatchId(), true)
            }
        }
    }

    private var previewOffset: Long = 0L

    private val playbackTracker = PlaybackTracker()

    /**
     * Re-posts itself every 1000 ms while premium mode is on, a player exists and it is playing.
     * The chain stops as soon as any of these fails or the preview expires, and onIsPlayingChanged
     * or applyContent starts it again.
     */
    private val premiumPreviewTick: Runnable = Runnable {
        if (!premiumPreviewMode) return@Runnable
        val currentPlayer = player ?: return@Runnable
        if (!currentPlayer.isPlaying) return@Runnable
        val currentPositionMs = getCurrentPosition()
        applyPreviewProgress(premiumPreviewTimer.onProgress(currentPositionMs), currentPositionMs)
        if (!isPreviewExpired) {
            mainHandler.postDelayed(premiumPreviewTick, 1000L)
        }
    }

    /**
     * Starts disabled. handleFullscreenChange enables it only while a view is fullscreen, so
     * outside fullscreen the back press goes to the activity as usual.
     */
    private val backCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            handleBackPressed()
        }
    }

    init {
        // Binds the page with the PiP manager during construction, before any setMatchId call, so
        // the id passed here is the field's initial value.
        openMatchDetail()
    }

    /**
     * Creates the player, picks surface or texture output from PlayerRenderConfig, attaches the
     * player to both views and wires their callbacks. If the live view's context is not an
     * AppCompatActivity, it returns after that wiring. In that case the back callback, the
     * app-state listener, the tracking session start and closePip are all skipped.
     */
    fun setup(
        livePlayerView: LiveSportsLivePlayerView,
        vodPlayerView: LiveSportsVodPlayerView,
        lifecycleOwner: LifecycleOwner
    ) {
        this.livePlayerView = livePlayerView
        this.vodPlayerView = vodPlayerView
        val orPlayer = PlayerFactory.createPlayer()
        orPlayer.addPlayerListener(this)
        if (PlayerRenderConfig.useSurfaceView()) {
            orPlayer.setSurfaceView(playerView.surface)
        } else {
            orPlayer.setTextureView(playerView.textureView)
        }
        player = orPlayer

        livePlayerView.attachPlayer(orPlayer)
        vodPlayerView.attachPlayer(orPlayer)

        livePlayerView.onFullscreenStateChanged = { isFullscreen ->
            handleFullscreenChange(isFullscreen)
        }
        vodPlayerView.onFullscreenStateChanged = { isFullscreen ->
            handleFullscreenChange(isFullscreen)
        }

        vodPlayerView.onReplayClicked = { handleReplayClicked(vodPlayerView) }
        vodPlayerView.onRetryClicked = { handleRetryClicked() }
        livePlayerView.onErrorRetryClicked = { handleErrorRetryClicked() }

        val activity = livePlayerView.context as? AppCompatActivity ?: return
        activity.onBackPressedDispatcher.addCallback(lifecycleOwner, backCallback)

        LiveSportsServiceManager.getService()?.getAppStateMonitor()?.addListener(appStateListener)

        playbackTracker.startSession()
        (LiveSportsServiceManager.getService()?.getPipApi() as? PipManager)?.closePip()

        Logger.debug(TAG, "setup, orPlayer=$orPlayer")
    }

    /**
     * Either view can report the change. Both route here, so the back callback always follows the
     * latest reported state.
     */
    private fun handleFullscreenChange(isFullscreen: Boolean) {
        if (isFullscreen) {
            onEnterFullscreen?.invoke()
        } else {
            onExitFullscreen?.invoke()
        }
        backCallback.isEnabled = isFullscreen
    }

    /**
     * Hides the replay overlay, seeks to 0 and plays. startPlayback still does nothing if the
     * preview has expired.
     */
    private fun handleReplayClicked(vodPlayerView: LiveSportsVodPlayerView?) {
        vodPlayerView?.hideReplay()
        seekTo(0)
        startPlayback()
    }

    /**
     * Reloading through setMediaSource also restarts the tracking session and re-prepares, after
     * which onPrepare resumes playback.
     */
    private fun handleRetryClicked() {
        savedMediaSource?.let { setMediaSource(it) }
    }

    private fun handleErrorRetryClicked() {
        savedMediaSource?.let { setMediaSource(it) }
    }

    fun enterPipIcon() {
        enterPip(LiveSportsPipActionType.ICON)
    }

    /**
     * Returns false when the preview has expired, or when a non-ICON request arrives while paused.
     * It also returns false when the PiP manager, a FragmentActivity context or the player is
     * missing. Otherwise it returns the manager's own result.
     */
    fun enterPip(actionType: LiveSportsPipActionType): Boolean {
        if (isPreviewExpired) {
            Logger.info(TAG, "premium preview expired, skip float window", true)
            return false
        }
        // Only the ICON action may enter the floating window from a paused state. Other action
        // types require active playback.
        if (actionType != LiveSportsPipActionType.ICON) {
            val isPlaying = player?.isPlaying == true
            if (!isPlaying) {
                Logger.info(
                    TAG,
                    "livesport \u89c6\u9891\u6682\u505c\uff0c\u65e0\u9700\u89e6\u53d1\u753b\u4e2d\u753b",
                    true
                )
                return false
            }
        }
        val pipManager = LiveSportsServiceManager.getService()?.getPipApi() as? PipManager
            ?: return false
        val activity = (playerView.context as? FragmentActivity) ?: return false
        val playerConfig = buildPlayerConfig() ?: return false
        return pipManager.enterPip(activity, playerConfig, actionType)
    }

    /**
     * If the activity has just entered PiP but the preview has expired, forces a refresh without
     * showing the player and closes PiP again. Otherwise it forwards the change with the current
     * player info, and skips that step when there is no player.
     */
    fun onPictureInPictureModeChanged(isInPictureInPicture: Boolean, activity: FragmentActivity) {
        val pipManager = LiveSportsServiceManager.getService()?.getPipApi() as? PipManager ?: return
        if (isInPictureInPicture && isPreviewExpired) {
            refreshPlayer(false, true)
            pipManager.closePip()
            Logger.info(TAG, "premium preview expired, stop entered pip", true)
            return
        }
        val playerConfig = buildPlayerConfig() ?: return
        pipManager.onPictureInPictureModeChanged(isInPictureInPicture, activity, playerConfig)
    }

    /**
     * Does nothing when the context is not a FragmentActivity, when there is no PiP manager, or
     * when the activity is finishing or destroyed.
     */
    fun openMatchDetail() {
        val context = playerView.context
        val activity = context as? FragmentActivity ?: return
        val pipManager = LiveSportsServiceManager.getService()?.getPipApi() as? PipManager ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        pipManager.bindPage(
            activity,
            matchId,
            "/sport/match_detail",
            ""
        )
    }

    /**
     * Returns true when the back event is consumed. The interceptor is asked first, then any
     * fullscreen view. A locked fullscreen view still consumes back but stays fullscreen.
     */
    fun handleBackPressed(): Boolean {
        if (onBackInterceptor?.invoke() == true) {
            return true
        }
        if (livePlayerView?.isFullscreen == true || vodPlayerView?.isFullscreen == true) {
            if (livePlayerView?.isLocked != true && vodPlayerView?.isLocked != true) {
                exitFullscreen()
            }
            return true
        }
        return false
    }

    /**
     * Reports the code and message to the tracker, then replaces loading with the error UI.
     * showErrors only touches views that are currently visible.
     */
    override fun onPlayError(errorInfo: PlayError, source: MediaSource?) {
        Logger.warn(TAG, "onPlayError, code=${errorInfo.errorCode}, msg=${errorInfo.errorMessage}")
        playbackTracker.onError(
            errorInfo.errorCode.toString(),
            errorInfo.errorMessage.orEmpty()
        )
        hideLoadingViews()
        showErrors()
    }

    /**
     * The pending tick is cleared before the tracker sees the change, and applyPreviewProgress may
     * mark the preview expired at this point. Because the checks below read isPreviewExpired
     * afterwards, an expiry found here stops both the new tick and onPlayStarted.
     */
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Logger.debug(TAG, "onIsPlayingChanged, isPlaying=$isPlaying")
        updatePlayStateViews(isPlaying)
        val result = premiumPreviewTimer.onPlayingChanged(isPlaying)
        mainHandler.removeCallbacks(premiumPreviewTick)
        applyPreviewProgress(result, getCurrentPosition())
        if (isPlaying && premiumPreviewMode && !isPreviewExpired) {
            mainHandler.post(premiumPreviewTick)
        }
        if (isPlaying && !isPreviewExpired) {
            onPlayStarted?.invoke()
        }
    }

    override fun onSetDataSource() {
        Logger.debug(TAG, "onSetDataSource")
        playbackTracker.onSetDataSource()
    }

    override fun onTracksAudioBitrateChange(audioBitrate: Int) {
        Logger.debug(TAG, "onTracksAudioBitrateChange, bitrate=$audioBitrate")
    }

    override fun onTracksVideoBitrateChange(videoBitrate: Int) {
        Logger.debug(TAG, "onTracksVideoBitrateChange, bitrate=$videoBitrate")
    }

    override fun onLoadingEnd(source: MediaSource?) {
        Logger.debug(TAG, "onLoadingEnd")
        playbackTracker.onLoadingEnd()
        hideLoadingViews()
    }

    /**
     * When the player reports release, resets the preview state and the two playback callbacks and
     * drops the reference. Later calls then return early.
     */
    override fun onPlayerRelease(source: MediaSource?) {
        Logger.debug(TAG, "onPlayerRelease")
        premiumPreviewTimer.reset()
        mainHandler.removeCallbacks(premiumPreviewTick)
        onPremiumStateChanged = null
        onPlayStarted = null
        player = null
    }

    override fun onLoadingProgress(progress: Int, netSpeed: Float, source: MediaSource?) {
    }

    /**
     * Records duration and the first frame, clears every loading and error overlay, then asks the
     * PiP manager to show the player. refreshPlayer suppresses that first show if the preview has
     * expired.
     */
    override fun onRenderFirstFrame() {
        Logger.debug(TAG, "onRenderFirstFrame")
        playbackTracker.onRenderFirstFrame()
        playbackTracker.setDuration(getDuration())
        playbackTracker.reportFirstFrame()
        hideInitialLoading()
        hideLoadingViews()
        hideErrors()
        refreshPlayer(true)
    }

    /**
     * Starts playback as soon as the player is prepared, so a fresh setMediaSource plays on its
     * own unless the preview has expired.
     */
    override fun onPrepare(source: MediaSource?) {
        Logger.debug(TAG, "onPrepare")
        startPlayback()
    }

    override fun onTracksChange(tracks: Tracks) {
        Logger.debug(TAG, "onTracksChange")
    }

    override fun onLoadingBegin(source: MediaSource?) {
        Logger.debug(TAG, "onLoadingBegin")
        playbackTracker.onLoadingBegin()
        showLoadingViews()
    }

    override fun initPlayer() {
        Logger.debug(TAG, "initPlayer")
    }

    override fun setOnSeekCompleteListener() {
        Logger.debug(TAG, "setOnSeekCompleteListener")
    }

    override fun onVideoStart(source: MediaSource?) {
        Logger.debug(TAG, "onVideoStart")
        playbackTracker.onStart()
        updatePlayStateViews(true)
        refreshPlayer(true)
    }

    override fun canNonSubscriberPlay(
        canPlay: Boolean,
        specs: Int,
        index: Int,
        dashVideoTracksGroup: DashVideoTracksGroup
    ) {
        Logger.debug(TAG, "canNonSubscriberPlay, canPlay=$canPlay, resolution=$specs, index=$index")
    }

    override fun onLoopingStart() {
        Logger.debug(TAG, "onLoopingStart")
    }

    /**
     * Only the VOD view offers replay. The live view gets no completion UI here.
     */
    override fun onCompletion(source: MediaSource?) {
        Logger.debug(TAG, "onCompletion")
        playbackTracker.onCompletion()
        vodPlayerView?.showReplay()
    }

    override fun onPlayerReset() {
        Logger.debug(TAG, "onPlayerReset")
    }

    override fun onBufferedPosition(bufferedPosition: Long, source: MediaSource?) {
    }

    /**
     * Forces the PiP refresh only when the pause comes with an expired preview.
     */
    override fun onVideoPause(source: MediaSource?) {
        Logger.debug(TAG, "onVideoPause")
        playbackTracker.onPause()
        updatePlayStateViews(false)
        refreshPlayer(false, isPreviewExpired)
    }

    override fun onFocusChange(hasFocus: Boolean) {
        Logger.debug(TAG, "onFocusChange, hasFocus=$hasFocus")
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        Logger.debug(TAG, "onVideoSizeChanged, ${width}x${height}")
    }

    override fun onMediaItemTransition(mediaId: String?) {
        Logger.debug(TAG, "onMediaItemTransition, mediaId=$mediaId")
    }

    override fun onAliyunDecodeErrorChangeSoftwareDecoder(source: MediaSource?) {
        Logger.warn(TAG, "onAliyunDecodeErrorChangeSoftwareDecoder")
    }

    /**
     * The same position goes to the tracker, the VOD progress bar and the preview tracker. Expiry
     * can therefore be detected here as well as in the one-second tick.
     */
    override fun onProgress(progress: Long, source: MediaSource?) {
        playbackTracker.onProgress(progress)
        vodPlayerView?.syncProgress(progress)
        applyPreviewProgress(premiumPreviewTimer.onProgress(progress), progress)
    }


    fun getMatchId(): String = matchId

    fun getPlayerView(): ORPlayerView = playerView

    private fun updatePlayStateViews(isPlaying: Boolean) {
        livePlayerView?.updatePlayState(isPlaying)
        vodPlayerView?.updatePlayState(isPlaying)
    }

    /**
     * The show helpers touch only visible views, while the matching hide helpers act on both views
     * unconditionally.
     */
    private fun showLoadingViews() {
        livePlayerView?.takeIf { it.visibility == View.VISIBLE }?.showLoading()
        vodPlayerView?.takeIf { it.visibility == View.VISIBLE }?.showLoading()
    }

    private fun hideLoadingViews() {
        livePlayerView?.hideLoading()
        vodPlayerView?.hideLoading()
    }

    private fun showInitialLoading() {
        livePlayerView?.showInitialLoadingBg()
        vodPlayerView?.showInitialLoadingBg()
    }

    private fun hideInitialLoading() {
        livePlayerView?.hideInitialLoadingBg()
        vodPlayerView?.hideInitialLoadingBg()
    }

    private fun showErrors() {
        livePlayerView?.takeIf { it.visibility == View.VISIBLE }?.showError()
        vodPlayerView?.takeIf { it.visibility == View.VISIBLE }?.showError()
    }

    private fun hideErrors() {
        livePlayerView?.hideError()
        vodPlayerView?.hideError()
    }

    /**
     * Returns null when there is no player. Every PiP entry point treats null as a reason to stop.
     */
    private fun buildPlayerConfig(): PipPlayerInfo? {
        val currentPlayer = player ?: return null
        return PipPlayerInfo(
            playerView,
            currentPlayer,
            matchId,
            pipSource
        )
    }

    private fun isPlayerInPipOrFloat(currentPlayer: ORPlayer?): Boolean {
        val pipManager = LiveSportsServiceManager.getService()?.getPipApi() as? PipManager ?: return false
        return pipManager.isInPipOrFloat(currentPlayer)
    }

    private fun isPlayerInPip(currentPlayer: ORPlayer?): Boolean {
        val pipManager = LiveSportsServiceManager.getService()?.getPipApi() as? PipManager ?: return false
        return pipManager.isInPip(currentPlayer)
    }

    /**
     * Swallows any Throwable raised while refreshing. firstShowPlayer is masked by
     * isPreviewExpired, so once the preview expires the manager is never asked for a first show.
     * The second argument is always false.
     */
    fun refreshPlayer(firstShowPlayer: Boolean, isForceRefresh: Boolean = false) {
        try {
            val pipManager = LiveSportsServiceManager.getService()?.getPipApi() as? PipManager ?: return
            val activity = playerView.context as? FragmentActivity
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }
            pipManager.refreshPlayer(
                activity,
                false,
                firstShowPlayer && !isPreviewExpired,
                playerView.parent as? ViewGroup,
                isForceRefresh
            )
        } catch (_: Throwable) {
        }
    }

    /**
     * Skipped while the player is in PiP or a float window, so playback continues there. Otherwise
     * it records the playing state and position before pausing.
     */
    fun pause() {
        val currentPlayer = player ?: return
        if (isPlayerInPipOrFloat(currentPlayer)) {
            Logger.debug(TAG, "onPause skip, player is in pip or float")
            return
        }
        wasPlaying = currentPlayer.isPlaying
        savedPosition = currentPlayer.currentPosition
        currentPlayer.pause()
        Logger.debug(TAG, "onPause, savedPosition=$savedPosition, wasPlaying=$wasPlaying")
    }

    /**
     * When requestForce returns true, re-prepares and seeks to savedPosition, which is 0 if pause
     * never ran. Playback restarts only if the last pause found the player playing.
     */
    fun resume() {
        val currentPlayer = player ?: return
        val requestForce = currentPlayer.requestForce()
        Logger.debug(TAG, "onResume, requestForce=$requestForce, savedPos=$savedPosition")
        if (requestForce) {
            currentPlayer.prepare()
            currentPlayer.seekTo(savedPosition)
            prepared = true
        }
        if (wasPlaying) {
            currentPlayer.play()
        }
    }

    /**
     * Always removes the app-state listener, fires the exit-fullscreen callback if needed,
     * finishes the session and removes the back callback. When the player is in PiP or a float, it
     * only drops callbacks and views. The player, its listener registration to this controller and
     * the preview timer are left in place.
     */
    fun destroy() {
        LiveSportsServiceManager.getService()?.getAppStateMonitor()?.removeListener(appStateListener)
        if (livePlayerView?.isFullscreen == true || vodPlayerView?.isFullscreen == true) {
            onExitFullscreen?.invoke()
        }
        playbackTracker.finishSession(trackingContentId, matchId)
        backCallback.remove()
        livePlayerView?.onFullscreenStateChanged = null
        vodPlayerView?.onFullscreenStateChanged = null
        val currentPlayer = player
        if (isPlayerInPipOrFloat(currentPlayer) || isPlayerInPip(currentPlayer)) {
            onPremiumStateChanged = null
            onPlayStarted = null
            onBackInterceptor = null
            onEnterFullscreen = null
            onExitFullscreen = null
            livePlayerView = null
            vodPlayerView = null
            Logger.debug(TAG, "onDestroy skip release, player is in pip or float")
            return
        }
        premiumPreviewTimer.reset()
        mainHandler.removeCallbacks(premiumPreviewTick)
        onPremiumStateChanged = null
        onPlayStarted = null
        onBackInterceptor = null
        onEnterFullscreen = null
        onExitFullscreen = null
        currentPlayer?.removePlayerListener(this)
        currentPlayer?.release()
        livePlayerView?.release()
        vodPlayerView?.release()
        livePlayerView = null
        vodPlayerView = null
        player = null
        prepared = false

        Logger.debug(TAG, "onDestroy")
    }

    fun playUrl(url: String) {
        // The content id comes from String.hashCode, so the same URL always gives the same id.
        // This local id is separate from the contentId field that tracking uses.
        val contentId = url.hashCode().toString()
        setMediaSource(MediaSource(contentId, url))
    }

    /**
     * Does nothing without a player. A tracking session is finished and restarted only when an
     * earlier source was tracked, since setup started the first one. The tracking id is the
     * contentId from setContentInfo, or matchId when that is empty.
     */
    fun setMediaSource(mediaSource: MediaSource) {
        val currentPlayer = player ?: return
        if (trackingContentId.isNotEmpty()) {
            playbackTracker.finishSession(trackingContentId, matchId)
            playbackTracker.startSession()
        }
        applyTrackerConfig()
        trackingContentId = contentId.ifEmpty { matchId }
        savedMediaSource = mediaSource
        playbackTracker.setUrl(mediaSource.url)
        hideErrors()
        showInitialLoading()
        showLoadingViews()
        currentPlayer.setDataSource(mediaSource)
        currentPlayer.prepare()
        prepared = true
        Logger.debug(TAG, "setDataSource: ${mediaSource.url}")
    }

    fun setLoadingCover(url: String, thumbnail: String) {
        livePlayerView?.setLoadingCoverUrl(url, thumbnail)
        vodPlayerView?.setLoadingCoverUrl(url, thumbnail)
    }

    fun setMatchId(matchId: String) {
        this.matchId = matchId
    }

    fun setContentInfo(contentId: String, resourceType: String, format: String, ops: String) {
        this.contentId = contentId
        this.resourceType = resourceType
        // Raw formats are stored as tracker codes. For example, " hls " becomes "5".
        this.mediaFormat = mapFormatToCode(format)
        this.ops = ops
    }

    private fun applyTrackerConfig() {
        playbackTracker.setResourceType(resourceType)
        playbackTracker.setFormat(mediaFormat)
        playbackTracker.setOps(ops)
    }

    /**
     * Trims and uppercases before matching, so "application/dash+xml" gives "3". Anything
     * unrecognised gives an empty string.
     */
    private fun mapFormatToCode(format: String): String = when (format.trim().uppercase()) {
        "DASH", "MPD", "APPLICATION/DASH+XML" -> "3"
        "MP4" -> "4"
        "M3U8", "HLS", "APPLICATION/X-MPEGURL", "APPLICATION/VND.APPLE.MPEGURL" -> "5"
        "RTMP", "RTMPS" -> "7"
        else -> ""
    }

    /**
     * Both getters return 0 when no player exists, and the preview and tracker code read them as
     * such.
     */
    fun getCurrentPosition(): Long = player?.currentPosition ?: 0L

    fun getDuration(): Long = player?.duration ?: 0L

    /**
     * Clears the lock first, so this exit also works on a locked view. handleBackPressed uses
     * exitFullscreen, and only when neither view is locked.
     */
    fun unlockAndExitFullscreen() {
        val livePlayerView = livePlayerView
        if (livePlayerView?.isFullscreen == true) {
            if (livePlayerView.isLocked) {
                livePlayerView.isLocked = false
            }
            livePlayerView.isFullscreen = false
        }

        val vodPlayerView = vodPlayerView
        if (vodPlayerView?.isFullscreen == true) {
            if (vodPlayerView.isLocked) {
                vodPlayerView.isLocked = false
            }
            vodPlayerView.isFullscreen = false
        }
    }

    private fun exitFullscreen() {
        livePlayerView?.takeIf { it.isFullscreen }?.isFullscreen = false
        vodPlayerView?.takeIf { it.isFullscreen }?.isFullscreen = false
    }

    /**
     * Prepares lazily if stop or destroy reset prepared, then plays. It does nothing while the
     * preview is expired.
     */
    fun startPlayback() {
        if (isPreviewExpired) return
        val currentPlayer = player ?: return
        if (!prepared) {
            currentPlayer.prepare()
            prepared = true
        }
        currentPlayer.play()
        Logger.debug(TAG, "play")
    }

    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }

    /**
     * Cancels the tick and resets the preview tracker before stopping. Clearing prepared makes the
     * next startPlayback prepare again.
     */
    fun stop() {
        mainHandler.removeCallbacks(premiumPreviewTick)
        premiumPreviewTimer.reset()
        player?.stop()
        prepared = false
        Logger.debug(TAG, "stop")
    }

    /**
     * Rebinds the same content as non-premium with the same live flag and offset. The premium flag
     * changes, so the seek policy resets. Playback then starts only if the bind did not report
     * expiry.
     */
    fun unlockPremiumAndPlay() {
        applyContent(currentContentId, isLiveTimeline, false, previewOffset)
        startPlayback()
    }

    fun applyContent(
        contentId: String,
        isLive: Boolean,
        isPremiumContent: Boolean,
        previewOutTimeOffset: Long
    ) {
        // Negative offsets are clamped, so -500 becomes 0 and a repeated call with -500 compares
        // equal to the stored 0.
        val normalizedPreviewOffset = previewOutTimeOffset.coerceAtLeast(0L)
        // The seek policy is reset only when the content, timeline type, premium flag or offset
        // differs from the previous call.
        if (currentContentId != contentId ||
            isLiveTimeline != isLive ||
            premiumPreviewMode != isPremiumContent ||
            this.previewOffset != normalizedPreviewOffset
        ) {
            premiumPreviewPolicy.reset()
        }
        val result = premiumPreviewTimer.bind(
            contentId,
            isLive,
            isPremiumContent,
            normalizedPreviewOffset
        )
        currentContentId = contentId
        premiumPreviewMode = isPremiumContent
        isLiveTimeline = isLive
        previewOffset = normalizedPreviewOffset
        isPreviewExpired = result.isExpired
        mainHandler.removeCallbacks(premiumPreviewTick)
        // On an already-expired bind, seeks to the policy position when it is non-null, pauses and
        // forces a PiP refresh.
        if (result.isExpired) {
            val targetSeek = premiumPreviewPolicy.resolveSeekPosition(getCurrentPosition(), previewOffset, !isLive)
            targetSeek?.let { player?.seekTo(it.toLong()) }
            player?.pause()
            refreshPlayerView()
        }
        onPremiumStateChanged?.invoke(result.isExpired, result.remainingMs)
        // If playback is already running, onIsPlayingChanged will not fire again. The tracker is
        // told about the running state here and the tick is started directly.
        if (isPremiumContent && !result.isExpired && player?.isPlaying == true) {
            premiumPreviewTimer.onPlayingChanged(true)
            mainHandler.post(premiumPreviewTick)
        }
    }

    private fun refreshPlayerView() {
        refreshPlayer(firstShowPlayer = false, isForceRefresh = true)
    }

    private fun applyPreviewProgress(result: PremiumPreviewTracker.State, positionMs: Long) {
        // Non-expired states are ignored. wasExpired makes the PiP notice and the listener fire
        // only on the first transition to expired.
        if (!result.isExpired) return
        val wasExpired = isPreviewExpired
        isPreviewExpired = true
        mainHandler.removeCallbacks(premiumPreviewTick)
        val targetSeek = premiumPreviewPolicy.resolveSeekPosition(positionMs, previewOffset, !isLiveTimeline)

        // Runs on every expired result, so later progress callbacks seek again whenever the policy
        // returns a position.
        targetSeek?.let { player?.seekTo(it.toLong()) }
        val isCurrentlyPlaying = player?.isPlaying == true
        if (isCurrentlyPlaying) {
            player?.pause()
        }
        // Refreshes on the first expiry, or later when a still-playing player had to be paused.
        // For example, a resume after expiry pauses and refreshes again, but does not notify
        // again.
        if (!wasExpired || isCurrentlyPlaying) {
            refreshPlayerView()
        }
        if (!wasExpired) {
            buildPlayerConfig()?.let {
                (LiveSportsServiceManager.getService()?.getPipApi() as? PipManager)?.onPreviewExpired(it)
            }
        }
        if (!wasExpired) {
            onPremiumStateChanged?.invoke(true, 0L)
        }
    }
}
