package com.transsion.version.update

import androidx.annotation.Keep

@Keep
data class RemoteVersionInfo(
    val hasUpdate: Boolean = false,
    val forceUpdate: Boolean = false,
    val noticeConfig: NoticeConfig? = null
)

/** Which version to announce and how often: at most [notifyTimes] prompts, [notifyInterval] hours apart. */
@Keep
data class NoticeConfig(
    val updateVersionCode: Int = 0,
    val updateVersionName: String? = null,
    val notifyTimes: Int? = null,
    val notifyInterval: Int? = null
)

enum class UpdateCheckResult { REQUEST_FAILED, NO_UPDATE, UPDATE_AVAILABLE }
