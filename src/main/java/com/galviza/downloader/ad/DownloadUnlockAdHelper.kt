/*
 * Gates a download behind an ad: showAd checks a per-day unlock quota, loads a rewarded video ad
 * and, if that errors or fails to show, falls back to an interstitial ad. Both bidding managers
 * report through one shared listener, which uses rewardedPhase to pick the manager to show and to
 * decide what a close means. The fields adLoading, rewarded and rewardedPhase carry the flow
 * across these asynchronous callbacks. The daily count is kept in LaunchReportStorage and grows
 * whenever either ad is displayed. preloadAd warms both ad scenes ahead of time, and the owner
 * calls destroy to release whichever manager is still held.
 */
package com.galviza.downloader.ad

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import callback.BiddingCallback
import com.hisavana.common.bean.TAdErrorCode
import com.therouter.TheRouter
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.interstitial.BiddingInterstitialManager
import com.transsion.ad.bidding.video.BiddingVideoManager
import com.transsion.ad.strategy.AdStrategyHelper
import com.transsion.baselib.report.launch.LaunchReportStorage
import com.transsion.memberapi.IPremiumApi
import com.galviza.downloader.R
import kotlinx.coroutines.launch
import logging.AppLogger
import repository.RepositoryHolder
import toast.ToastUtil

/**
 * 下载解锁广告帮助类
 *
 * 流程：
 *  1. 次数判断：adTimes < 0 不限次数；adTimes == 0 或当天次数已达上限 → 提示 + onFail()
 *  2. 请求激励广告
 *       激励失败/无填充 → 自动切换插屏兜底
 *  3. 回调 onSuccess() / onFail()
 *  4. Dispose 当次使用的广告管理器
 */
