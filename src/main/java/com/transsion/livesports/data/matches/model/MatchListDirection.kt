package com.transsion.livesports.data.matches.model

/**
 * Direction of a match list request; [apiValue] is the value sent to the API.
 */
enum class MatchListDirection(val apiValue: Int) {
    /**
     * Send apiValue, not ordinal: BACKWARD has ordinal 0 but apiValue 1.
     */
    BACKWARD(1),
    FORWARD(2)
}
