/*
 * Holds the parameters of a paged trending-by-sport request. Gson maps the fields by name,
 * latestEvents through an explicit name, and perPage defaults to 12 items.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class TrendingBySportRequest(
    var page: String? = null,
    var perPage: Int = 12,
    var deepLink: String? = null,
    var sessionId: String? = null,
    @SerializedName("latestEvents")
    var latestEvents: List<Any>? = null,
    var mockIds: MutableList<String>? = null,
    var optPlaylistIds: MutableList<String>? = null,
    var channelId: Int = 0,
    var tabId: Int = 0,
    var disablePlaylist: Boolean = false
)
