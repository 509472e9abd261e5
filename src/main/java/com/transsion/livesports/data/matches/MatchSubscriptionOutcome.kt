package com.transsion.livesports.data.matches

import androidx.annotation.Keep

/**
 * 订阅 / 取消订阅的结果。
 *
 *  - [Success]                       操作成功
 *  - [ServerSyncFailed]              服务端写入失败
 *  - [CalendarFailed]                日历写入失败
 *  - [Failure]                       硬错误
 */
@Keep
sealed class MatchSubscriptionOutcome {
    /** 操作完全成功；[subscribed] 表示最终是否处于订阅状态。 */
    data class Success(val subscribed: Boolean) : MatchSubscriptionOutcome()

    /** 失败，附带错误信息。 */
    data class Failure(val message: String) : MatchSubscriptionOutcome()

    /** 服务端写入失败；[apiError] 为错误信息。 */
    data class ServerSyncFailed(val subscribed: Boolean, val apiError: String) : MatchSubscriptionOutcome()

    /** 日历写入失败；[calendarError] 为错误信息。 */
    data class CalendarFailed(val subscribed: Boolean, val calendarError: String) : MatchSubscriptionOutcome()
}
