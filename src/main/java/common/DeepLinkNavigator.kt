package common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.Utils
import com.therouter.TheRouter
import logging.AppLogger
import tracking.MatchEventParams

/** Opens a deep link: web links in the browser, app links (routes with their query) through the router. */
object DeepLinkNavigator {
    fun open(context: Context?, deepLink: String?) {
        if (deepLink.isNullOrBlank()) return
        if (deepLink.startsWith("http://") || deepLink.startsWith("https://")) {
            (context ?: Utils.getApp()).startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            TheRouter.build(deepLink).navigation(context ?: Utils.getApp())
        }
    }

    /** A match card's link, reported with the card's match and op. */
    fun navigate(deepLink: String?, params: MatchEventParams) {
        AppLogger.info("DeepLinkNavigator", "click $params")
        open(null, deepLink)
    }
}
