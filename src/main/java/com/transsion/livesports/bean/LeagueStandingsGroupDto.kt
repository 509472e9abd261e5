/*
 * Gson maps the group, localGroup and memberList keys onto these nullable fields, and a missing
 * key leaves its field null.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class LeagueStandingsGroupDto(
    @SerializedName("group") val group: String? = null,
    @SerializedName("localGroup") val localGroup: String? = null,
    @SerializedName("memberList") val memberList: List<LeagueStandingsMemberDto>? = null,
)
