// Stand-in for the ad SDK's logger (com.cloud.hisavana.sdk.AdLogger), which is not served; writes to android.util.Log.
package com.cloud.hisavana.sdk

import android.util.Log

class AdLogger private constructor() {
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun w(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    companion object {
        private val logger = AdLogger()

        @JvmStatic
        fun getLogger(): AdLogger = logger
    }
}
