/*
 * Two-state live status that Gson converts through StatusLiveAdapter, with nullSafe off so the
 * adapter also receives JSON nulls.
 */
package com.transsion.livesports.bean

import com.google.gson.annotations.JsonAdapter

@JsonAdapter(StatusLiveAdapter::class, nullSafe = false)
enum class StatusLive {

    Living,
    UnLive;

    companion object {
        /**
         * Only the exact, case-sensitive text "Living" maps to Living; null, empty or any other
         * text gives UnLive.
         */
        fun fromString(string: String?): StatusLive {
            return if (string == "Living") {
                Living
            } else {
                UnLive
            }
        }
    }
}
