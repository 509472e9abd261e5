/*
 * Converts a whole dp value to pixels through SizeUtils.dp2px.
 */
package nk

import com.blankj.utilcode.util.SizeUtils

object DensityUtil {
    fun dp(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())
}
