package com.transsion.livesports.ui.helper

import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType

/** Keeps the operate items the feed can show: a known type with the content its row needs. */
object OperateItemFilter {
    fun filter(items: List<OperateItem>?): MutableList<OperateItem>? = items?.filterTo(mutableListOf()) { item ->
        when (PostItemType.fromValue(item.type.orEmpty())) {
            PostItemType.CUSTOM -> !item.customData?.items.isNullOrEmpty()
            PostItemType.SPORT_LIVE -> !item.liveList.isNullOrEmpty()
            PostItemType.SPORT_POST_LIST -> !item.sportPostListData?.items.isNullOrEmpty()
            PostItemType.SUBJECT -> item.feedsSubject != null
            else -> false
        }
    }
}
