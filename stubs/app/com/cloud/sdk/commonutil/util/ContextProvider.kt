// Stand-in for the ad SDK's context holder (com.cloud.sdk.commonutil.util.ContextProvider), which is not served;
// gives the application the app's start-up registered with the utilities.
package com.cloud.sdk.commonutil.util

import android.content.Context
import com.blankj.utilcode.util.Utils

object ContextProvider {
    fun getContext(): Context = Utils.getApp()
}
