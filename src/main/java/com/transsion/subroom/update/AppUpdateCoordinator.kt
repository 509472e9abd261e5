/*
 * Runs a single app update check and then shows its pending update dialog. requestCheck marks a
 * check as wanted and, after 2 seconds, scheduleCheck asks UpdateManager for a result when
 * AdManager reports a connection. A network reconnect repeats a check that was requested but never
 * completed. When an update is available, the code posts UpdateResultEvent on the
 * application-scope FlowEventBus and has schedulePendingDisplay show the dialog on a resumed host
 * activity; resuming the host or returning to the foreground retries the display. reset increments
 * sessionId, and any task started under an older session then stops before it changes state. start
 * must be called to register the network and foreground listeners.
 */
package com.transsion.subroom.update

import android.app.Activity
import android.net.Network
import android.net.NetworkCapabilities
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.transsion.baselib.report.AppForegroundTracker
import com.transsion.baseui.activity.BaseCommonActivity
import com.transsion.usercenterapi.UpdateResultEvent
import com.transsion.version.update.UpdateCheckResult
import com.transsion.version.update.UpdateManager
import com.galviza.flow.event.AppScopeVMlProvider
import com.galviza.flow.event.FlowEventBus
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import th.AdManager
import th.NetworkListener

object AppUpdateCoordinator : NetworkListener, AppForegroundTracker.BackgroundStatusListener {
    /**
     * Guards start so that the listeners are registered only once.
     */
    private val started = AtomicBoolean(false)
    /**
     * SupervisorJob keeps one failed task from cancelling the others, and all launched work runs
     * on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Each task captures this value when it is scheduled and compares it again later, so work
     * started before a reset drops its result.
     */
    private var sessionId: Long = 0L

    //是否检查完成，注意检查完成不代表结果
    private var checkCompleted = false
    private var checkJob: Job? = null
    private var displayJob: Job? = null

    //重试三次间隔
    private const val DISPLAY_RETRY_INTERVAL = 300L

    //检查请求，请求成功后才会去检查，如果已经检查过，就不请求
    private var checkRequested = false

    //展示请求，展示请求后，才会去展示，如果未检查过，就不触发展示
    private var displayRequested = false

