/*
 * Holds one sports match read from JSON with Gson. Each property takes its value from the JSON key
 * named in its @SerializedName. Nested objects go into SpTeamInfo, SpTeamMatchInfo and the
 * MatchOddsInfo list. Every property is nullable with a null default, so a key absent from the
 * payload leaves that property null instead of failing the parse.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SpMatchItem(
    @SerializedName("id")
    val id: String? = null,

    @SerializedName("team1")
    val team1: SpTeamInfo? = null,

    @SerializedName("team2")
    val team2: SpTeamInfo? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("playType")
    val playType: String? = null,

    @SerializedName("playPath")
    val playPath: String? = null,

    @SerializedName("hasReplay")
    val hasReplay: Boolean? = null,

    @SerializedName("startTime")
    val startTime: String? = null,

    @SerializedName("endTime")
    val endTime: String? = null,

    @SerializedName("type")
    val type: String? = null,

    @SerializedName("timeDesc")
    val timeDesc: String? = null,

    @SerializedName("statusLive")
    val statusLive: String? = null,

    @SerializedName("league")
    val league: String? = null,

    @SerializedName("teamMatchInfo1")
    val teamMatchInfo1: SpTeamMatchInfo? = null,

    @SerializedName("teamMatchInfo2")
    val teamMatchInfo2: SpTeamMatchInfo? = null,

    @SerializedName("matchResult")
    val matchResult: String? = null,

    @SerializedName("matchRound")
    val matchRound: String? = null,

    @SerializedName("leagueId")
    val leagueId: String? = null,

    /**
     * 是否是收藏的赛事
     */
    @SerializedName("isCollect")
    val isCollect: Boolean? = null,

    /**
     * 赛季类型
     */
    @SerializedName("seasonKind")
    val seasonKind: String? = null,

    @SerializedName("seasonId")
    val seasonId: String? = null,

    /**
     * ft 赛事状态
     */
    @SerializedName("ftStatus")
    val ftStatus: String? = null,

    /**
     * bkt 赛事状态
     */
    @SerializedName("bktStatus")
    val bktStatus: String? = null,

    /**
     * ft 开赛时间戳
     */
    @SerializedName("ftKickoffTimestamp")
    val ftKickoffTimestamp: String? = null,

    /**
     * 是否时间待定赛事
     */
    @SerializedName("isTbd")
    val isTbd: Boolean? = null,

    @SerializedName("hasOt")
    val hasOt: Boolean? = null,

    @SerializedName("hasTextFlow")
    val hasTextFlow: Boolean? = null,

    /**
     * 赛段
     */
    @SerializedName("stageMode")
    val stageMode: String? = null,

    /**
     * 赛事的H5链接
     */
    @SerializedName("h5Link")
    val h5Link: String? = null,

    /**
     * 赔率信息
     */
    @SerializedName("oddsList")
    val oddsInfo: List<MatchOddsInfo>? = null,
)
