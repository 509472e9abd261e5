package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.transsion.livesports.data.matches.model.MatchItem

/** The match detail response: the match itself. */
@Keep
data class ApiMatchDetailData(@SerializedName("match") val match: MatchItem? = null)

/** The live event data of a match: the match with its current status, time and scores. */
@Keep
data class ApiMatchEventData(@SerializedName("match") val match: MatchItem? = null)

/** The playable resources of a match (live source, replay, highlights). */
@Keep
data class ApiMatchResourceListData(@SerializedName("list") val list: List<Resource>? = null) {
    @Keep
    data class Resource(
        @SerializedName("id") val id: String? = null,
        @SerializedName("title") val title: String? = null,
        @SerializedName("path") val path: String? = null,
        @SerializedName("type") val type: String? = null,
        @SerializedName("format") val format: String? = null,
        @SerializedName("cover") val cover: ApiImage? = null,
        @SerializedName("requiresVipForLive") val requiresVipForLive: Boolean? = null,
    )
}

/** One commentary line; sort is the paging cursor. */
@Keep
data class ApiMatchCommentaryItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("sort") val sort: String? = null,
    @SerializedName("minute") val minute: String? = null,
    @SerializedName("text") val text: String? = null,
    @SerializedName("eventType") val eventType: String? = null,
)

@Keep
data class ApiMatchCommentaryListData(
    @SerializedName("list") val list: List<ApiMatchCommentaryItem>? = null,
    @SerializedName("hasMore") val hasMore: Boolean? = null,
)
