// Stand-in for the ad SDK's error bean (com.hisavana.common.bean.TAdErrorCode), which is not served: the code and
// message of a failed ad request.
package com.hisavana.common.bean

data class TAdErrorCode(val errorCode: Int, val errorMessage: String?)
