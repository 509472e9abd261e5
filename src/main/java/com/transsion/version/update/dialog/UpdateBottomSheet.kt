/*
 * Shows the update prompt as a plain dialog on an activity, using the builder it shares with
 * UpdateDialog; create keeps only the info and the click callback.
 */
package com.transsion.version.update.dialog

import android.app.Activity
import com.transsion.version.update.RemoteVersionInfo

/** The update prompt over an activity that has no fragment manager. */
class UpdateBottomSheet private constructor(
    private val info: RemoteVersionInfo,
    private val onClick: (Boolean) -> Unit
) {
    fun show(activity: Activity) {
        // A forced update is made non-cancelable, so neither back nor an outside touch dismisses
        // it.
        UpdateDialog.buildUpdateDialog(activity, info, info.forceUpdate, onClick)
            .apply { setCancelable(!info.forceUpdate) }
            .show()
    }

    companion object {
        fun create(activity: Activity, info: RemoteVersionInfo, manual: Boolean, onClick: (Boolean) -> Unit) =
            UpdateBottomSheet(info, onClick)
    }
}
