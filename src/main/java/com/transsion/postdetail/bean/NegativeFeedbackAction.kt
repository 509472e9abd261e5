/*
 * Holds one negative-feedback option read from JSON by Gson, with every field nullable and null
 * when its key is absent.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class NegativeFeedbackAction(
    @SerializedName("actionType")
    val actionType: String? = null,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("submitToastText")
    val submitToastText: String? = null,
    @SerializedName("sort")
    val sort: Int? = null,
    @SerializedName("iconUrl")
    val iconUrl: String? = null
)
