/*
 * Carries one team's score details for a match as Gson parses them from JSON.
 */
package com.transsion.livesports.data.matches.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

/**
 * Run, wicket and over counts stay strings; the three score lists hold integers and stay null when
 * the key is absent.
 */
@Keep
data class TeamMatchInfo(
    @SerializedName("crtRunsScored") val crtRunsScored: String? = null,
    @SerializedName("crtWicketsLost") val crtWicketsLost: String? = null,
    @SerializedName("crtOvers") val crtOvers: String? = null,
    @SerializedName("crtOversExtraBalls") val crtOversExtraBalls: String? = null,
    @SerializedName("bktScores") val bktScores: List<Int>? = null,
    @SerializedName("bktOtScores") val bktOtScores: List<Int>? = null,
    @SerializedName("ftScores") val ftScores: List<Int>? = null
)
