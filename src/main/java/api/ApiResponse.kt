package api

import androidx.annotation.Keep

/** The backend's response wrapper: code 0 is success, msg explains any other code. */
@Keep
data class ApiResponse<T>(
    var code: Int = -1,
    var msg: String? = null,
    var data: T? = null
)

/** Code-OK check; data may still be null (for example standings with no table yet). */
fun ApiResponse<*>.isApiSuccess(): Boolean = code == 0

fun ApiResponse<*>.isOk(): Boolean = isApiSuccess()

fun ApiResponse<*>.isSuccess(): Boolean = isApiSuccess()
