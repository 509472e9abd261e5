/*
 * Decides whether to show a product shop popup on the short-drama detail page, and if so, delays
 * it, fetches play-page data and shows the dialog. schedule runs the scene gates in canShowScene,
 * stores the request in pendingShow and arms the DelayScheduler. When the delay fires,
 * flushPendingShow hands the request to maybeShow. maybeShow launches a coroutine on the host's
 * lifecycle that fetches data, checks again and shows the dialog. The daily count, its date and
 * the last show time live in LaunchReportStorage: canShowScene reads them and maybeShow writes
 * them only after a show.
 */
package com.transsion.player.longvideo.ecommerce

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import repository.RepositoryHolder
import com.transsion.ad.scene.AdSceneController
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.scene.SceneLimits
import com.transsion.baselib.report.launch.LaunchReportStorage
import com.transsion.player.longvideo.dialog.DelayScheduler
import fh.ServiceLocator
import logging.AppLogger
import api.ECommerceApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 短剧详情页 — 电商商单弹窗调度器。
 *
 * 校验链：
 * 1. 场景配置为空 → 跳过
 * 2. 场景开关 off → 跳过
 * 3. 当日展示次数已到上限 → 跳过
 * 4. 间隔上限（距上次展示时间 < 配置间隔秒）→ 跳过
 * 5. LAND / 高优对话框占屏（yieldCheck 为 true）→ 跳过
 * 6. 弹窗展示后 → 写 LaunchStore 计数
 *
 * 延迟调度：按 `delayShow` 秒（小于 0 按 0）延迟后拉取 play-page 数据，拉到有效数据才展示弹窗。
 */
class ECommerceShopLauncher {

    /** 调 api 拉商单的真正在跑 job（reset 会 cancel，duplicate sid 会跳过）*/
    @Volatile
    private var job: Job? = null

    /**
     * Built from the host passed to the first schedule call and reused by every later call; reset
     * clears its pending tasks but keeps the instance.
     */
    private var delayScheduler: DelayScheduler? = null
    /**
     * Holds only the latest request; a newer schedule replaces it, so only the last call within
     * the delay window reaches maybeShow.
     */
    private var pendingShow: PendingShow? = null

    private class PendingShow(
        val host: Fragment,
        val containerId: Int,
        val sid: String?,
        val pageName: String?,
        val yieldCheck: (() -> Boolean)?,
    )

    /**
     * 取消所有未触发的延迟调度 + 未派发的弹窗，并取消当前在跑的 api 请求。
     */
    fun reset() {
        /**
         * Clearing inFlightSid lets a later schedule with the same sid fetch again instead of
         * being taken as a duplicate.
         */
        delayScheduler?.clear()
        pendingShow = null
        job?.cancel()
        job = null
        inFlightSid = null
    }

    /**
     * Before the first schedule there is no scheduler, so pause and resume do nothing; `?: Unit`
     * keeps the return type Unit in both cases.
     */
    fun pause() = delayScheduler?.pause() ?: Unit
    fun resume() = delayScheduler?.resume() ?: Unit

    /** 进入短剧详情页入口：校验场景后调度延迟 + 拉数 + 显示 */
    fun schedule(
        host: Fragment,
        containerId: Int,
        sid: String?,
        pageName: String?,
        yieldCheck: (() -> Boolean)?,
    ) {
        // 同 sid 已在飞 fetch → 跳过重发，避免双计数 / 双展示
        if (job?.isActive == true && inFlightSid == sid) {
            // The skip holds only while the job is still active; once the fetch ends, the same sid
            // can be scheduled again.
            AppLogger.info(TAG, "ecommerce same subject fetch in flight, skip duplicate schedule")
            return
        }
        // Cleared before the gate check, so a failing canShowScene also drops any earlier pending
        // request.
        delayScheduler?.clear()
        pendingShow = null
        if (!canShowScene()) return

        val cfg = SceneConfigStore.getSceneConfig(SCENE_KEY)
        // delayShow is in seconds and defaults to 0 when absent; for example, 3 becomes 3000 ms
        // and -2 is clamped to 0 ms below.
        val delay = cfg?.get("delayShow")?.asInt ?: 0
        pendingShow = PendingShow(host, containerId, sid, pageName, yieldCheck)
        (delayScheduler ?: DelayScheduler(host).also {
            delayScheduler = it
        }).schedule(delay.coerceAtLeast(0) * 1000L) {
            flushPendingShow()
        }
    }

    /**
     * 当前真正在飞 fetch 的 sid，让重入方法判相同 sid 跳过；
     * 协程启动时写入，reset 时清空。
     */
    @Volatile private var inFlightSid: String? = null

