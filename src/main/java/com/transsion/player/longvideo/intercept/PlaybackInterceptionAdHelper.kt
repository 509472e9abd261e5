/*
 * Connects the playback-intercept ad layout to the shared ad flow in BaseVideoAdHelper, and stores
 * ad timestamps per episode in a playback record in the app database. setLongVodPlayerBean must
 * run first. In the lifecycle scope it loads the record, seeds the start and end ad timestamps,
 * turns both ads off when the user is ad-free or ads are closed, and installs the tip visibility
 * listener. Pause, resume, completion and UI-type changes track played time and drive the pause
 * and end ads. release clears the listener and drops the binding and tab state.
 */
package com.transsion.player.longvideo.intercept

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import cj.MatchesRepository
import com.blankj.utilcode.util.Utils
import com.transsion.ad.bidding.icon.BiddingIconAdManager
import com.transsion.ad.strategy.AdSceneHelper
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.baselib.db.AppDatabase
import com.transsion.baselib.db.video.PlaybackRecordDao
import com.transsion.baselib.db.video.PlaybackRecordTable
import com.transsion.player.longvideo.ui.LongVodUiType
import com.transsion.postdetail.ad.AdInterceptTimerView
import com.transsion.postdetail.ad.BaseVideoAdHelper
import com.transsion.postdetail.ui.view.AdCountDownView
import kk.AdFreeStatus
import kk.AdSwitchConfig
import kotlinx.coroutines.launch
import logging.AppLogger
import vp.LongVodPlayerBean
import wp.LongVodBinding
import wp.PlaybackInterceptAdBinding

class PlaybackInterceptionAdHelper(private val binding: PlaybackInterceptAdBinding) : BaseVideoAdHelper() {

    private val sourceName = "streamVideo"

    /**
     * The DAO is requested only on first use, which happens inside coroutines in the lifecycle
     * scope, so nothing is fetched from AppDatabase at construction.
     */
    private val recordDaoLazy: Lazy<PlaybackRecordDao> = lazy {
        createRecordDao()
    }

    private fun getRecordDao() = recordDaoLazy.value

    private var playerBean: LongVodPlayerBean? = null

    private var playbackRecord: PlaybackRecordTable? = null

    private var seasonTabState: SeasonTabState? = null

    private var playerBinding: LongVodBinding? = null
    /**
     * Holds the intercept view's visibility saved when the enter-ad tip appears, so it can be
     * restored when the tip goes away; defaults to GONE.
     */
    private var adVisibility = View.GONE

    override fun getLandAdView(): NativeWrapperAdView = binding.flLandAd

    override fun getLandAdGroup(): FrameLayout = binding.flLandAdGroup

    override fun getPauseAdGroup(): CardView = binding.flPauseAdGroup
    
    /**
     * This layout has no optional ad view or optional tip view, so both getters return null.
     */
    override fun getOptionalAdView(): Void? = null

    override fun getAdContainer(): NativeWrapperAdView = binding.adContainer

    override fun getAdCountDownView(): AdCountDownView = binding.adCountDownView
    
    override fun getRotateView(): AppCompatImageView = binding.rotate
    
    override fun getOptionalAdTipView(): Void? = null
    
    override fun getEnterAdTipView(): AdInterceptTimerView = binding.enterAdTip
    
    override fun getPauseCloseView(): ImageView = binding.ivAdPauseClose

    fun handlePause(isHandPaused: Boolean){
        // Adds the wall-clock time since the last resume; e.g. 30000 ms already played, resumed at
        // 100000 and paused at 112000 gives 42000. Resetting the resume time means a second pause
        // without a resume adds only the time since this pause.
        setPlayedDuration((getPlayedDuration() + (System.currentTimeMillis() - getLastResumeTime())))
        setLastResumeTime(System.currentTimeMillis())
        AppLogger.debug("VideoAdHelper", "handlePause() --> isHandPaused: $isHandPaused")
        // Only a pause made by the user shows the pause ad; other pauses just bank the played
        // time.
        if (isHandPaused) {
            setHandPaused(true)
            showPauseAd()
        }
    }

    private fun setVisibilityListener() {
        getEnterAdTipView().setOnVisibilityChangedListener { visible ->
            // While the enter-ad tip is shown, the player content stays visible and the intercept view is hidden
            if (visible == View.VISIBLE) {
                // Saves the current visibility before forcing GONE, so hiding the tip restores the
                // earlier state rather than always showing the intercept view.
                adVisibility = playerBinding?.interceptAdView?.visibility ?: View.GONE
                playerBinding?.playerContent?.visibility = View.VISIBLE
                playerBinding?.interceptAdView?.visibility = View.GONE
            } else {
                playerBinding?.interceptAdView?.visibility = adVisibility
            }
        }
    }

    override fun playNext(function: () -> Unit) {
        // The callback is ignored; it switches to the next episode through the season tab state
        // and does nothing when no tab state is set.
        seasonTabState?.switchEpisode(true, "PlaybackInterceptAdView", MatchesRepository.currentEpisode())
    }

    fun onCompletion(callback: () -> Unit) {
        setPlayedDuration(0L)
        setLastResumeTime(System.currentTimeMillis())
        setCompletionCallback(callback)
        dismissAdViews()
        showEndAd {
            // Once the end ad has shown, the end time is saved to the record and the end ad is
            // turned off until the flag is set again.
            getLifecycleScope()?.launch {
                getPlaybackRecord()?.let { record ->
                    record.lastAdEndTimeStamp = System.currentTimeMillis()
                    getRecordDao().save(record)
                    setNeedShowEndAd(false)
                }
            }
        }
    }

