// Stand-in for the ad SDK's analytics tracker (com.cloud.hisavana.sdk.common.athena.AthenaTracker), which is not
// served; logs the event.
package com.cloud.hisavana.sdk.common.athena

import com.cloud.hisavana.sdk.AdLogger
import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

object AthenaTracker {
    fun trackAdShow(adsDTO: AdsDTO?) {
        AdLogger.getLogger().d("AthenaTracker", "trackAdShow ${adsDTO?.adId}")
    }
}
