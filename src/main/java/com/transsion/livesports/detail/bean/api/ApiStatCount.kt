/*
 * Holds a view count typed as a nullable string.
 */
package com.transsion.livesports.detail.bean.api

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ApiStatCount(
    @SerializedName("viewCount") val viewCount: String? = null,
)
