package com.transsion.postdetail.ad

import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.google.gson.JsonObject
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.strategy.AdStrategyProvider
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.postdetail.ui.view.AdCountDownView
import kotlinx.coroutines.CoroutineScope
import listener.AdLoadListener
import sz.SceneBinderStore

/**
 * The intercept ads of a video player, from the native ad of one scene: the start ad before the episode, a mid-roll
 * at each progress point of the scene's config ("interpolate", seconds), the end ad at completion and, when the
 * config's "pauseAd" is true, the pause ad on a hand pause. An intercept ad shows for the config's "showSeconds"
 * (5 by default) under its count-down; a start or end ad is not shown again within "interval" seconds of the
 * episode's last one. Subclasses give the views, the episode's ad times and where they are kept.
 */
abstract class BaseVideoAdHelper {
    enum class AdKind { START, MID, END }

    /** An intercept ad: its kind, its material and what runs when it ends. */
    class PendingAd(val kind: AdKind, val bean: BiddingIntermediateMaterialBean, val onEnd: () -> Unit)

    private var rootView: View? = null
    private var sceneName: String? = null
    private var adConfig: JsonObject? = null
    private var adSourceName: String? = null
    private var nativeManager: BiddingNativeManager? = null
    private var shownManager: BiddingNativeManager? = null
    private var loadedAd: BiddingIntermediateMaterialBean? = null
    private var showingAd: PendingAd? = null
    private var pendingAd: PendingAd? = null
    private var pending = false
    private var timer: CountDownTimer? = null
    private var completion: (() -> Unit)? = null
    private var loadingListener: (() -> Unit)? = null
    private var pendingStart: (() -> Unit)? = null
    private var configChecked = false
    private var needStart = true
    private var needEnd = true
    private var lastStart = 0L
    private var lastEnd = 0L
    private var shownMidRolls = 0
    private var played = 0L
    private var resumedAt = 0L
    private var handPaused = false
    private var landscape = false
    private var showEnabled = true

    abstract fun getLandAdView(): NativeWrapperAdView
    abstract fun getLandAdGroup(): FrameLayout
    abstract fun getPauseAdGroup(): CardView
    abstract fun getOptionalAdView(): Void?
    abstract fun getAdContainer(): NativeWrapperAdView
    abstract fun getAdCountDownView(): AdCountDownView
    abstract fun getRotateView(): AppCompatImageView
    abstract fun getOptionalAdTipView(): Void?
    abstract fun getEnterAdTipView(): AdInterceptTimerView
    abstract fun getPauseCloseView(): ImageView

    /** Plays on after the end of the episode. */
    abstract fun playNext(function: () -> Unit)

    /** A start ad was shown: the episode's start-ad time is to be kept. */
    abstract fun updateAdStartLastShowTime()

    /** Told when an ad load starts. */
    fun onLoaded(listener: () -> Unit) {
        loadingListener = listener
    }

    /** Loads the scene's ad; [callback] says whether one is ready (false without a config for the scene). */
    fun initAd(binding: ViewBinding, sceneName: String?, callback: (Boolean) -> Unit) {
        rootView = binding.root
        this.sceneName = sceneName
        adConfig = sceneName?.let { SceneConfigStore.getSceneConfig(it) }
        if (adConfig == null || !showEnabled) {
            callback(false)
            return
        }
        loadingListener?.invoke()
        loadAd(callback)
    }

    private fun loadAd(callback: ((Boolean) -> Unit)? = null) {
        val scene = sceneName ?: return
        nativeManager?.destroy()
        nativeManager = BiddingNativeManager().apply {
            setSceneId(scene)
            setStrategy(AdStrategyProvider.getStrategy(adSourceName))
            setListener(object : AdLoadListener() {
                override fun onAdLoaded(bean: BiddingIntermediateMaterialBean?) {
                    loadedAd = bean
                    callback?.invoke(bean != null)
                }

                override fun onAdError(code: TAdErrorCode?) {
                    callback?.invoke(false)
                }
            })
            loadAd()
        }
    }

    /** The start ad when the episode is due one, then [callback]; waits until the episode's ad times are read. */
    fun showStart(callback: () -> Unit) {
        if (!configChecked) {
            pendingStart = callback
            return
        }
        if (needStart && showAd(AdKind.START, callback)) {
            updateAdStartLastShowTime()
            return
        }
        callback()
    }

    /** A mid-roll when [progress] (ms) passes the next point; [callback] runs when it ends. */
    fun checkInterpolateAd(progress: Long, callback: () -> Unit) {
        val points = adConfig?.getAsJsonArray("interpolate") ?: return
        if (shownMidRolls >= points.size() || progress < points[shownMidRolls].asLong * 1000L) return
        shownMidRolls++
        showAd(AdKind.MID, callback)
    }

    /** The end ad when the episode is due one: [callback] when it ends; then (or at once) the completion callback. */
    fun showEndAd(callback: () -> Unit) {
        if (needEnd && showAd(AdKind.END) { callback(); completion?.invoke() }) return
        completion?.invoke()
    }

    private fun showAd(kind: AdKind, onEnd: () -> Unit): Boolean {
        val bean = loadedAd ?: return false
        if (!showEnabled || showingAd != null) return false
        shownManager?.destroy()
        shownManager = nativeManager
        nativeManager = null
        loadedAd = null
        showAd(PendingAd(kind, bean, onEnd))
        loadAd()
        return true
    }

