package com.transsion.livesports.ui.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.ui.provider.CustomOpProvider
import com.transsion.livesports.ui.provider.FeedsTitleProvider
import com.transsion.livesports.ui.provider.SportLiveProvider
import com.transsion.livesports.ui.provider.SportNewsProvider
import com.transsion.livesports.ui.provider.SportPostListProvider
import com.transsion.livesports.ui.provider.SubjectProvider

/**
 * The operate feed of one sport tab: one provider per [PostItemType] row. The data is copied, as
 * BRVAH clears and refills its list in place. With [prefetch] the live row scrolls to its default
 * card once its cards are in.
 */
class OperateAdapter(
    data: List<OperateItem>,
    tabId: Int,
    pageName: String,
    onRefreshOp: (String) -> Unit,
    prefetch: Boolean,
) : BaseProviderMultiAdapter<OperateItem>(data.toMutableList()), LoadMoreModule {

    init {
        addItemProvider(SportLiveProvider(tabId, pageName, autoScroll = prefetch))
        addItemProvider(CustomOpProvider(onRefreshOp))
        addItemProvider(SportNewsProvider())
        addItemProvider(SportPostListProvider())
        addItemProvider(SubjectProvider())
        addItemProvider(FeedsTitleProvider())
    }

    override fun getItemType(data: List<OperateItem>, position: Int): Int =
        (PostItemType.fromValue(data[position].type.orEmpty()) ?: PostItemType.UNKNOWN).ordinal
}
