/*
 * Holds request parameters, defaulting to page "1" with 12 per page; Gson serializes latestEvents
 * under the key latest_events.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class OperateRequestEntity(
    var page: String="1",
    var perPage: Int=12,
    var sessionId: String? = null,
    var tabId: String = "",
    var deepLink: String? = "",
    var disablePlaylist: Boolean = false,
    @SerializedName("latest_events") var latestEvents: Any? = null
)