    /**
     * 拉商单弹窗：在 IO 线程请求 play-page 接口数据，拉到有效数据后才弹窗。
     *
     * 「计数 / 记录」两件事（次数 / 展示时间）放在最后**真正调用 show** 之后，
     * 不在入口就计，避免「入口命中但 api 报错 / yield 接管」
     * 等导致无弹窗却累计计数。
     */
    private fun maybeShow(
        host: Fragment,
        containerId: Int,
        sid: String?,
        pageName: String?,
        yieldCheck: (() -> Boolean)?,
    ) {
        // Without a sid there is nothing to fetch; host must be added and resumed at the moment
        // the delay fires.
        if (sid == null) return
        if (!host.isAdded || !host.isResumed) return
        // 入口前已被 LAND / 高优占屏 yield → 直接 skip 调接口（省一次请求）
        if (yieldCheck?.invoke() == true) {
            AppLogger.info(TAG, "ecommerce skip before fetch, yield to LAND/higher dialog")
            return
        }
        // Kept in job so reset and the duplicate check in schedule can see it; lifecycleScope also
        // cancels it when the host's lifecycle is destroyed.
        job = host.lifecycleScope.launch {
            inFlightSid = sid
            // 接口异常取 null + 写日志走 empty 分支
            val data = runCatching {
                withContext(Dispatchers.IO) {
                    val api = ServiceLocator.getNetService().create(ECommerceApi::class.java)
                    api.getPlayPageData(sid).data
                }
            }.onFailure { e ->
                AppLogger.error(TAG, "ecommerce play-page fail msg=${e.message}")
            }.getOrNull()

            // A failed request (null) and a response with no products both end here without
            // counting.
            if (data == null || !ECommerceShopDialog.hasAnyProducts(data)) {
                AppLogger.info(TAG, "ecommerce play-page empty, skip dialog")
                return@launch
            }
            // double-check yield（fetch 期间 LAND/higher 弹窗起来）—— 仅在「fetch → show」之间生效。
            if (yieldCheck?.invoke() == true) {
                AppLogger.info(TAG, "ecommerce play-page ready but yield to LAND/higher dialog, skip")
                return@launch
            }
            // The fetch suspends, so the host may have been removed or paused meanwhile.
            if (!host.isAdded || !host.isResumed) return@launch
            val dialog = ECommerceShopDialog()
            dialog.setPageInfo(data, pageName, sid)
            dialog.showInContainer(host, containerId)

            // 计数 —— 真正 show 成功后才记录
            LaunchReportStorage.getStorage().putInt(
                KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_COUNT,
                LaunchReportStorage.getStorage().getInt(KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_COUNT, 0) + 1,
            )
            // This timestamp feeds the interval gate in canShowScene, and the count written just
            // above feeds the daily gate.
            LaunchReportStorage.getStorage().putLong(
                KEY_SCENE_ECOMMERCE_SHOP_LAST_SHOW_TIME,
                System.currentTimeMillis(),
            )
        }
    }

    private fun flushPendingShow() {
        // Runs once per armed delay, and pendingShow is cleared afterward so it cannot fire twice.
        pendingShow?.let { maybeShow(it.host, it.containerId, it.sid, it.pageName, it.yieldCheck) }
        pendingShow = null
    }

    /**
     * 场景开关 / 日次数 / 间隔三重校验。
     *
     * 「计数」由 [maybeShow] 在 dialog **真正 show 后**才写入 LaunchStore，本入口只在跨天时重置计数，
     * 避免「入口命中但 api 报错 / yield 接管」导致累计计数偏高。
     */
    private fun canShowScene(): Boolean {
        // A missing scene config blocks the popup outright.
        SceneConfigStore.getSceneConfig(SCENE_KEY) ?: return false
        if (AdSceneController.isSceneOff(SCENE_KEY)) {
            AppLogger.info(TAG, "ecommerce shop scene off, skip")
            return false
        }
        val maxCount = SceneLimits.getDailyLimit(SCENE_KEY)
        // 日次：跨天重置
        val today = RepositoryHolder.currentDate()
        val savedDate = LaunchReportStorage.getStorage().getString(KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_DATE, "").orEmpty()
        // When the stored date does not contain today's date, the count is reset, so the first
        // check of a new day starts from 0.
        if (!savedDate.contains(today)) {
            LaunchReportStorage.getStorage().putString(KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_DATE, today)
            LaunchReportStorage.getStorage().putInt(KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_COUNT, 0)
        }
        val shownToday = LaunchReportStorage.getStorage().getInt(KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_COUNT, 0)
        // A negative limit never falls in 0..shownToday, so it means no cap; with limit 3,
        // shownToday 3 blocks and shownToday 2 passes, and limit 0 always blocks.
        if (maxCount in 0..shownToday) {
            AppLogger.info(TAG, "ecommerce shop daily limit reached, skip")
            return false
        }
        // For example, a 60 s interval gives 60000 ms, so a last show 30 s ago is skipped;
        // lastTime 0 means no recorded show.
        val intervalMs = SceneLimits.getIntervalSeconds(SCENE_KEY) * 1000L
        val lastTime = LaunchReportStorage.getStorage().getLong(KEY_SCENE_ECOMMERCE_SHOP_LAST_SHOW_TIME, 0L)
        if (intervalMs > 0L && lastTime > 0L && System.currentTimeMillis() - lastTime < intervalMs) {
            AppLogger.info(TAG, "ecommerce shop interval limit, skip")
            return false
        }
        return true
    }

    /**
     * The KEY_ constants are the LaunchReportStorage keys shared by canShowScene (read, daily
     * reset) and maybeShow (write).
     */
    companion object {
        private const val TAG = "Ecommerce"
        private const val SCENE_KEY = "VideoDetailEcommerceScene"
        private const val KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_DATE = "ecommerce_shop_show_date"
        private const val KEY_SCENE_ECOMMERCE_SHOP_DAILY_SHOW_COUNT = "ecommerce_shop_daily_count"
        private const val KEY_SCENE_ECOMMERCE_SHOP_LAST_SHOW_TIME = "ecommerce_shop_last_show_time"
    }
}
