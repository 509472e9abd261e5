/*
 * Shows a short toast of a string resource using the application context.
 */
package toast

import android.widget.Toast
import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

object ToastUtil {
    fun showShort(@StringRes resId: Int) {
        Toast.makeText(Utils.getApp(), resId, Toast.LENGTH_SHORT).show()
    }
}
