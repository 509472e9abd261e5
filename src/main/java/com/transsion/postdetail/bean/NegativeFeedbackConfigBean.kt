/*
 * Pairs the list of feedback actions with a ReportConfig, and either may be null when the JSON
 * omits it.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Actions stay in parsed order, and nothing here sorts them by sort.
 */
@Keep
data class NegativeFeedbackConfigBean(
    @SerializedName("actions")
    val actions: List<NegativeFeedbackAction>? = null,
    @SerializedName("reportConfig")
    val reportConfig: ReportConfig? = null
)
