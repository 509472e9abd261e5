// Stand-in for the ad SDK's display helper (com.cloud.sdk.commonutil.util.DisplayUtils), which is not served.
package com.cloud.sdk.commonutil.util

import android.content.res.Resources

object DisplayUtils {
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
