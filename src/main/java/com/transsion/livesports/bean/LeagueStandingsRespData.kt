package com.transsion.livesports.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 积分榜
 * @param needDivide 是否需要区分
 * @param season 联赛赛季
 * @param groupList 积分榜列表
 * @param legendList 积分榜颜色
 */
@Keep
data class LeagueStandingsRespData(
    @SerializedName("needDivide")
    val needDivide: Boolean? = null,
    @SerializedName("season")
    val season: String? = null,
    @SerializedName("groupList")
    val groupList: List<LeagueStandingsGroupDto>? = null,
    @SerializedName("legendList")
    val legendList: List<LeagueStandingsPhaseDto>? = null

)
