// Stand-in for the ad SDK's video-ad listener (com.cloud.hisavana.sdk.BaseAdListener), which is not served; it logs
// the playback events of its ad.
package com.cloud.hisavana.sdk

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO

open class BaseAdListener(private val adsDTO: AdsDTO) {
    private val tag = "BaseAdListener"

    private fun log(msg: String) = AdLogger.getLogger().d(tag, "ad ${adsDTO.hashCode()}: $msg")

    open fun onIsPlayingChanged(isPlaying: Boolean) = log("isPlaying=$isPlaying")
    open fun onPlayError(info: PlayErrorInfo) = log("play error ${info.errorCode} ${info.errorMessage}")
    open fun onAdLoad() = log("load")
    open fun onAdShow() = log("show")
    open fun onComplete() = log("complete")
    open fun onVideoSizeChanged(width: Int, height: Int) = log("size ${width}x$height")
    open fun onVolumeChanged(volume: Float) = log("volume=$volume")
    open fun onProgress(duration: Long, currentPosition: Long, progress: Int) =
        log("progress $currentPosition/$duration ($progress)")
    open fun onVideoClickToPauseOrPlay(isPlaying: Boolean) = log("click, isPlaying=$isPlaying")
}

data class PlayErrorInfo(val errorCode: Int, val errorMessage: String)
