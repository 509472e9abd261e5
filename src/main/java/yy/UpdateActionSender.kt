/*
 * Opens the store page of the running app's own package so the user can update it.
 */
package yy

import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.transsion.version.update.RemoteVersionInfo
import logging.AppLogger

/** Starts the confirmed update: the app's page in the store. */
class UpdateActionSender {
    fun send(fromPage: String, app: Application, info: RemoteVersionInfo) {
        // FLAG_ACTIVITY_NEW_TASK is needed because an Application context starts the activity, not
        // an activity context.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${app.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            app.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no app handles the market scheme, the failure is only logged.
            AppLogger.warn("update", "no store for the update from $fromPage: ${e.message}")
        }
    }
}
