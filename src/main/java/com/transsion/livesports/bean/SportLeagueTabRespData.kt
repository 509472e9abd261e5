/*
 * Top-level league tab payload: a nullable list of per-sport groups parsed by Gson.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SportLeagueTabRespData(
    @field:SerializedName("list") val list: List<SportLeagueTabGroup>? = null,
)