    /**
     * Returns the top activity only if the app is in the foreground, the activity is alive and a
     * BaseCommonActivity, and it is at least RESUMED when it exposes a lifecycle. Otherwise it
     * returns null.
     */
    private fun findUpdatableActivity(): Activity? {
        if (AppForegroundTracker.isBackground()) {
            return null
        }
        val activity = AppForegroundTracker.topActivity() ?: return null
        if (activity.isFinishing || activity.isDestroyed) {
            return null
        }
        // 仅宿主页面展示更新弹窗
        if (activity !is BaseCommonActivity) {
            AppLogger.debug(
                "update",
                msg = "非宿主页面不展示更新弹窗 activity=$activity"
            )
            return null
        }
        if (activity !is LifecycleOwner) {
            return activity
        }

        return activity
            .takeIf { it.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) }
    }


    /**
     * Rethrows cancellation so that cancel() still stops the job, and logs any other throwable
     * instead of letting it reach the scope.
     */
    private fun launchUpdateTask(
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return scope.launch {
            try {
                block.invoke(this)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                AppLogger.i(
                    "update",
                    "应用更新协调异常: ${e.stackTraceToString()}",
                    true
                )
            }
        }
    }

    /**
     * 调用更新接口
     */
    private fun scheduleCheck(delayMillis: Long) {
        // Stops duplicate checks from repeated requests or reconnects: a check needs a request, no
        // completed result and no check already running.
        if (!checkRequested || checkCompleted || checkJob?.isActive == true) {
            AppLogger.debug(
                "update",
                msg = "scheduleCheck checkRequested:$checkRequested checkCompleted:$checkCompleted" +
                        "，JobisActive:${checkJob?.isActive}"
            )
            return
        }

        val requestSessionId = sessionId
        checkJob = launchUpdateTask {
            try {
                if (delayMillis > 0) {
                    delay(delayMillis)
                }
                // Checked again after the delay because reset may have run while this task was
                // waiting.
                if (requestSessionId != sessionId) return@launchUpdateTask
                // When offline the task ends without setting checkCompleted, so a later
                // onConnected can start the check again.
                if (AdManager.isConnected()) {
                    val updateResult = UpdateManager.getInstance().checkUpdate(
                        "main_page",
                        "wefeed-mobile-bff", ""
                    )
                    if (requestSessionId != sessionId) {
                        return@launchUpdateTask
                    }
                    // For example, REQUEST_FAILED leaves this false and a reconnect retries, while
                    // a "no update" result ends all further checks.
                    checkCompleted = updateResult != UpdateCheckResult.REQUEST_FAILED
                    if (updateResult == UpdateCheckResult.UPDATE_AVAILABLE) {
                        val event = UpdateResultEvent(true)
                        val eventBus = AppScopeVMlProvider.getApplicationScopeViewModel(FlowEventBus::class.java)
                        eventBus.postEvent(UpdateResultEvent::class.java.name, event, 0L)
                        // Must be set before the call below, because schedulePendingDisplay
                        // returns early while it is false.
                        displayRequested = true
                        schedulePendingDisplay()
                    }
                    AppLogger.debug("update", msg = "自动更新检查完成 result=$updateResult")
                } else {
                    AppLogger.debug("update", msg = "自动更新检查等待网络恢复")
                }
            } finally {
                // Clears the field only in the same session, since after a reset a newer job may
                // already hold it.
                if (requestSessionId == sessionId) {
                    checkJob = null
                }
            }
        }
    }

    private fun schedulePendingDisplay() {
        if (!displayRequested || displayJob?.isActive == true) {
            AppLogger.debug(
                "update",
                msg = "schedulePendingDisplay requested=$displayRequested, isActive=${displayJob?.isActive}"
            )
            return
        }
        val requestSessionId = sessionId
        displayJob = launchUpdateTask {
            try {
                // Attempts 0 and 1 each wait 300 ms and attempt 2 does not, so the whole run takes
                // about 600 ms. If every attempt fails, displayRequested stays true for a later
                // host resume or foreground event.
                repeat(3) { attempt ->
                    if (requestSessionId != sessionId) return@launchUpdateTask
                    val activity = findUpdatableActivity()
                    if (activity != null) {
                        AppLogger.debug(
                            "update",
                            msg = "schedulePendingDisplay delay, showPendingUpdate， $activity"
                        )
                        UpdateManager.getInstance().showPendingUpdate(activity)
                        // Cleared only after the dialog is shown, so later triggers do not show it
                        // a second time.
                        displayRequested = false
                        return@launchUpdateTask
                    }
                    // Gives up at once in the background, because onBackgroundStatusChange
                    // schedules the display again on return to the foreground.
                    if (AppForegroundTracker.isBackground()) {
                        AppLogger.debug("update", msg = "schedulePendingDisplay isBackground")
                        return@launchUpdateTask
                    }

                    if (attempt < 2) {
                        AppLogger.debug("update", msg = "schedulePendingDisplay delay, attempt=$attempt")
                        delay(DISPLAY_RETRY_INTERVAL)
                    }
                }
            } finally {
                if (requestSessionId == sessionId) {
                    displayJob = null
                }
            }
        }

    }

    fun start() {
        if (!started.compareAndSet(false, true)) return
        AdManager.register(this)
        AppForegroundTracker.addBackgroundStatusListener(this)
    }

    /**
     * Subroom 主页面恢复时尝试消费待展示更新。
     */
    fun onHostResumed() {
        launchUpdateTask {
            schedulePendingDisplay()
        }
    }

    /**
     * 请求更新检查
     * 当前请求如果已经检查过，则直接忽略请求
     */
    fun requestCheck() {
        // Captured at call time, so a reset that happens before the coroutine runs discards this
        // request.
        val requestSessionId = sessionId
        launchUpdateTask {
            // 必须同一次会话，才行
            if (requestSessionId != sessionId) {
                return@launchUpdateTask
            }
            // 如果已经请求过，直接跳过
            if (checkRequested) {
                return@launchUpdateTask
            }
            checkRequested = true
            // Waits 2000 ms before the network call.
            scheduleCheck(2000)
        }
    }

    override fun onBackgroundStatusChange(isBackground: Boolean) {
        if (isBackground) return
        launchUpdateTask { schedulePendingDisplay() }
    }

    override fun onConnected(
        network: Network, networkCapabilities: NetworkCapabilities
    ) {
        // The guard in scheduleCheck ignores this unless a check was requested and has not
        // completed.
        launchUpdateTask { scheduleCheck(0) }
    }

    override fun onDisconnected() {
    }

    /**
     * 重置协调器：取消尚未落地的检查/展示任务，清空缓存标记。
     */
    fun reset() {
        // Incremented first so that running tasks see the mismatch; displayRequested is left
        // unchanged, so a display that is already pending can still happen.
        sessionId++
        checkJob?.cancel()
        checkJob = null
        displayJob?.cancel()
        displayJob = null
        checkCompleted = false
        checkRequested = false
    }
}
