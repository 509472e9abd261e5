/*
 * Runs a banner ad that slides down above a swipe-to-refresh list, moving through the IDLE, READY
 * and VISIBLE states. A successful ad load moves IDLE to READY. The trending signal, a pull
 * reported through onSwipeAction or a finished entrance animation then makes the banner VISIBLE,
 * and a collapse animation, started by the close button, a content scroll or a released partial
 * pull, ends in resetToIdle. While the banner is visible, the swipe layout's top margin grows by
 * travelDistance, and listeners get offset and progress values that track the banner's translation
 * frame by frame. animateBanner keeps one AnimatorSet in currentAnimator, and every direct state
 * change first calls cancelAnimations so a stale animation end cannot overwrite it.
 */
package com.transsion.home.helper

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.SizeUtils
import com.transsion.home.fragment.home.FeatureToggle
import com.transsion.wrapperad.view.secondfloor.CustomSwipeRefreshLayout
import com.transsion.wrapperad.view.secondfloor.SecondFloorBannerAdView
import java.lang.reflect.Field
import java.lang.reflect.Method
import views.ViewExtensions
import logging.AppLogger
import offsets.OffsetInterpolator

/**
 * topOffset is subtracted from travelDistance and is also the close button's top margin and the
 * spinner's base offset while visible. restingTopMargin is where the refresh spinner starts when
 * the banner is visible or FeatureToggle is off.
 */
