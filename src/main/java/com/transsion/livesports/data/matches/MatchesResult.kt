/*
 * Holds either a value or a failure message with an optional cause; because T is covariant, a
 * Failure fits any MatchesResult<T>.
 */
package com.transsion.livesports.data.matches

import androidx.annotation.Keep

/**
 * 异步操作的统一结果。
 */
@Keep
sealed class MatchesResult<out T> {
    data class Success<T>(val data: T) : MatchesResult<T>()
    data class Failure(val message: String, val cause: Throwable? = null) : MatchesResult<Nothing>()
}
