// Stand-in for the ad SDK's deep-link jump (com.cloud.hisavana.sdk.AdJumpManager), which is not served: opens the
// ad's deep link, or its landing page when no app takes the link.
package com.cloud.hisavana.sdk

import android.app.Activity
import android.content.Context
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

class AdJumpManager private constructor() {
    fun jump(context: Context, activity: Activity?, adsDTO: AdsDTO?, extra: Any?, fromConfirmDialog: Boolean) {
        if (!AdClickHandler.openUri(context, adsDTO?.deepLinkUrl)) {
            AdClickHandler.openLink(activity ?: context, adsDTO)
        }
    }

    companion object {
        private val instance = AdJumpManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
