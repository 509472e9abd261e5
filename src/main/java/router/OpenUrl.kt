package router

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.Utils
import com.therouter.TheRouter
import logging.AppLogger

/** Opens a url: a route of the app through the router, anything else (deep link, web) with the system. */
fun String.openUrl() {
    if (TheRouter.isRouterPath(this)) {
        TheRouter.build(this).navigation()
        return
    }
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(this)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        Utils.getApp().startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        AppLogger.warn("openUrl", "nothing opens $this")
    }
}
