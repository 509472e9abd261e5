/*
 * Mutable paging metadata; hasMore defaults to false, counts default to zero, and page values are
 * nullable strings.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep

@Keep
data class TrendingBySportPager(
    var hasMore: Boolean = false,
    var nextPage: String? = null,
    var page: String? = null,
    var perPage: Int = 0,
    var totalCount: Int = 0,

    )
