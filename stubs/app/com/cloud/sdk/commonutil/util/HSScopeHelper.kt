// Stand-in for the ad SDK's main-thread helper (com.cloud.sdk.commonutil.util.HSScopeHelper), which is not served.
package com.cloud.sdk.commonutil.util

import android.os.Handler
import android.os.Looper

object HSScopeHelper {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(block: () -> Unit) {
        mainHandler.post(block)
    }
}