    fun showAdByScene(sceneName: String?, adShowCallback: (Boolean) -> Unit){
        initAd(binding,sceneName,adShowCallback)
        // Preloads icon ads for the download distribution scene, using the parameters of the
        // requested scene.
        BiddingIconAdManager.preload(
            "DownloadMovieAppDistributionScene",
            AdSceneHelper.getSceneParams(sceneName)
        )
    }

    fun clearAdCallback() {
        setCompletionCallback(null)
        resetAdState()
        setAdShowCount(0)
    }

    fun updateForUiType(curUiType: LongVodUiType, longVodBinding: LongVodBinding?) {
        setLandscape(curUiType == LongVodUiType.LAND)
        updateAdLayout()
        // While an intercept ad is on screen, only orientation and layout are updated; the pause
        // and pending ads are left alone.
        if (isInterceptAdShowing()) {
            return
        }
        hidePauseAd()
        // A null player makes both comparisons false, so the pause ad is re-shown only for a
        // player that exists, is stopped and is not complete.
        if (longVodBinding?.player?.isPlaying() == false && longVodBinding.player?.isComplete() == false && isPauseAdEnabled()) {
            showPauseAd()
        }
        if (hasPendingAd()) {
            showPendingAd()
            // The flag is cleared after showing, so a later UI change does not show the same
            // pending ad again.
            setHasPendingAd(false)
        }
    }

    fun resumeAd() {
        setLastResumeTime(System.currentTimeMillis())
        setHandPaused(false)
        hidePauseAd()
    }

    fun stopAdPlayback() {
        stopInterceptAd()
        dismissAdViews()
    }

    fun restoreAd() {
        if (hasPendingAd()) {
            showAd(getPendingAd())
        }
    }

    fun releaseAdResources() {
        getNativeAdManager()?.destroy()
        getAdBidding()?.destroy()
        setLoadedAd(null)
        stopInterceptAd()
        // The timer is cancelled before its reference is dropped, so it cannot fire after release.
        getCountDownTimer()?.cancel()
        setCountDownTimer(null)
    }

    fun setLongVodPlayerBean(bean: LongVodPlayerBean, longVodBinding: LongVodBinding, tabState: SeasonTabState?) {
        playerBean = bean
        // Clearing the cached record right away makes any lookup before the load below query the
        // new episode instead of reusing the previous one.
        playbackRecord = null
        playerBinding = longVodBinding
        seasonTabState = tabState
        // Without a lifecycle scope, the record load, the ad config check and the visibility
        // listener are all skipped.
        getLifecycleScope()?.launch {
            playbackRecord = getRecordDao().getRecord(bean.subjectId, bean.season, bean.episode)
            // With no stored record, both timestamps start at 0.
            initAdTimeStamp(playbackRecord?.lastAdStartTimeStamp ?: 0L,playbackRecord?.lastAdEndTimeStamp ?: 0L)
            if (AdFreeStatus.isAdFree() ||
                AdSwitchConfig.isAdClosed()
            ) {
                setNeedShowStartAd(false)
                setNeedShowEndAd(false)
            }
            checkAdConfig()
            setAdSource(sourceName)
            setVisibilityListener()
        }
    }

    /**
     * Uses the cached record first, then the database, then a new in-memory record for the bean's
     * subject, season and episode, which is only stored when a caller saves it; returns null only
     * when no bean is set.
     */
    private suspend fun getPlaybackRecord(): PlaybackRecordTable? {
        if (playbackRecord == null) {
            playerBean?.let { bean ->
                playbackRecord = getRecordDao().getRecord(
                    bean.subjectId,
                    bean.season,
                    bean.episode
                )
            }
        }
        if (playbackRecord == null) {
            playerBean?.let {
                playbackRecord = PlaybackRecordTable(
                    it.subjectId,
                    it.season,
                    it.episode
                )
            }
        }
        return playbackRecord
    }

    override fun updateAdStartLastShowTime() {
        getLifecycleScope()?.launch {
            // Stamps the start-ad time on the record and saves it, then turns off the start ad.
            getPlaybackRecord()?.let { record ->
                record.lastAdStartTimeStamp = System.currentTimeMillis()
                getRecordDao().save(record)
                setNeedShowStartAd(false)
            }
        }
    }

    fun setShowAdFlag(flag: Boolean) {
        setShowAdEnabled(flag)
    }

    private var pendingCallback: (() -> Unit)? = null

    fun setPendingCallback(function: (() -> Unit)?) {
        pendingCallback = function
    }

    fun handleAdEnd(callback: () -> Unit) {
        if (isAdShowEnabled() && isEndAdShowing()) {
            // The pending callback runs only while ads are enabled and the end ad is showing,
            // before the base helper handles the end.
            pendingCallback?.invoke()
        }
        onAdEnd(callback)
    }

    private fun createRecordDao(): PlaybackRecordDao {
        return AppDatabase.getInstance(Utils.getApp()).playbackRecordDao()
    }

    fun release() {
        releaseAdResources()
        // Removing the listener and dropping the binding stops visibility changes from touching
        // the old player views.
        getEnterAdTipView().setOnVisibilityChangedListener(null)
        playerBinding = null
        seasonTabState = null
    }
}
