// Stand-in for the ad SDK's ad listener as its template-ad holders call it (com.cloud.hisavana.sdk), not served.
package com.cloud.hisavana.sdk

import com.cloud.hisavana.sdk.common.constant.TaErrorCode

interface TemplateAdListener {
    fun onShow() {}
    fun onClick() {}
    fun onRewarded() {}
    fun onClose() {}
    fun onError(error: TaErrorCode) {}
}