class DownloadUnlockAdHelper(
    private val activity: AppCompatActivity,
    private val onSuccess: () -> Unit,
    private val onFail: () -> Unit
) {

    /**
     * Each load method destroys the previous manager of its own kind before creating a new one, so
     * at most one instance of each kind is held.
     */
    private var videoManager: BiddingVideoManager? = null
    private var interstitialManager: BiddingInterstitialManager? = null
    /**
     * Set by showAd and cleared on display or on the final interstitial failure; a rewarded
     * failure leaves it set because the interstitial fallback is then still loading.
     */
    private var adLoading = false
    /**
     * Set by the reward callback and read on close, where it decides between onSuccess and onFail
     * for the rewarded phase.
     */
    private var rewarded = false
    /**
     * Every callback branches on this because both managers share one listener; it is true until
     * the fallback to the interstitial starts.
     */
    private var rewardedPhase = true

    /**
     * Built lazily with a null source, whereas preloadAd passes its own source to the same
     * builder.
     */
    private val adParams by lazy { AdStrategyHelper.buildAdParams(null) }

    private val biddingListener = object : BiddingCallback {

        override fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {
            AppLogger.d(
                "DownloadUnlockAdHelper",
                "onBiddingLoad rewarded=$rewardedPhase ecpm=$bean"
            )
            // If the manager for the current phase was already disposed, the safe call turns the
            // show into a no-op.
            val bidding = if (rewardedPhase) videoManager else interstitialManager
            bidding?.show(activity, bean)
        }

        override fun onBiddingWrapperAdRewarded(bean: BiddingIntermediateMaterialBean?) {
            AppLogger.d(
                "DownloadUnlockAdHelper",
                "onBiddingWrapperAdRewarded rewarded=$rewardedPhase 激励发奖，标记 isRewarded"
            )
            rewarded = true
        }

        override fun onBiddingWrapperAdDisplay(bean: BiddingIntermediateMaterialBean?) {
            AppLogger.d(
                "DownloadUnlockAdHelper",
                "onBiddingWrapperAdDisplay rewarded=$rewardedPhase 广告展示，重置 isAdLoading"
            )
            adLoading = false
            // The count grows at display, not at reward or close, so a rewarded ad closed before
            // the reward still uses one of the day's unlocks.
            saveUnlockState()
        }

        override fun onBiddingError(code: TAdErrorCode?) {
            AppLogger.d(
                "DownloadUnlockAdHelper",
                "onBiddingError rewarded=$rewardedPhase code=$code → 转插屏兜底/失败"
            )
            // An error here and a show error below both go to onAdFailed, so the same code path
            // handles them in either phase.
            onAdFailed()
        }

        override fun onBiddingWrapperAdShowError(bean: BiddingIntermediateMaterialBean?) {
            AppLogger.d(
                "DownloadUnlockAdHelper",
                "onBiddingWrapperAdShowError rewarded=$rewardedPhase → 转插屏兜底/失败"
            )
            onAdFailed()
        }

        override fun onBiddingWrapperAdClose(bean: BiddingIntermediateMaterialBean?) {
            AppLogger.d(
                "DownloadUnlockAdHelper",
                "onBiddingWrapperAdClose rewarded=$rewardedPhase isRewarded=$rewarded"
            )
            // In the rewarded phase success needs the reward flag, which is reset so a later
            // attempt starts clean; an interstitial close always counts as success because it has
            // no reward step.
            if (rewardedPhase) {
                if (rewarded) {
                    rewarded = false
                    AppLogger.d("DownloadUnlockAdHelper", "激励已发奖 → 解锁成功 onSuccess")
                    onSuccess()
                } else {
                    AppLogger.d("DownloadUnlockAdHelper", "激励未发奖直接关闭 → onFail")
                    onFail()
                }
                disposeRewarded()
            } else {
                AppLogger.d("DownloadUnlockAdHelper", "插屏正常显示并关闭 → 解锁成功 onSuccess")
                onSuccess()
                disposeInterstitial()
            }
        }
    }

    fun showAd() {
        // A repeat call while loading returns without firing onSuccess or onFail.
        if (adLoading) {
            AppLogger.d("DownloadUnlockAdHelper", "showAd 广告加载中，防重入 return")
            return
        }

        if (!hasUnlockQuota()) {
            AppLogger.d("DownloadUnlockAdHelper", "showAd 下载激励解锁广告次数已用完 → 提示上限")
            ToastUtil.showShort(R.string.download_ad_unlock_limit_reached)
            onFail()
            return
        }

        adLoading = true
        AppLogger.d("DownloadUnlockAdHelper", "showAd 开始请求激励广告")
        loadRewardedAd()
    }

    // ---- 广告计次 ----

    fun hasUnlockQuota(): Boolean {
        // A missing premium API gives 0, which denies unlocking; with adTimes 3, a count of 2
        // passes (2 < 3) and a count of 3 does not.
        val adTimes = TheRouter.get(IPremiumApi::class.java)
            ?.getAdTimes() ?: 0

        // -1 表示无限制
        if (adTimes < 0) return true

        // 0 表示不可用
        if (adTimes <= 0) return false

        val today = getUnlockCount()
        return today < adTimes
    }

    // 今日已解锁次数（日期变化时重置为 0）
    private fun getUnlockCount(): Int {
        val savedDate = LaunchReportStorage.getStorage().getString("kB4nPq7wX2vRtM9s", "")
        val currentDate = RepositoryHolder.currentDate()
        // On a date change the count is reset to 0 but the new date is not written;
        // saveUnlockState stores the date, so after a rollover the next save writes 1.
        if (savedDate != currentDate) {
            LaunchReportStorage.getStorage().putInt("dH8jLm3cV5xNzQ1f", 0)
            return 0
        }
        return LaunchReportStorage.getStorage().getInt("dH8jLm3cV5xNzQ1f", 0)
    }

    // 保存解锁日期并将计数 +1
    private fun saveUnlockState() {
        // Reading through getUnlockCount means a save on a new day starts from 0 and stores 1.
        val count = getUnlockCount() + 1
        LaunchReportStorage.getStorage().putString("kB4nPq7wX2vRtM9s", RepositoryHolder.currentDate())
        LaunchReportStorage.getStorage().putInt("dH8jLm3cV5xNzQ1f", count)
    }

    private fun onAdFailed() {
        // A rewarded failure falls back to the interstitial, still loading; an interstitial failure
        // ends the flow with onFail.
        if (rewardedPhase) {
            AppLogger.d("DownloadUnlockAdHelper", "handleAdFail 激励失败 → 请求插屏兜底")
            disposeRewarded()
            loadInterstitialAd()
        } else {
            adLoading = false
            AppLogger.d("DownloadUnlockAdHelper", "handleAdFail 插屏也失败 → onFail")
            disposeInterstitial()
            ToastUtil.showShort(R.string.download_unlock_ad_fail_tips)
            onFail()
        }
    }

    // ---- 广告加载 ----

    private fun loadRewardedAd() {
        val sceneId = "DownloadInterceptRewarded"
        rewardedPhase = true
        AppLogger.d("DownloadUnlockAdHelper", "loadRewardedAd sceneId=$sceneId")
        // Releases any earlier video manager so that repeated showAd calls do not leave two of
        // them alive.
        disposeRewarded()
        val manager = BiddingVideoManager().apply {
            setSceneId(sceneId)
            setAdParams(adParams)
            setActivity(activity)
            setListener(biddingListener)
        }
        videoManager = manager
        // loadAd runs in the activity's lifecycleScope and is cancelled with it; the result comes
        // back only through biddingListener.
        activity.lifecycleScope.launch {
            manager.loadAd()
        }
    }

    private fun loadInterstitialAd() {
        val sceneId = "DownloadInterceptInterstitial"
        // The phase flips before loading, so the callbacks for this load are routed to
        // interstitialManager and to the no-reward close branch.
        rewardedPhase = false
        AppLogger.d("DownloadUnlockAdHelper", "loadInterstitialAd sceneId=$sceneId（激励兜底）")
        disposeInterstitial()
        val manager = BiddingInterstitialManager().apply {
            setSceneId(sceneId)
            setAdParams(adParams)
            setActivity(activity)
            setListener(biddingListener)
        }
        interstitialManager = manager
        activity.lifecycleScope.launch {
            manager.loadAd()
        }
    }

    // ---- 资源释放 ----

    private fun disposeRewarded() {
        videoManager?.destroy()
        videoManager = null
    }

    private fun disposeInterstitial() {
        interstitialManager?.destroy()
        interstitialManager = null
    }

    /**
     * Releases both managers but leaves adLoading and the other flags as they are.
     */
    fun destroy() {
        AppLogger.d("DownloadUnlockAdHelper", "destroy 释放广告资源")
        disposeRewarded()
        disposeInterstitial()
    }

    // ---- 静态预请求 ----

    companion object {
        fun preloadAd(source: String?) {
            // 仅会员策略或激励次数不可用时直接跳过预请求
            val premiumApi = TheRouter.get(IPremiumApi::class.java)
            if (premiumApi == null) return
            // Strategy value 2 is the case the log calls members-only, and it skips preloading.
            if (premiumApi.getUnlockStrategy() == 2) {
                AppLogger.d("DownloadUnlockAdHelper", "preloadAd 策略2(仅会员) 无激励入口，跳过预请求")
                return
            }
            val adTimes = premiumApi.getAdTimes()
            // Only -1 counts as unlimited here, while hasUnlockQuota treats any negative value
            // that way; for example, adTimes -2 skips the preload even though hasUnlockQuota
            // returns true.
            if (adTimes != -1 && adTimes <= 0) {
                AppLogger.d("DownloadUnlockAdHelper", "preloadAd 激励次数不可用(adTimes=$adTimes)，跳过预请求")
                return
            }

            val adParams: Map<String, Any?> = AdStrategyHelper.buildAdParams(source)
            AppLogger.d("DownloadUnlockAdHelper", "preloadAd 预请求激励+插屏")
            // These scene ids are the ones loadRewardedAd and loadInterstitialAd later request.
            BiddingVideoManager.preload("DownloadInterceptRewarded", adParams)
            BiddingInterstitialManager.preload("DownloadInterceptInterstitial", adParams)
        }
    }
}
