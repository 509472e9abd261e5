package com.transsion.version.update

import android.app.Activity

/**
 * The app's update entry: the automatic check runs without a page, so an update to prompt waits
 * as the pending one until [showPendingUpdate] gets a page.
 */
class UpdateManager private constructor() {
    private val request = UpdateVersionRequest()

    suspend fun checkUpdate(fromPage: String, fromSource: String, autoDownloadType: String): UpdateCheckResult =
        request.startCheckUpdateWithResult(null, fromPage, fromSource, autoDownloadType, false)

    fun showPendingUpdate(activity: Activity): Boolean = request.showPendingUpdate(activity)

    /** No vendor update UI in this app: the app's own dialog is shown. */
    fun useCustomDialogHelper(): Boolean = false

    companion object {
        private val manager by lazy { UpdateManager() }

        @JvmStatic
        fun getInstance(): UpdateManager = manager
    }
}
