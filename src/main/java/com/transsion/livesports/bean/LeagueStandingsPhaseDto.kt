package com.transsion.livesports.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 积分榜颜色区分
 * @param colour 颜色
 * @param hex 颜色(Hex数值)
 * @param code 阶段代码
 * @param name 阶段名字
 * @param label 阶段Label
 */
@Keep
data class LeagueStandingsPhaseDto(
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("colour")
    val colour: String? = null,
    @SerializedName("hex")
    val hex: String? = null
)
