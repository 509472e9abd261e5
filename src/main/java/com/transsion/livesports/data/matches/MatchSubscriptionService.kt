/*
 * Turns subscribe and unsubscribe requests into controller calls run on a coroutine scope, then
 * reports each MatchSubscriptionOutcome through exactly one MatchSubscriptionCallback method. Both
 * public entry points pass through dispatch, where a boolean flag chooses which controller method
 * runs. Bad input is rejected on the caller's thread before any coroutine starts. The default
 * scope joins a SupervisorJob, the immediate main dispatcher and a logging exception handler, and
 * the shared instance uses the hub's controller.
 */
package com.transsion.livesports.data.matches

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * 订阅协调服务。
 *
 * - 订阅 / 取消订阅交给 [MatchSubscriptionController]，在 [scope] 中执行
 * - 默认 [scope] 运行在主线程，结果拆成 [MatchSubscriptionCallback] 回调
 */
class MatchSubscriptionService(
    private val controller: MatchSubscriptionController,
    private val scope: CoroutineScope = CoroutineScope(
        SupervisorJob() + Dispatchers.Main.immediate + UncaughtExceptionLogger(),
    ),
) {
    /**
     * 记录作用域内未捕获的异常。
     */
    private class UncaughtExceptionLogger :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        /**
         * Only logs the failure; because the default scope uses a SupervisorJob, one failed launch
         * does not cancel the scope for later requests.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            AppLogger.i("MatchSubscriptionService", "uncaught exception: ${exception.message}", true)
        }
    }

    /**
     * 订阅入口。
     */
    fun subscribe(
        matchId: String,
        startTime: Long,
        league: String?,
        homeName: String?,
        awayName: String?,
        callback: MatchSubscriptionCallback,
    ) {
        // Passes true, so dispatch calls controller.subscribe.
        dispatch(matchId, startTime, league, homeName, awayName, true, callback)
    }

    /** 取消订阅入口。 */
    fun unsubscribe(
        matchId: String,
        startTime: Long,
        league: String?,
        homeName: String?,
        awayName: String?,
        callback: MatchSubscriptionCallback,
    ) {
        // Passes false, so dispatch calls controller.unsubscribe.
        dispatch(matchId, startTime, league, homeName, awayName, false, callback)
    }

    private fun dispatch(
        matchId: String,
        startTime: Long,
        league: String?,
        homeName: String?,
        awayName: String?,
        subscribe: Boolean,
        callback: MatchSubscriptionCallback,
    ) {
        // 快速失败：比赛 ID 为空 / startTime 非正，无需进入协程。
        if (matchId.isBlank() || startTime <= 0L) {
            // The error callback runs synchronously on the caller's thread, so startTime 0 reports
            // before this method returns and the controller is never called.
            callback.onError(matchId, "invalid matchId or startTime")
            return
        }
        val params = MatchSubscriptionPayload(
            matchId = matchId,
            startTime = startTime,
            league = league,
            homeName = homeName,
            awayName = awayName,
        )
        // With the default Main.immediate dispatcher, a call already on the main thread starts
        // this block at once, up to the first suspension.
        scope.launch {
            val result: MatchSubscriptionOutcome =
                try {
                    if (subscribe) {
                        controller.subscribe(params)
                    } else {
                        controller.unsubscribe(params)
                    }
                } catch (t: Throwable) {
                    // 任何异常都转为 Failure，保证 callback 只调一次。
                    AppLogger.i(
                        "MatchSubscriptionService",
                        "dispatch: controller threw, matchId=$matchId, msg=${t.message}",
                        true,
                    )
                    // A throwable with a null message is reported as "internal error".
                    MatchSubscriptionOutcome.Failure(t.message ?: "internal error")
                }
            // Covers all four sealed subclasses; matchId comes from the request because the
            // outcomes do not carry it.
            when (result) {
                is MatchSubscriptionOutcome.Success -> callback.onSuccess(matchId, result.subscribed)
                is MatchSubscriptionOutcome.ServerSyncFailed ->
                    callback.onServerSyncFailed(matchId, result.subscribed, result.apiError)
                is MatchSubscriptionOutcome.CalendarFailed ->
                    callback.onCalendarFailed(matchId, result.subscribed, result.calendarError)
                is MatchSubscriptionOutcome.Failure -> callback.onError(matchId, result.message)
            }
        }
    }

    companion object {
        /**
         * 默认单例，使用 [MatchSubscriptionHub] 提供的控制器。
         */
        val instance: MatchSubscriptionService by lazy {
            // Created on first access to instance; the default lazy mode is synchronized, so
            // threads share one service.
            MatchSubscriptionService(MatchSubscriptionHub.controller())
        }
    }
}
