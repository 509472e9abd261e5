package com.transsion.livesports.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * 积分榜球队数据载体
 * @param teamName 球队名字
 * @param abbreviation 积分榜简称 ARS NAP
 * @param rank 排名
 * @param played 比赛场次
 * @param won 胜
 * @param drawn 平
 * @param lost 负
 * @param goalsFor 进球数
 * @param goalsAgainst 失球数
 * @param goalDifference 净胜球
 * @param points 分数
 * @param avatar 球队头像
 * @param localTeamName 本地球队名字
 * @param phaseInfo 区分联赛阶段
 */
@Keep
data class LeagueStandingsMemberDto(
    @SerializedName("teamName")
    val teamName: String? = null,
    @SerializedName("abbreviation")
    val abbreviation: String? = null,
    @SerializedName("rank")
    val rank: Int? = null,
    @SerializedName("points")
    val points: Int? = null,
    @SerializedName("avatar")
    val avatar: String? = null,
    @SerializedName("played")
    val played: Int? = null,
    @SerializedName("won")
    val won: Int? = null,
    @SerializedName("drawn")
    val drawn: Int? = null,
    @SerializedName("lost")
    val lost: Int? = null,
    @SerializedName("goalsFor")
    val goalsFor: Int? = null,
    @SerializedName("goalsAgainst")
    val goalsAgainst: Int? = null,
    @SerializedName("goalDifference")
    val goalDifference: Int? = null,
    @SerializedName("localTeamName")
    val localTeamName: String? = null,
    @SerializedName("phaseInfo")
    val phaseInfo: LeagueStandingsPhaseDto? = null
)
