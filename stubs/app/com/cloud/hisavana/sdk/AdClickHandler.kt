// Stand-in for the ad SDK's click handling (com.cloud.hisavana.sdk.AdClickHandler), which is not served: a click
// opens the ad's landing page.
package com.cloud.hisavana.sdk

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

object AdClickHandler {
    fun handleClick(context: Context, adsDTO: AdsDTO, point: DownUpPointBean, isFullscreen: Boolean, adClick: Boolean) {
        AdLogger.getLogger().d("AdClickHandler", "click $point fullscreen=$isFullscreen adClick=$adClick")
        openLink(context, adsDTO)
    }

    /** Opens the landing page; returns whether an app took it. */
    fun openLink(context: Context, adsDTO: AdsDTO?): Boolean = openUri(context, adsDTO?.clickUrl)

    internal fun openUri(context: Context, url: String?): Boolean {
        if (url.isNullOrBlank()) return false
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: Exception) {
            AdLogger.getLogger().w("AdClickHandler", "open $url failed: ${e.message}")
            false
        }
    }
}
