// Stand-in for the ad SDK's helpers (com.cloud.hisavana.sdk.common.util.HSCommonUtils), which are not served: the
// "w:h" scale parser, and show / interaction reports written to the log.
package com.cloud.hisavana.sdk.common.util

import com.cloud.hisavana.sdk.AdLogger
import com.cloud.hisavana.sdk.common.tracking.DownUpPointBean
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

object HSCommonUtils {
    /** "9:16" gives (9, 16); anything unparsable or not positive gives the defaults. */
    fun parseScale(scale: String?, defaultX: Float, defaultY: Float): Pair<Float, Float> {
        val parts = scale?.split(":")?.mapNotNull { it.trim().toFloatOrNull() }
        return if (parts != null && parts.size == 2 && parts.all { it > 0f }) Pair(parts[0], parts[1])
        else Pair(defaultX, defaultY)
    }

    fun reportShow(adsDTO: AdsDTO?) {
        AdLogger.getLogger().d("HSCommonUtils", "reportShow ${adsDTO?.adId}")
    }

    fun reportInteraction(adsDTO: AdsDTO?, point: DownUpPointBean) {
        AdLogger.getLogger().d("HSCommonUtils", "reportInteraction ${adsDTO?.adId} $point")
    }
}
