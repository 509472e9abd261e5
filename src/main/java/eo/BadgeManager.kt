package eo

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

/** Short toast messages of the sports pages. */
object BadgeManager {
    /** Shown on the main thread; a call from another thread is posted there. */
    fun showToast(context: Context, @StringRes messageRes: Int) {
        val show = { Toast.makeText(context.applicationContext, messageRes, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show() else Handler(Looper.getMainLooper()).post(show)
    }

    fun show(context: Context, @StringRes messageRes: Int) = showToast(context, messageRes)
}
