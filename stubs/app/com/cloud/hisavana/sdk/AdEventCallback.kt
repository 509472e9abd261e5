// Stand-in for the ad SDK's template event callback (com.cloud.hisavana.sdk.AdEventCallback), which is not served.
// The page-facing events (onAdClick, onDeeplinkClick, onVideoClose, onShowError) forward to the screen-facing ones.
package com.cloud.hisavana.sdk

import com.cloud.hisavana.sdk.common.constant.TaErrorCode

interface AdEventCallback {
    fun onAdClick(eventType: Int, fromConfirmDialog: Boolean) = onClick(eventType, !fromConfirmDialog)
    fun onDeeplinkClick() = onJump()
    fun onVideoPlay() {}
    fun onVideoPause() {}
    fun onVideoStart() {}
    fun onVideoEnd() {}
    fun onVideoClose() = onClose()
    fun onRewarded() {}
    fun onShowError(error: TaErrorCode) = onError(error)
    fun onInteraction() {}
    fun onJump() {}
    fun onOpenLink() {}
    fun onClick(judgeCode: Int, adClick: Boolean) {}
    fun onError(error: TaErrorCode) {}
    fun onClose() {}
}
