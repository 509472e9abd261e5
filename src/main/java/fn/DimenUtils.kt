package fn

import com.blankj.utilcode.util.SizeUtils

/** dp to px on the app's display. */
object DimenUtils {
    fun dpToPx(dp: Int): Int = SizeUtils.dp2px(dp.toFloat())
}
