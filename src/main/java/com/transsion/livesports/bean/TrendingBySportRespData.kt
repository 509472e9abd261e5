/*
 * Holds one page of trending-by-sport subjects and its paging info; either may be null.
 */
package com.transsion.livesports.bean

import androidx.annotation.Keep

@Keep
data class TrendingBySportRespData(
    var items: List<Subject>? = null,
    var pager: TrendingBySportPager? = null
)
