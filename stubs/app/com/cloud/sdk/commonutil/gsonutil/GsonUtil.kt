// Stand-in for the ad SDK's Gson helper (com.cloud.sdk.commonutil.gsonutil.GsonUtil), which is not served.
package com.cloud.sdk.commonutil.gsonutil

import com.google.gson.Gson

object GsonUtil {
    private val gson = Gson()

    fun toJson(obj: Any): String? = gson.toJson(obj)
}