    /** Shows [ad] under a fresh count-down. */
    protected fun showAd(ad: PendingAd?) {
        ad ?: return
        pendingAd = null
        pending = false
        hidePauseAd()
        showingAd = ad
        updateAdLayout()
        if (showingAd == null) return
        val seconds = adConfig?.get("showSeconds")?.asLong ?: 5L
        timer?.cancel()
        timer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) = getAdCountDownView().setSeconds((millisUntilFinished + 999) / 1000)
            override fun onFinish() = onAdEnd(ad.onEnd)
        }.start()
    }

    /** Puts the ad on screen in the view of the orientation (an ad that cannot be drawn ends at once). */
    protected fun updateAdLayout() {
        val ad = showingAd
        if (ad != null) {
            val view = if (landscape) getLandAdView() else getAdContainer()
            runCatching { view.bindNativeView(shownManager, SceneBinderStore.get(view.context, sceneName.orEmpty()), ad.bean) }
                .onFailure { onAdEnd(ad.onEnd) }
        }
        val on = showingAd != null
        getAdContainer().isVisible = on && !landscape
        getLandAdGroup().isVisible = on && landscape
        getAdCountDownView().isVisible = on
    }

    protected fun onAdEnd(callback: () -> Unit) {
        timer?.cancel()
        timer = null
        showingAd = null
        updateAdLayout()
        callback()
    }

    /** Takes the intercept ad off screen; it is shown again by [showPendingAd]. */
    protected fun stopInterceptAd() {
        val ad = showingAd ?: return
        timer?.cancel()
        timer = null
        showingAd = null
        pendingAd = ad
        pending = true
        updateAdLayout()
    }

    protected fun dismissAdViews() {
        getAdContainer().isVisible = false
        getLandAdGroup().isVisible = false
        getAdCountDownView().isVisible = false
        hidePauseAd()
    }

    protected fun resetAdState() {
        timer?.cancel()
        timer = null
        showingAd = null
        pendingAd = null
        pending = false
        pendingStart = null
        configChecked = false
        needStart = true
        needEnd = true
        handPaused = false
        dismissAdViews()
    }

    protected fun showPauseAd() {
        val bean = loadedAd ?: return
        if (!handPaused || !isPauseAdEnabled() || showingAd != null) return
        val group = getPauseAdGroup()
        val view = NativeWrapperAdView(group.context)
        runCatching { view.bindNativeView(nativeManager, SceneBinderStore.get(group.context, sceneName.orEmpty()), bean) }
            .onFailure { return }
        group.removeAllViews()
        group.addView(view)
        group.isVisible = true
        getPauseCloseView().isVisible = true
        getPauseCloseView().setOnClickListener { hidePauseAd() }
    }

    protected fun hidePauseAd() {
        getPauseAdGroup().isVisible = false
        getPauseCloseView().isVisible = false
    }

    protected fun showPendingAd() = showAd(pendingAd)

    /** Decides, from the episode's ad times (see [initAdTimeStamp]), whether its start and end ads are due. */
    protected fun checkAdConfig() {
        val intervalMs = (adConfig?.get("interval")?.asLong ?: 0L) * 1000L
        val now = System.currentTimeMillis()
        if (lastStart > 0L && now - lastStart < intervalMs) needStart = false
        if (lastEnd > 0L && now - lastEnd < intervalMs) needEnd = false
        configChecked = true
        pendingStart?.let {
            pendingStart = null
            showStart(it)
        }
    }

    protected fun initAdTimeStamp(lastAdStartTimeStamp: Long, lastAdEndTimeStamp: Long) {
        lastStart = lastAdStartTimeStamp
        lastEnd = lastAdEndTimeStamp
    }

    protected fun getLifecycleScope(): CoroutineScope? = (rootView ?: getAdContainer()).findViewTreeLifecycleOwner()?.lifecycleScope
    protected fun isPauseAdEnabled() = showEnabled && adConfig?.get("pauseAd")?.asBoolean == true
    protected fun isInterceptAdShowing() = showingAd != null
    protected fun isEndAdShowing() = showingAd?.kind == AdKind.END
    protected fun hasPendingAd() = pending
    protected fun setHasPendingAd(value: Boolean) { pending = value }
    protected fun getPendingAd() = pendingAd
    protected fun setNeedShowStartAd(value: Boolean) { needStart = value }
    protected fun setNeedShowEndAd(value: Boolean) { needEnd = value }
    protected fun setCompletionCallback(callback: (() -> Unit)?) { completion = callback }
    protected fun setAdShowCount(count: Int) { shownMidRolls = count }
    protected fun setAdSource(source: String) { adSourceName = source }
    protected fun setShowAdEnabled(enabled: Boolean) { showEnabled = enabled }
    protected fun isAdShowEnabled() = showEnabled
    protected fun setLandscape(value: Boolean) { landscape = value }
    protected fun setHandPaused(value: Boolean) { handPaused = value }
    protected fun getPlayedDuration() = played
    protected fun setPlayedDuration(value: Long) { played = value }
    protected fun getLastResumeTime() = resumedAt
    protected fun setLastResumeTime(value: Long) { resumedAt = value }
    protected fun getNativeAdManager() = nativeManager
    protected fun getAdBidding() = shownManager
    protected fun setLoadedAd(bean: BiddingIntermediateMaterialBean?) { loadedAd = bean }
    protected fun getCountDownTimer() = timer
    protected fun setCountDownTimer(value: CountDownTimer?) { timer = value }
}
