/*
 * Gson model of one report reason: its id, title, sort value and whether detail input is needed.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent key yields null, not false or zero.
 */
@Keep
data class ReportReason(
    @SerializedName("reportReasonId")
    val reportReasonId: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("sort")
    val sort: Int? = null,
    @SerializedName("needDetailInput")
    val needDetailInput: Boolean? = null
)
