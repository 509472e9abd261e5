package com.tn.lib.net.bean

import androidx.annotation.Keep

/** The backend's response wrapper as the string-coded APIs read it: code "0" is success. */
@Keep
data class BaseDto<T>(
    var code: String? = null,
    var msg: String? = null,
    var data: T? = null
)
