/*
 * Schedules, loads and shows a native ad dialog for the video detail page, and swaps a fresh ad
 * into that dialog when the scene is entered again. scheduleShow waits a configured delay through
 * DelayScheduler, then runPendingShow goes through tryShow to startLoad; onEnterScene either
 * refreshes the live dialog or starts a new load. Each load owns its own BiddingNativeManager held
 * in biddingManager, which also serves as the "load in progress" flag, and the generation counter
 * lets a finished load notice that the dialog was closed meanwhile. Page pause and resume reach
 * both the delay and the dialog's auto-close timer, while onFullscreen and onDestroy tear
 * everything down.
 */
package com.transsion.player.longvideo.ad

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.scene.SceneLimiter
import com.transsion.ad.strategy.AdStrategyProvider
import com.transsion.player.longvideo.dialog.DelayScheduler
import kotlinx.coroutines.launch
import listener.AdLoadListener
import logging.AppLogger

class VideoDetailDialogAdLauncher {

    private class PendingShow(
        val host: Fragment,
        val containerId: Int,
        val onYield: (() -> Boolean)?
    )

    /**
     * Set only by showFragment and cleared only by closeAdDialog, so a dismissed fragment can
     * still be held here; callers therefore check isDismissed.
     */
    private var adFragment: VideoDetailDialogAdFragment? = null
    /**
     * Non-null only while a load is in flight; canLoadAd and refreshAd treat it as a lock allowing
     * one load at a time.
     */
    private var biddingManager: BiddingNativeManager? = null

    // Bumped whenever the dialog is closed so that in-flight loads can detect they are stale.
    private var generation = 0
    /**
     * Arguments for the delayed show, cleared on reschedule, on cancel and after the timer fires.
     */
    private var pendingShow: PendingShow? = null
    /**
     * Created lazily with the host of the first scheduleShow call and reused for every later call,
     * even with another host.
     */
    private var delayScheduler: DelayScheduler? = null

    fun isSceneAvailable(): Boolean {
        // Needs both a config for the scene and no active limit.
        return SceneConfigStore.getSceneConfig("VideoDetailDialogNativeScene") != null &&
            !SceneLimiter.isLimited("VideoDetailDialogNativeScene")
    }

    fun isAdShowing(): Boolean {
        val f = adFragment ?: return false
        return !f.isDismissed() && f.isAdded
    }

    fun scheduleShow(host: Fragment, containerId: Int, onYield: (() -> Boolean)?) {
        // Drops any earlier scheduled show so only the latest call can fire.
        delayScheduler?.clear()
        pendingShow = null

        if (!isSceneAvailable()) {
            AppLogger.info("VideoDetailDialog", "-> 3s ad scene unavailable, skip schedule")
            return
        }

        val configJson = SceneConfigStore.getSceneConfig("VideoDetailDialogNativeScene")
        // A missing key gives 0 and negatives are clamped below, so delayShow=3 waits 3000 ms.
        val delaySeconds = configJson?.get("delayShow")?.asInt ?: 0

        pendingShow = PendingShow(host, containerId, onYield)
        val s = delayScheduler ?: DelayScheduler(host).also { delayScheduler = it }
        s.schedule(delaySeconds.coerceAtLeast(0).toLong() * 1000L) {
            runPendingShow()
        }
    }

    private fun runPendingShow() {
        // The host may have been detached, or a dialog opened, during the delay, in which case
        // nothing is shown.
        pendingShow?.let { p ->
            if (p.host.isAdded && !isAdShowing()) {
                tryShow(p.host, p.containerId, fromEnterScene = true, onYield = p.onYield)
            }
        }
        // Cleared whether or not the ad was shown, so a fired timer never runs twice.
        pendingShow = null
    }

    fun onEnterScene(host: Fragment, containerId: Int, onYield: (() -> Boolean)?) {
        val existing = adFragment
        // A live dialog gets a new ad swapped in instead of a second dialog; containerId and
        // onYield go unused on that path.
        if (existing != null && !existing.isDismissed()) {
            refreshAd(host)
        } else {
            tryShow(host, containerId, fromEnterScene = false, onYield = onYield)
        }
    }

    private fun tryShow(
        host: Fragment,
        containerId: Int,
        fromEnterScene: Boolean,
        onYield: (() -> Boolean)?
    ) {
        if (!canLoadAd(host)) return
        // A true result from onYield cancels this attempt; null or false lets it proceed.
        if (onYield?.invoke() == true) {
            AppLogger.info("VideoDetailDialog", "-> 3s ad tryShow yield, skip")
            return
        }
        AppLogger.info(
            "VideoDetailDialog",
            "-> 3s ad tryShow fromEnterScene=$fromEnterScene"
        )
        startLoad(host, containerId, isRefresh = false)
    }

    fun onPagePause() {
        AppLogger.info(
            "VideoDetailDialog",
            "-> 3s ad onPagePause dialog=${adFragment != null}"
        )
        pauseDelay()
        adFragment?.pauseAutoCloseForPage()
    }

