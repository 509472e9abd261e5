// Stand-in for the ad SDK's ad bean (com.cloud.hisavana.sdk.data.bean.response.AdsDTO), which is not served: the
// fields the app and the stand-ins read, Parcelable and Gson-serialisable.
package com.cloud.hisavana.sdk.data.bean.response

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class AdsDTO(
    var adId: String? = null,
    var templateUrl: String? = null,
    var clickUrl: String? = null,
    var deepLinkUrl: String? = null,
    var fullScreenFlag: Int = 0,
    var scale: String? = null,
    var orientation: Int = 0,
    var pslinkInfo: PslinkInfo? = null,
    var trackUserClickArea: Int = 0,
    var adClickTracking: Boolean = false,
    var triggerShowSpend: Long? = null,
    var videoInfo: VideoInfo? = null,
    var materialWith: Int = 0,
    var materialHeight: Int = 0,
) : Parcelable

@Parcelize
data class VideoInfo(var mainAd: MainAd? = null) : Parcelable

@Parcelize
data class MainAd(var width: Int = 0, var height: Int = 0) : Parcelable

@Parcelize
data class PslinkInfo(var clickType: Int = 0) : Parcelable
