package com.transsion.shorttv.bean

import androidx.annotation.Keep

import java.io.Serializable

/**
 * 会员信息
 */
@Keep
data class VipInfo(
    var requireMemberType: Int = 1,  // 会员类型
    var memberIcon: String? = null,  // 会员图标
    var freeEpisodeCount: Int = 0,   // 免费集数
    var previewSeconds: Int = 0,     // 预览秒数
    var adUnlockStep: Int = 2
) : Serializable
