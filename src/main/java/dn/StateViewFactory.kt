/*
 * Creates the empty, error and offline state views, which differ only in their message string, and
 * routes toasts to BadgeManager. AdRepository holds one instance as its viewFactory.
 */
package dn

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.transsion.livesports.R
import eo.BadgeManager

/** Builds the full-page state views (a message and a retry button) and shows toasts. */
open class StateViewFactory {
    fun createEmptyView(context: Context, onRetry: () -> Unit): View =
        stateView(context, R.string.ls_state_empty, onRetry)

    fun createErrorView(context: Context, onRetry: () -> Unit): View =
        stateView(context, R.string.ls_state_error, onRetry)

    fun createOfflineView(context: Context, onRetry: () -> Unit): View =
        stateView(context, R.string.ls_state_offline, onRetry)

    /**
     * BadgeManager shows the toast through the application context, and posts it to the main
     * thread when called from another thread.
     */
    fun showToast(context: Context, @StringRes messageRes: Int) {
        BadgeManager.showToast(context, messageRes)
    }

    fun showToast(context: Context, @StringRes messageRes: Int, type: com.transsion.livesports.provider.ToastType) {
        BadgeManager.showToast(context, messageRes)
    }

    /**
     * Each call builds a new view tree. isClickable makes the container take touches so taps do
     * not reach views behind it. Every tap on the retry text calls onRetry again, and the two ids
     * let callers find both texts.
     */
    private fun stateView(context: Context, @StringRes messageRes: Int, onRetry: () -> Unit): View =
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            isClickable = true
            addView(TextView(context).apply {
                id = R.id.ls_state_message
                setText(messageRes)
            })
            addView(TextView(context).apply {
                id = R.id.ls_state_retry
                setText(R.string.ls_state_retry)
                setOnClickListener { onRetry() }
            })
        }
}
