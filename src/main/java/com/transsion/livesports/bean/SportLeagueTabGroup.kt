/*
 * Groups league entries under one sport type string, as one element of the league tab response
 * list.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SportLeagueTabGroup(
    @field:SerializedName("sportType") val sportType: String? = null,
    @field:SerializedName("list") val list: List<SpLeagueItem>? = null,
)
