/*
 * Describes the pagination of a list response, with page cursors kept as strings.
 */
package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * An absent hasMore yields false, and absent counts yield 0.
 */
@Keep
data class ApiPager(
    @SerializedName("hasMore")
    val hasMore: Boolean = false,
    @SerializedName("nextPage")
    val nextPage: String? = null,
    @SerializedName("page")
    val page: String? = null,
    @SerializedName("perPage")
    val perPage: Int = 0,
    @SerializedName("totalCount")
    val totalCount: Int = 0,
)
