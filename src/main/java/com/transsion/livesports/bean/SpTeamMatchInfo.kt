/*
 * Holds one team's score fields for a match, filled by Gson from the named JSON keys. Runs,
 * wickets and overs arrive as strings, while the three score fields are integer lists.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An absent key leaves its field null, so callers must handle null lists as well as empty ones.
 */
@Keep
data class SpTeamMatchInfo(
    @field:SerializedName("crtRunsScored") val crtRunsScored: String? = null,
    @field:SerializedName("crtWicketsLost") val crtWicketsLost: String? = null,
    @field:SerializedName("crtOvers") val crtOvers: String? = null,
    @field:SerializedName("crtOversExtraBalls") val crtOversExtraBalls: String? = null,
    @field:SerializedName("bktScores") val bktScores: List<Int>? = null,
    @field:SerializedName("bktOtScores") val bktOtScores: List<Int>? = null,
    @field:SerializedName("ftScores") val ftScores: List<Int>? = null,
)
