/*
 * Wraps the update prompt in a DialogFragment. create stores the version info and the callback in
 * fields, and onCreateDialog builds the AlertDialog through buildUpdateDialog, which
 * UpdateBottomSheet uses as well.
 */
package com.transsion.version.update.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.transsion.subroom.R
import com.transsion.version.update.RemoteVersionInfo

/** The update prompt: "Update" answers true, "Later" false; a forced update has no "Later" and cannot be dismissed. */
class UpdateDialog : DialogFragment() {
    /**
     * Set only by create, alongside onClick below.
     */
    private var info: RemoteVersionInfo? = null
    private var onClick: ((Boolean) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val force = info?.forceUpdate == true
        // DialogFragment applies isCancelable to the dialog it shows, so a forced prompt ignores
        // back and outside touches.
        isCancelable = !force
        return buildUpdateDialog(requireContext(), info, force) { confirmed -> onClick?.invoke(confirmed) }
    }

    companion object {
        fun create(info: RemoteVersionInfo, manual: Boolean, onClick: (Boolean) -> Unit) = UpdateDialog().apply {
            this.info = info
            this.onClick = onClick
        }

        /** The prompt's dialog, shared by the fragment and by [UpdateBottomSheet]. */
        internal fun buildUpdateDialog(context: Context, info: RemoteVersionInfo?, force: Boolean, onClick: (Boolean) -> Unit): Dialog {
            // Empty when the backend sends no notice config; the name is formatted into the
            // message string.
            val name = info?.noticeConfig?.updateVersionName.orEmpty()
            // Each button calls onClick and then the AlertDialog dismisses itself; without the
            // negative button a forced prompt offers only the update.
            return AlertDialog.Builder(context)
                .setTitle(R.string.update_dialog_title)
                .setMessage(context.getString(R.string.update_dialog_message, name))
                .setPositiveButton(R.string.update_dialog_confirm) { _, _ -> onClick(true) }
                .apply { if (!force) setNegativeButton(R.string.update_dialog_later) { _, _ -> onClick(false) } }
                .create()
        }
    }
}