    fun onPageResume() {
        AppLogger.info(
            "VideoDetailDialog",
            "-> 3s ad onPageResume dialog=${adFragment != null}"
        )
        resumeDelay()
        adFragment?.resumeAutoCloseForPage()
    }

    fun onFullscreen() {
        // Nulling the manager before closing makes any listener still running see biddingManager
        // != manager and ignore its result.
        biddingManager?.destroy()
        biddingManager = null
        closeAdDialog("fullscreen")
        cancelPendingShow()
    }

    fun onDestroy() {
        cancelPendingShow()
        biddingManager?.destroy()
        biddingManager = null
        closeAdDialog("destroy")
    }

    private fun cancelPendingShow() {
        delayScheduler?.clear()
        pendingShow = null
    }

    private fun pauseDelay() {
        delayScheduler?.pause()
    }

    private fun resumeDelay() {
        delayScheduler?.resume()
    }

    private fun refreshAd(host: Fragment) {
        if (biddingManager != null) {
            AppLogger.info("VideoDetailDialog", "-> 3s ad refresh skip: already loading")
            return
        }
        // Auto-close is held while the new ad loads; the error, empty-result and failed-swap paths
        // resume it.
        adFragment?.pauseAutoCloseForRefresh()
        // containerId stays at its default 0, which is harmless because a refresh never reaches
        // showFragment.
        startLoad(host, isRefresh = true)
    }

    private fun closeAdDialog(reason: String) {
        // Bumped even when no dialog is open, so every load started before this call is treated as
        // stale.
        generation++
        val f = adFragment
        if (f != null && !f.isDismissed()) {
            AppLogger.info("VideoDetailDialog", "-> 3s ad closeDialog reason=$reason")
            f.dismissDialog()
        }
        adFragment = null
    }

    private fun canLoadAd(host: Fragment): Boolean {
        if (host.activity == null || host.activity?.isDestroyed == true || host.activity?.isFinishing == true) {
            return false
        }
        if (biddingManager != null) {
            AppLogger.info("VideoDetailDialog", "-> 3s ad skip: already loading")
            return false
        }
        return true
    }

    private fun startLoad(host: Fragment, containerId: Int = 0, isRefresh: Boolean = false) {
        val manager = BiddingNativeManager()
        biddingManager = manager
        // Compared when the load finishes: started at 2, a close in between makes generation 3,
        // and the loaded ad is destroyed rather than shown.
        val startGeneration = generation

        manager.setSceneId("VideoDetailDialogNativeScene")
        manager.setStrategy(AdStrategyProvider.getStrategy(null))
        manager.setListener(object : AdLoadListener() {
            override fun onAdError(code: TAdErrorCode?) {
                super.onAdError(code)
                // An error from a superseded manager must not release the lock held by the current
                // one.
                if (biddingManager == manager) {
                    biddingManager = null
                }
                manager.destroy()
                adFragment?.resumeAutoCloseForRefresh()
            }

            override fun onAdLoaded(bean: BiddingIntermediateMaterialBean?) {
                super.onAdLoaded(bean)
                // Results from a manager that is no longer current are dropped here without
                // destroying it.
                if (biddingManager != manager) return
                biddingManager = null

                if (bean == null) {
                    AppLogger.info("VideoDetailDialog", "-> 3s ad load empty")
                    manager.destroy()
                    adFragment?.resumeAutoCloseForRefresh()
                    return
                }

                if (startGeneration != generation) {
                    AppLogger.info(
                        "VideoDetailDialog",
                        "-> 3s ad load stale, generation=$startGeneration/$generation"
                    )
                    manager.destroy()
                    return
                }

                val activity: Activity? = host.activity
                if (activity == null || activity.isDestroyed || activity.isFinishing) {
                    manager.destroy()
                    return
                }

                if (isRefresh) {
                    val f = adFragment
                    if (f == null || f.isDismissed()) {
                        manager.destroy()
                        return
                    }
                    // On success the manager is not destroyed here but stays with the fragment; a
                    // false result destroys it and restarts the timer.
                    if (!f.swapAd(manager, bean)) {
                        manager.destroy()
                        adFragment?.resumeAutoCloseForRefresh()
                    }
                } else {
                    showFragment(host, containerId, manager, bean)
                }
            }
        })

        // Loading runs in the host's lifecycleScope, so it is tied to that fragment's lifecycle.
        host.lifecycleScope.launch {
            manager.loadAd()
        }
    }

    private fun showFragment(
        host: Fragment,
        containerId: Int,
        manager: BiddingNativeManager,
        bean: BiddingIntermediateMaterialBean
    ) {
        // 0 is the default from startLoad and names no view, so the ad is discarded.
        if (containerId == 0) {
            AppLogger.warn(
                "VideoDetailDialog",
                "-> 3s ad skip show: containerId invalid"
            )
            manager.destroy()
            return
        }
        val f = VideoDetailDialogAdFragment()
        // The fragment is stored before it is shown, so a later onEnterScene already takes the
        // refresh path.
        f.setBiddingAd(manager, bean)
        adFragment = f
        f.showInContainer(host, containerId)
    }
}
