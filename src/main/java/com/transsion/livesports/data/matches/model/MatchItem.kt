package com.transsion.livesports.data.matches.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.transsion.livesports.bean.MatchOddsInfo

/**
 * Match item in list data.
 */
@Keep
data class MatchItem(
    @SerializedName("id") val matchId: String = "",
    @SerializedName("startTime") val startTime: Long = 0L,
    @SerializedName("endTime") val endTime: Long? = null,
    @SerializedName("status") val status: String? = null,
    @SerializedName("type") val sportType: String? = null,
    @SerializedName("league") val leagueName: String? = null,
    @SerializedName("leagueId") val leagueId: String? = null,
    @SerializedName("seasonId") val seasonId: String? = null,
    @SerializedName("timeDesc") val timeDesc: String? = null,
    @SerializedName("playType") val playType: String? = null,
    @SerializedName("playPath") val playPath: String? = null,
    @SerializedName("hasReplay") val hasReplay: Boolean? = null,
    @SerializedName("statusLive") val statusLive: String? = null,
    @SerializedName("isCollect") val isCollect: Boolean = false,
    @SerializedName("matchResult") val matchResult: String? = null,
    @SerializedName("matchRound") val matchRound: String? = null,
    @SerializedName("seasonKind") val seasonKind: String? = null,
    @SerializedName("ftStatus") val ftStatus: String? = null,
    @SerializedName("bktStatus") val bktStatus: String? = null,
    @SerializedName("ftKickoffTimestamp") val ftKickoffTimestamp: Long? = null,
    @SerializedName("isTbd") val isTbd: Boolean = false,
    @SerializedName("hasOt") val hasOt: Boolean = false,
    @SerializedName("hasTextFlow") val hasTextFlow: Boolean = false,
    @SerializedName("stageMode") val stageMode: String? = null,
    @SerializedName("h5Link") val h5Link: String? = null,
    @SerializedName("team1") val team1: MatchTeam? = null,
    @SerializedName("team2") val team2: MatchTeam? = null,
    @SerializedName("teamMatchInfo1") val teamMatchInfo1: TeamMatchInfo? = null,
    @SerializedName("teamMatchInfo2") val teamMatchInfo2: TeamMatchInfo? = null,
    @SerializedName("requiresVipForLive") val requiresVipForLive: Boolean? = null,
    @SerializedName("oddsList") val oddsInfo: List<MatchOddsInfo>? = null
)
