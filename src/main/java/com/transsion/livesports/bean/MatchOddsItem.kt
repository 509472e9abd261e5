package com.transsion.livesports.bean

import androidx.annotation.Keep

/**
 * Match odds item.
 */
@Keep
data class MatchOddsItem(
        /**
         * Odds type
         */
        var type: Int? = null,
        /**
         * Odds value
         */
        var odds: Double? = null
)
