/*
 * Converts match status strings into enum states.
 */
package com.transsion.livesports.detail.bean.enums

enum class LiveSportsMatchStatus(val value: String) {
    PRE_MATCH("MatchNotStart"),
    LIVE("MatchIng"),
    FINISHED("MatchEnded");

    companion object {
        /**
         * Any string that matches no entry yields PRE_MATCH rather than null.
         */
        fun fromValue(value: String): LiveSportsMatchStatus =
            values().firstOrNull { it.value == value } ?: PRE_MATCH
    }
}
