// Stand-in for the ad SDK's touch-point bean (com.cloud.hisavana.sdk.common.tracking.DownUpPointBean), which is not served.
package com.cloud.hisavana.sdk.common.tracking

data class DownUpPointBean(
    val downX: Float,
    val downY: Float,
    val upX: Float,
    val upY: Float,
    val width: Int,
    val height: Int,
)
