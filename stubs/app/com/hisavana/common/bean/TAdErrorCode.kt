// Stand-in for the mediation SDK's error code (com.hisavana.common.bean.TAdErrorCode), which is not served.
package com.hisavana.common.bean

class TAdErrorCode(val errorCode: Int, val errorMessage: String) {
    override fun toString() = "TAdErrorCode($errorCode, $errorMessage)"
}
