package com.transsion.livesports.bean

import androidx.annotation.Keep

/**
 * Title：投注中心广告
 */
@Keep
data class BettingCenterAdvertiserData(
    val list: List<BettingCenterAdvertiserItem>?
)
