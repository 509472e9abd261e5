package com.transsion.livesports.bean

import androidx.annotation.Keep

/**
 * Title：投注中心广告子项
 */
@Keep
data class BettingCenterAdvertiserItem(
    var advertiserId: String? = null,
    var icon: String? = null,// 广告商标
    var advertiserName: String? = null,
    var description: String? = null,
    var buttonText: String? = null,
    var jumpUrl: String? = null,
    var oddsInfo: MatchOddsInfo? = null//赔率信息
)
