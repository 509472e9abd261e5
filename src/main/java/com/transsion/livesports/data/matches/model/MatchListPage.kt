package com.transsion.livesports.data.matches.model

import androidx.annotation.Keep

/**
 * 比赛列表分页数据
 */
@Keep
data class MatchListPage(
    val items: List<MatchItem>,
    val hasMore: Boolean,
    val nextSortStartTime: String? = null
)
