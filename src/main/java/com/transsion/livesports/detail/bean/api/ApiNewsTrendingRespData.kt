/*
 * Wraps one page of trending news items together with its paging state.
 */
package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Either part stays null when its key is absent.
 */
@Keep
data class ApiNewsTrendingRespData(
    @SerializedName("pager") val pager: ApiPager? = null,
    @SerializedName("items") val items: List<ApiNewsItem>? = null,
)
