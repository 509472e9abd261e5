package eo

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short toast messages of the sports pages. */
object BadgeManager {
    fun showToast(context: Context, @StringRes messageRes: Int) {
        Toast.makeText(context.applicationContext, messageRes, Toast.LENGTH_SHORT).show()
    }

    fun show(context: Context, @StringRes messageRes: Int) = showToast(context, messageRes)
}
