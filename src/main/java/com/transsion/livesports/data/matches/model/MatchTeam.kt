/*
 * Holds one team of a match as Gson maps it from JSON, each key named by @SerializedName; absent
 * keys keep the null or false defaults.
 */
package com.transsion.livesports.data.matches.model

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class MatchTeam(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("avatar") val avatar: String? = null,
    @SerializedName("abbreviation") val abbreviation: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("voteCount") val voteCount: String? = null,
    @SerializedName("isVirtual") val isVirtual: Boolean = false
)
