/*
 * Gson model of report settings: an optional title and a list of ReportReason entries.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportConfig(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("reasons")
    val reasons: List<ReportReason>? = null,
)
