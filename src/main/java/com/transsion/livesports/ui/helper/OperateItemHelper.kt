package com.transsion.livesports.ui.helper

import android.view.View
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.SportNewsItem
import com.transsion.livesports.bean.TabNewsItem
import common.DeepLinkNavigator

/** Row-level operations of the operate feed: op refresh merge, clicks and tracking stamps. */
object OperateItemHelper {
    /** The refreshed op's content on the old item, which keeps its type, position and ops. */
    fun applyCustomOp(old: OperateItem, fresh: OperateItem): OperateItem =
        old.copy(title = fresh.title ?: old.title, customData = fresh.customData, version = fresh.version)

    /** A row opens its deep link; a subject row its subject's page. */
    fun handleItemClick(item: OperateItem, view: View) {
        DeepLinkNavigator.open(view.context, item.deepLink ?: item.feedsSubject?.detailUrl)
    }

    fun applyOps(list: MutableList<OperateItem>, ops: String?) {
        list.forEach { it.ops = ops }
    }
}

fun toSportNewsItem(item: TabNewsItem): SportNewsItem = SportNewsItem(
    id = item.id,
    title = item.title,
    thumbnailUrl = item.cover?.url,
    viewCount = item.stat?.viewCount?.toString(),
    publishTime = item.createdAt,
    deepLink = item.detailUrl,
)