class SecondFloorBannerAdHelper(
    private val adView: SecondFloorBannerAdView,
    private val maskView: View,
    private val swipeRefresh: CustomSwipeRefreshLayout,
    private val recyclerView: RecyclerView,
    private val topOffset: Int,
    private val restingTopMargin: Int
) : CustomSwipeRefreshLayout.OnSwipeActionListener {

    /**
     * READY means an ad has loaded but is not yet on screen. VISIBLE means fully expanded, with
     * the layout pushed down by travelDistance.
     */
    private enum class State { IDLE, READY, VISIBLE }

    private var state = State.IDLE
    private var trendingVisible = false
    /**
     * Top margin of the swipe layout while collapsed. The expanded margin is this value plus
     * travelDistance.
     */
    private var baseTopMargin = 0
    /**
     * Direction of the running animateBanner set: true collapses, false expands, and null means no
     * set is running.
     */
    private var pendingCollapse: Boolean? = null
    /**
     * Set when a content scroll starts a collapse. A later HOVER_FULL cancels that collapse and
     * snaps the banner back.
     */
    private var hoverPending = false
    /**
     * Makes the ad views visible only once per drag. UP and DOWN reset it.
     */
    private var adRevealed = false
    private var currentAnimator: AnimatorSet? = null
    /**
     * True while the current drag has passed the fully revealed banner by 20 dp. HOVER_FULL reads
     * it to start a refresh as well.
     */
    private var overPulled = false
    /**
     * Set by the close button and consumed by resetToIdle once the collapse finishes.
     */
    private var closeRequested = false
    /**
     * After a user close, this blocks MOVE and HOVER_FULL handling. Only a successful load while
     * IDLE clears it again.
     */
    private var adSuppressed = false

    private val bannerHeight = SizeUtils.dp2px(129f)
    /**
     * Example at one pixel per dp with topOffset 24: 129 - 24 - 40 = 65 px of extra top margin
     * when expanded.
     */
    val travelDistance = bannerHeight - topOffset - SizeUtils.dp2px(40f)

    /**
     * Receives travelDistance times the clamped progress, plus whether the change is animated.
     * onProgressChanged gets the clamped progress, bannerHeight and the same flag.
     */
    private var onOffsetChanged: ((Float, Boolean) -> Unit)? = null
    private var onProgressChanged: ((Float, Int, Boolean) -> Unit)? = null
    private var onRefreshRequested: (() -> Unit)? = null
    private var onVisibilityChanged: ((Boolean) -> Unit)? = null
    /**
     * One-shot callback. notifyColdStartReady clears it before invoking it.
     */
    private var onColdStartReady: (() -> Unit)? = null

    fun setOnOffsetChanged(listener: ((Float, Boolean) -> Unit)?) {
        onOffsetChanged = listener
    }

    fun setOnProgressChanged(listener: ((Float, Int, Boolean) -> Unit)?) {
        onProgressChanged = listener
    }

    fun setOnRefreshRequested(listener: (() -> Unit)?) {
        onRefreshRequested = listener
    }

    fun setOnVisibilityChanged(listener: ((Boolean) -> Unit)?) {
        onVisibilityChanged = listener
    }

    fun setOnColdStartReady(listener: (() -> Unit)?) {
        onColdStartReady = listener
    }

    fun setBaseTopMargin(margin: Int) {
        // animateBanner calls cancelAnimations, which clears pendingCollapse and hoverPending, so
        // both are captured first. A running animation is then restarted in the same direction
        // against the new base margin, and the hover flag is restored afterwards.
        val savedPending = pendingCollapse
        val savedHover = hoverPending
        // Negative margins are clamped to 0.
        baseTopMargin = margin.coerceAtLeast(0)
        if (savedPending != null) {
            animateBanner(savedPending)
            hoverPending = savedHover
        } else {
            // With no animation running, the layout jumps straight to the margin for the current
            // state.
            setTopMargin(if (state == State.VISIBLE) getExpandedOffset() else baseTopMargin)
        }
    }

    /**
     * Posted by showAdAndExpand so progress 1 is sent again, animated, on a later frame.
     * cancelAnimations removes it.
     */
    private val autoShowRunnable = Runnable {
        reapplyProgress()
    }

    fun loadAd() {
        adView.loadAd()
    }

    /**
     * Reacts only to positive dy while VISIBLE, which starts the scroll-driven collapse.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dy > 0 && state == State.VISIBLE) {
                onScrolledWhileVisible(dy)
            }
        }
    }

    /**
     * The load result is posted to adView so it is handled on the view's message queue. Example
     * snap threshold: with a 129 px banner it is 12.9 px.
     */
    init {
        adView.setLoadCallback { success -> adView.post { onAdLoadResult(success) } }
        recyclerView.addOnScrollListener(scrollListener)
        swipeRefresh.setOnSwipeActionListener(this)
        swipeRefresh.setNewBannerSnapThreshold(bannerHeight * 0.10f)
        adView.setCloseButtonTopMargin(topOffset)
        adView.setOnCloseClickListener { onCloseClicked() }
    }

    /**
     * Ignored unless VISIBLE. closeRequested makes the IDLE reset at the end of the collapse also
     * suppress and clear the ad.
     */
    private fun onCloseClicked() {
        if (state != State.VISIBLE) return
        AppLogger.log("SecondFloorBanner", "close clicked")
        closeRequested = true
        cancelAnimations()
        animateBanner(collapse = true)
    }

    /**
     * A failed load still releases the cold-start callback. On success only IDLE advances to
     * READY. If trending is already visible, the entrance animation starts at once.
     */
    private fun onAdLoadResult(success: Boolean) {
        if (!success) {
            AppLogger.log("SecondFloorBanner", "ad load failed, stay IDLE")
            notifyColdStartReady()
            return
        }

        swipeRefresh.setNewBannerAdAvailable(true)

        if (state == State.IDLE) {
            adSuppressed = false
            AppLogger.log("SecondFloorBanner", "ad loaded -> READY")
            state = State.READY
            if (trendingVisible) {
                revealAdFromIdle()
            }
        }
    }

    /**
     * READY and VISIBLE both jump to the expanded layout without animation. IDLE without an ad
     * starts a load, and since trendingVisible is now true, onAdLoadResult can reveal the banner.
     */
    fun onTrendingVisible() {
        trendingVisible = true
        when (state) {
            State.READY -> {
                showAdAndExpand()
                AppLogger.log("SecondFloorBanner", "onTrendingVisible: -> VISIBLE (ll_tab only animate, was $state)")
            }
            State.VISIBLE -> {
                showAdAndExpand()
                AppLogger.log("SecondFloorBanner", "onTrendingVisible: -> VISIBLE (ll_tab only animate, was $state)")
            }
            State.IDLE -> {
                if (!adView.hasAd()) {
                    loadAd()
                }
            }
        }
    }

    /**
     * Differs from onTrendingVisible only in its IDLE logging. An IDLE helper with a cached ad
     * only logs here and does not change state.
     */
    fun onTrendingVisibleFromExternal() {
        trendingVisible = true
        when (state) {
            State.READY -> {
                showAdAndExpand()
                AppLogger.log("SecondFloorBanner", "onTrendingVisibleFromExternal: -> VISIBLE (ll_tab only animate, was $state)")
            }
            State.VISIBLE -> {
                showAdAndExpand()
                AppLogger.log("SecondFloorBanner", "onTrendingVisibleFromExternal: -> VISIBLE (ll_tab only animate, was $state)")
            }
            State.IDLE -> {
                if (adView.hasAd()) {
                    AppLogger.log("SecondFloorBanner", "onTrendingVisibleFromExternal: IDLE→VISIBLE (ad cached, ll_tab animate)")
                } else {
                    loadAd()
                    AppLogger.log("SecondFloorBanner", "onTrendingVisibleFromExternal: IDLE→loadAd")
                }
            }
        }
    }

    /**
     * Moves the spinner off screen and, if visible, puts the expanded layout and full progress
     * back in place.
     */
    fun onRefreshCompleted() {
        AppLogger.log("SecondFloorBanner", "onRefreshCompleted, state=$state")
        resetRefreshOffset()
        swipeRefresh.isRefreshing = false
        if (state == State.VISIBLE) {
            swipeRefresh.translationY = 0f
            setTopMargin(getExpandedOffset())
            applyProgress(1f, animated = false)
        }
    }

    private fun onScrolledWhileVisible(dy: Int) {
        if (state == State.VISIBLE && !hoverPending) {
            hoverPending = true
            // The spinner is moved away before the banner collapses.
            resetRefreshOffset()
            animateBanner(collapse = true)
            // animateBanner clears hoverPending through cancelAnimations, so the flag is set again
            // afterwards. While it is set, further scroll events do not restart the collapse.
            hoverPending = true
        }
    }

    // ── CustomSwipeRefreshLayout.OnSwipeActionListener ──

    override fun onSwipeAction(action: String, offsetY: Float, threshold: Float) {
        // Without an ad, the gesture stays a plain pull-to-refresh: the spinner is positioned on
        // DOWN and the layout is held in IDLE.
        if (!adView.hasAd()) {
            if (action == "DOWN") {
                updateRefreshOffset()
            }
            swipeRefresh.setCurrentState("IDLE")
            return
        }

        when (action) {
            "DOWN" -> {
                // A visible banner ignores DOWN. Otherwise any running animation stops and the
                // spinner is hidden, so the drag starts from the current position.
                overPulled = false
                if (state == State.VISIBLE) return
                cancelAnimations()
                adRevealed = false
                resetRefreshOffset()
            }

            "MOVE" -> {
                if (adSuppressed) return
                swipeRefresh.requestDisallowInterceptTouchEvent(true)
                if (state == State.VISIBLE) {
                    updateSpinner(offsetY)
                    return
                }
                // While an animation runs, drag moves do not move the banner.
                if (currentAnimator != null) return

                if (!adRevealed) {
                    adView.showAd()
                    ViewExtensions.show(adView)
                    ViewExtensions.show(maskView)
                    maskView.alpha = 0f
                    adRevealed = true
                }

                // The banner follows the finger from fully hidden. With a 129 px banner, offsetY
                // 60 gives translation -69 and scale (129 - 69) / 129 ≈ 0.47. Any offsetY of 129
                // or more gives translation 0 and scale 1.
                val adTranslationY = (-bannerHeight + offsetY).coerceAtMost(0f)
                adView.translationY = adTranslationY
                maskView.translationY = adTranslationY

                val scale = computeBannerScale(adTranslationY)
                maskView.alpha = scale

                val targetY = computeTargetOffset(scale)
                swipeRefresh.translationY = targetY
                applyProgress(scale, animated = false)

                // An over-pull needs the banner fully revealed plus a further 20 dp of drag.
                // HOVER_FULL then starts a refresh together with the entrance.
                overPulled = adTranslationY >= 0f &&
                    offsetY >= bannerHeight + SizeUtils.dp2px(20f)

                // The spinner appears only once the drag goes past the fully revealed banner. A
                // shorter drag keeps it off screen.
                if (adTranslationY >= 0f) {
                    if (offsetY - bannerHeight > 0f) {
                        updateSpinner(offsetY)
                    }
                } else {
                    resetRefreshOffset()
                }
            }

            "UP" -> {
                // The parent may intercept touches again. The reveal flag resets for the next
                // drag.
                adRevealed = false
                swipeRefresh.requestDisallowInterceptTouchEvent(false)
            }

            "HOVER_FULL" -> {
                if (adSuppressed) return

                // When not visible, the entrance animation runs. If the drag over-pulled, a
                // refresh starts too and is requested after 300 ms, the same as the animation
                // duration.
                if (state != State.VISIBLE) {
                    adView.showAd()
                    ViewExtensions.show(adView)
                    ViewExtensions.show(maskView)
                    animateBanner(collapse = false)
                    if (overPulled) {
                        AppLogger.log("SecondFloorBanner", "over-pull detected, trigger refresh with ad entrance")
                        swipeRefresh.isRefreshing = true
                        swipeRefresh.postDelayed({ runRefreshRequestAfterOverPull() }, 300)
                    }
                } else {
                    // When visible with a scroll-driven collapse pending, the collapse is
                    // cancelled and the banner snaps back before the refresh starts.
                    if (hoverPending) {
                        cancelAnimations()
                        showBanner()
                    }
                    swipeRefresh.isRefreshing = true
                    swipeRefresh.postDelayed({
                        runRefreshRequest()
                    }, 300)
                }
            }

            "IDLE" -> {
                resetRefreshOffset()
                swipeRefresh.requestDisallowInterceptTouchEvent(false)
                // A partial pull released while not visible, with no animation running, collapses
                // back to hidden.
                if (state == State.VISIBLE) return
                if (currentAnimator != null) return
                animateBanner(collapse = true)
            }
        }
    }

    /**
     * Called through postDelayed after isRefreshing was set. It only forwards to
     * onRefreshRequested.
     */
    private fun runRefreshRequest() {
        onRefreshRequested?.invoke()
    }

    private fun runRefreshRequestAfterOverPull() {
        onRefreshRequested?.invoke()
    }

    private fun setTopMargin(margin: Int) {
        // Does nothing unless the layout params are FrameLayout.LayoutParams. Assigning them back
        // makes the new margin take effect.
        val params = swipeRefresh.layoutParams as? FrameLayout.LayoutParams ?: return
        params.topMargin = margin
        swipeRefresh.layoutParams = params
    }

    private fun getExpandedOffset(): Int {
        return baseTopMargin + travelDistance
    }

    /**
     * With no FrameLayout params, the current margin counts as 0. The result comes from
     * OffsetInterpolator using the scale, the base margin, the travel distance and that margin.
     */
    private fun computeTargetOffset(scale: Float): Float {
        val layoutParams = swipeRefresh.layoutParams as? FrameLayout.LayoutParams
        val currentMargin = layoutParams?.topMargin ?: 0
        return OffsetInterpolator.interpolate(scale, baseTopMargin, travelDistance, currentMargin).toFloat()
    }

    private fun computeBannerScale(adTranslationY: Float): Float {
        // Maps translation to a 0..1 reveal. Example with a 129 px banner: -129 gives 0, -64.5
        // gives 0.5, and 0 gives 1.
        return (bannerHeight + adTranslationY) / bannerHeight
    }

    private fun applyProgress(scale: Float, animated: Boolean) {
        // Example with travelDistance 65: scale 0.5 sends an offset of 32.5. Scale 1.4 is clamped
        // and sends 65.
        val clamped = scale.coerceIn(0f, 1f)
        onOffsetChanged?.invoke(travelDistance * clamped, animated)
        onProgressChanged?.invoke(clamped, bannerHeight, animated)
    }

    private fun updateRefreshOffset() {
        // The spinner start depends on the state and on FeatureToggle. The end is always
        // 50 dp lower.
        val startTop = if (state == State.VISIBLE || !FeatureToggle.isEnabled()) {
            restingTopMargin
        } else {
            SizeUtils.dp2px(36f)
        }
        val endTop = startTop + SizeUtils.dp2px(50f)
        swipeRefresh.setProgressViewOffset(false, startTop, endTop)
    }

    private fun resetRefreshOffset() {
        val offScreenOffset = -600
        // Start and end are both -600, so the spinner stays parked above the layout until another
        // offset is set.
        swipeRefresh.setProgressViewOffset(false, offScreenOffset, offScreenOffset)
    }

    private fun reapplyProgress() {
        // Does nothing if the tab was hidden or the banner collapsed before the posted runnable
        // ran.
        if (trendingVisible && state == State.VISIBLE) {
            applyProgress(1f, animated = true)
        }
    }

    // Reflective access to SwipeRefreshLayout's spinner view and its progress drawable
    private val progressViewField: Field by lazy {
        // Looked up on first use. A missing field throws on access, and updateSpinner catches
        // that.
        SwipeRefreshLayout::class.java.getDeclaredField("mCircleView").apply { isAccessible = true }
    }
    private val progressDrawableField: Field by lazy {
        SwipeRefreshLayout::class.java.getDeclaredField("mProgress").apply { isAccessible = true }
    }
    private val progressDrawableMethods: ProgressDrawableMethods? by lazy {
        // Null if the drawable field holds nothing or any of the three methods is missing. A lazy
        // null result is kept and not looked up again.
        val drawable = progressDrawableField.get(swipeRefresh) ?: return@lazy null
        try {
            ProgressDrawableMethods(
                startEndTrimMethod = drawable.javaClass.getMethod("setStartEndTrim", Float::class.java, Float::class.java),
                arrowEnabledMethod = drawable.javaClass.getMethod("setArrowEnabled", Boolean::class.java),
                alphaMethod = drawable.javaClass.getMethod("setAlpha", Int::class.java)
            )
        } catch (_: Exception) { null }
    }

    private fun updateSpinner(offsetY: Float) {
        // Example with topOffset 24: offsetY 100 places the spinner at 24 + 80 = 104 px.
        val progressViewOffsetTop = (topOffset + offsetY.coerceAtLeast(0f) * 0.8f).toInt()
        swipeRefresh.setProgressViewOffset(false, progressViewOffsetTop, progressViewOffsetTop)
        try {
            val progressView = progressViewField.get(swipeRefresh) as? View ?: return
            progressView.scaleX = 1f
            progressView.scaleY = 1f
            progressView.visibility = View.VISIBLE

            val drawable = progressDrawableField.get(swipeRefresh) ?: return
            val methods = progressDrawableMethods ?: return
            // Example with a 129 px banner: offsetY 100 gives progress ≈ 0.78 and a trim end of ≈
            // 0.62. Trim is capped at 0.8.
            val progress = (offsetY / bannerHeight).coerceIn(0f, 1f)
            val drawProgress = (0.8f * progress).coerceAtMost(0.8f)
            methods.startEndTrimMethod.invoke(drawable, 0f, drawProgress)
            methods.arrowEnabledMethod.invoke(drawable, true)
            methods.alphaMethod.invoke(drawable, 255)
        } catch (_: Exception) {
            // ignore
        }
    }

    private fun revealAdFromIdle() {
        // The current top margin moves into translationY, so the layout does not jump. The
        // animation then runs from margin 0, and showBanner sets the expanded margin at the end.
        cancelAnimations()
        val params = swipeRefresh.layoutParams as? FrameLayout.LayoutParams
        val existingMargin = params?.topMargin ?: 0
        setTopMargin(0)
        swipeRefresh.translationY = swipeRefresh.translationY + existingMargin

        adView.translationY = -bannerHeight.toFloat()
        maskView.translationY = -bannerHeight.toFloat()
        ViewExtensions.show(maskView)
        maskView.alpha = 0f
        adView.showAd()
        ViewExtensions.show(adView)

        animateBanner(collapse = false)
    }

    /**
     * Expands at once, without animation. The state becomes VISIBLE even when adView.hasAd() is
     * false; only the show calls are skipped.
     */
    private fun showAdAndExpand() {
        cancelAnimations()
        if (adView.hasAd()) {
            adView.showAd()
            ViewExtensions.show(adView)
            ViewExtensions.show(maskView)
        }
        state = State.VISIBLE
        swipeRefresh.setCurrentState("HOVER_FULL")
        updateRefreshOffset()

        adView.translationY = 0f
        maskView.translationY = 0f
        maskView.alpha = 1f
        swipeRefresh.translationY = 0f
        setTopMargin(getExpandedOffset())
        onVisibilityChanged?.invoke(true)
        if (adView.showClose) {
            adView.closeButtonContainer.visibility = View.VISIBLE
        }

        // The animated progress update runs on a later frame. Progress is not applied directly
        // here.
        swipeRefresh.post(autoShowRunnable)
        notifyColdStartReady()
    }

    private fun animateBanner(collapse: Boolean) {
        // Each animation starts from the views' current values, so a reversed or interrupted
        // animation continues from wherever it stopped.
        cancelAnimations()
        pendingCollapse = collapse
        val targetY = if (collapse) -bannerHeight.toFloat() else 0f
        val targetOffset = computeTargetOffset(if (collapse) 0f else 1f)

        val adAnimY = ObjectAnimator.ofFloat(adView, View.TRANSLATION_Y, adView.translationY, targetY)
        val maskAnimY = ObjectAnimator.ofFloat(maskView, View.TRANSLATION_Y, maskView.translationY, targetY)
        val maskAnimAlpha = ObjectAnimator.ofFloat(maskView, View.ALPHA, maskView.alpha, if (collapse) 0f else 1f)
        val spacerAnimY = ObjectAnimator.ofFloat(swipeRefresh, View.TRANSLATION_Y, swipeRefresh.translationY, targetOffset)
        // Each frame derives progress from the ad's translation, not from the layout's, so
        // listeners follow the banner.
        spacerAnimY.addUpdateListener {
            val progress = computeBannerScale(adView.translationY)
            applyProgress(progress, animated = false)
        }

        val animatorSet = AnimatorSet()
        currentAnimator = animatorSet
        animatorSet.apply {
            playTogether(adAnimY, maskAnimY, maskAnimAlpha, spacerAnimY)
            duration = 300
            interpolator = DecelerateInterpolator()
            addListener(object : AnimatorListenerAdapter() {
                // The cancelled flag stops the end callback that follows a cancel from finishing
                // the state change. The identity checks stop a replaced set from clearing its
                // successor's fields.
                private var cancelled = false
                override fun onAnimationCancel(animation: Animator) {
                    cancelled = true
                    if (currentAnimator === animation) {
                        currentAnimator = null
                        pendingCollapse = null
                    }
                }

                override fun onAnimationEnd(animation: Animator) {
                    if (cancelled) return
                    if (currentAnimator === animation) {
                        currentAnimator = null
                        pendingCollapse = null
                        if (collapse) {
                            finishCloseAnimation()
                        } else {
                            finishShowAnimation()
                        }
                    }
                }
            })
            start()
        }
    }

    private fun finishCloseAnimation() {
        resetToIdle()
    }

    private fun finishShowAnimation() {
        showBanner()
    }

    /**
     * The final expanded layout. It is the same as showAdAndExpand, except progress is applied at
     * once and the ad is not asked to show again.
     */
    private fun showBanner() {
        cancelAnimations()
        state = State.VISIBLE
        swipeRefresh.setCurrentState("HOVER_FULL")
        updateRefreshOffset()

        ViewExtensions.show(adView)
        ViewExtensions.show(maskView)
        adView.translationY = 0f
        maskView.translationY = 0f
        maskView.alpha = 1f
        swipeRefresh.translationY = 0f
        setTopMargin(getExpandedOffset())
        applyProgress(1f, animated = false)
        onVisibilityChanged?.invoke(true)
        if (adView.showClose) {
            adView.closeButtonContainer.visibility = View.VISIBLE
        }

        AppLogger.log("SecondFloorBanner", "state -> VISIBLE")
        notifyColdStartReady()
    }

    /**
     * Puts every view and margin back to the collapsed layout. After a user close, the ad is also
     * marked unavailable and cleared, and adSuppressed stays set until a successful load from
     * IDLE.
     */
    private fun resetToIdle() {
        state = State.IDLE
        resetRefreshOffset()
        swipeRefresh.setCurrentState("IDLE")

        ViewExtensions.hide(adView)
        adView.translationY = -bannerHeight.toFloat()
        ViewExtensions.hide(maskView)
        maskView.translationY = -bannerHeight.toFloat()
        maskView.alpha = 0f
        swipeRefresh.translationY = 0f
        setTopMargin(baseTopMargin)
        applyProgress(0f, animated = false)
        onVisibilityChanged?.invoke(false)
        adView.closeButtonContainer.visibility = View.GONE

        if (closeRequested) {
            closeRequested = false
            adSuppressed = true
            swipeRefresh.setNewBannerAdAvailable(false)
            updateRefreshOffset()
            adView.clearAdData()
            AppLogger.log("SecondFloorBanner", "ad cache cleared (closed by user)")
        }

        AppLogger.log("SecondFloorBanner", "state -> IDLE")
    }

    /**
     * Cancelling runs the set's cancel listener, which makes its end callback a no-op. The fields
     * are cleared here in any case.
     */
    private fun cancelAnimations() {
        swipeRefresh.removeCallbacks(autoShowRunnable)
        currentAnimator?.cancel()
        currentAnimator = null
        pendingCollapse = null
        hoverPending = false
    }

    /**
     * Freezes the state and only hides the views, so VISIBLE or READY survives the hidden tab. A
     * close in progress is completed instead, because its animation was just cancelled.
     */
    fun resetForTabHidden() {
        trendingVisible = false
        cancelAnimations()
        if (closeRequested) {
            resetToIdle()
            AppLogger.log("SecondFloorBanner", "resetForTabHidden -> close completed (interrupted)")
        }

        ViewExtensions.hide(adView)
        ViewExtensions.hide(maskView)

        AppLogger.log("SecondFloorBanner", "resetForTabHidden -> freeze, state=$state")
    }

    /**
     * Detaches the scroll listener, stops animations and releases the ad view.
     */
    fun destroy() {
        recyclerView.removeOnScrollListener(scrollListener)
        cancelAnimations()
        adView.destroy()
        onOffsetChanged = null
        onProgressChanged = null
        onRefreshRequested = null
        onColdStartReady = null
    }

    private fun notifyColdStartReady() {
        val callback = onColdStartReady ?: return
        // Cleared before invoking, so a call made from inside the callback cannot fire it twice.
        onColdStartReady = null
        AppLogger.log("SecondFloorBanner", "notifyColdStartReady")
        callback.invoke()
    }

    /**
     * The drawable methods found once by reflection and reused by every updateSpinner call.
     */
    private class ProgressDrawableMethods(
        val startEndTrimMethod: Method,
        val arrowEnabledMethod: Method,
        val alphaMethod: Method
    )
}
