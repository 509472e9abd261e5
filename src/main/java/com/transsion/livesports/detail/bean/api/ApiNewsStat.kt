/*
 * Carries the view, like, comment and share counters of one news item.
 */
package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Each counter is a plain integer that defaults to zero, never null.
 */
@Keep
data class ApiNewsStat(
    @SerializedName("viewCount") val viewCount: Int = 0,
    @SerializedName("likeCount") val likeCount: Int = 0,
    @SerializedName("commentCount") val commentCount: Int = 0,
    @SerializedName("shareCount") val shareCount: Int = 0,
)
