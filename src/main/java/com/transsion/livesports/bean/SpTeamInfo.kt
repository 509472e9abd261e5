/*
 * Holds one team's details parsed by Gson from the JSON keys named in each SerializedName
 * annotation. Every field is nullable and stays null when its key is absent.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SpTeamInfo(
    @field:SerializedName("id") val id: String? = null,
    @field:SerializedName("name") val name: String? = null,
    @field:SerializedName("avatar") val avatar: String? = null,
    @field:SerializedName("voteCount") val voteCount: String? = null,
    @field:SerializedName("type") val type: String? = null,
    @field:SerializedName("abbreviation") val abbreviation: String? = null,
    @field:SerializedName("isVirtual") val isVirtual: Boolean? = null,
)
