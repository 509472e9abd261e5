/*
 * Carries one page of recommended video subjects together with the shared pager type.
 */
package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiVideoRecRespData(
    @SerializedName("items") val items: List<ApiVideoSubject>? = null,
    @SerializedName("pager") val pager: ApiPager? = null,
)
