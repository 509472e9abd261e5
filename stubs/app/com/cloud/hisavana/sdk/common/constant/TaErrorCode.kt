// Stand-in for the ad SDK's error code (com.cloud.hisavana.sdk.common.constant.TaErrorCode), which is not served.
package com.cloud.hisavana.sdk.common.constant

class TaErrorCode(val errorCode: Int, val errorMessage: String) {
    override fun toString() = "TaErrorCode(errorCode=$errorCode, errorMessage=$errorMessage)"

    companion object {
        @JvmField
        val ERROR_SHOW_ADBEAN_NULL = TaErrorCode(3001, "ad bean is null")
    }
}
