/*
 * Holds one news entry decoded from JSON, with nested cover and stat objects, as listed in a
 * trending news page.
 */
package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every key is optional: absent keys leave the nullable fields null and category at 0.
 */
@Keep
data class ApiNewsItem(
    @SerializedName("id") val id: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("mediaType") val mediaType: String? = null,
    @SerializedName("category") val category: Int = 0,
    @SerializedName("cover") val cover: ApiImage? = null,
    @SerializedName("stat") val stat: ApiNewsStat? = null,
    @SerializedName("detailUrl") val detailUrl: String? = null,
    @SerializedName("createdAt") val createdAt: String? = null,
    @SerializedName("videoDuration") val videoDuration: Int? = null,
)
