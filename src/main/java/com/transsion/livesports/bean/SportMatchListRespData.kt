/*
 * Holds one page of matches with a hasMore flag and a nextSortStartTime string, each nullable, as
 * parsed by Gson.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class SportMatchListRespData(
    @field:SerializedName("hasMore") val hasMore: Boolean? = null,
    @field:SerializedName("nextSortStartTime") val nextSortStartTime: String? = null,
    @field:SerializedName("list") val list: List<SpMatchItem>? = null,
)
