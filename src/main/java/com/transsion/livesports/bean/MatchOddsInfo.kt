package com.transsion.livesports.bean

import androidx.annotation.Keep

/**
 * Match odds information.
 */
@Keep
data class MatchOddsInfo(
        /**
         * Source ID
         */
        var source: String? = null,
        /**
         * Odds list
         */
        var oddsList: List<MatchOddsItem>? = null,
        /**
         * Button text
         */
        var buttonText: String? = null,
        /**
         * Jump URL
         */
        var jumpUrl: String? = null,
        /**
         * Advertiser name
         */
        var advertiserName: String? = null
)
