/*
 * Holds the quick adapters for the detail page's lists: commentary, recommended videos, the
 * play-list strip, news and betting-centre advertisers. Each one binds its item type to a row
 * layout in convert and writes empty text wherever a field is null. The commentary, video and news
 * adapters mix in LoadMoreModule so their fragments can page them. The video and play-list
 * adapters size their items from a screen width set by the caller, and skip sizing while that
 * width is 0.
 */
package com.transsion.livesports.detail.ui.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.R
import com.transsion.livesports.bean.BettingCenterAdvertiserItem
import com.transsion.livesports.detail.bean.LiveSportsPlayItem
import com.transsion.livesports.detail.bean.api.ApiMatchCommentaryItem
import com.transsion.livesports.detail.bean.api.ApiNewsItem
import com.transsion.livesports.detail.bean.api.ApiVideoSubject
import imageloader.ImageLoader

/** Commentary lines: minute and text. */
class CommentaryAdapter :
    BaseQuickAdapter<ApiMatchCommentaryItem, BaseViewHolder>(R.layout.ls_item_commentary), LoadMoreModule {
    private var sportType = ""

    fun setSportType(sportType: String) {
        this.sportType = sportType
    }

    override fun convert(holder: BaseViewHolder, item: ApiMatchCommentaryItem) {
        holder.setText(R.id.tvCommentaryMinute, item.minute.orEmpty())
        holder.setText(R.id.tvCommentaryText, item.text.orEmpty())
    }
}

/** Recommended videos in a two-column grid: cover and title. */
class VideoAdapter : BaseQuickAdapter<ApiVideoSubject, BaseViewHolder>(R.layout.ls_item_video), LoadMoreModule {
    private var screenWidth = 0

    fun setScreenWidth(width: Int) {
        screenWidth = width
    }

    override fun convert(holder: BaseViewHolder, item: ApiVideoSubject) {
        holder.setText(R.id.tvVideoTitle, item.title.orEmpty())
        val cover = holder.getView<ImageView>(R.id.ivVideoCover)
        // Gives the cover a 16:9 height for half the screen width. Example: 1080 / 2 = 540, and
        // 540 * 9 / 16 = 303 after integer truncation.
        if (screenWidth > 0) cover.layoutParams.height = screenWidth / 2 * 9 / 16
        ImageLoader.with(cover.context).load(item.cover?.url).placeholder(R.color.ls_gray_dark_00).into(cover)
    }
}

/** The play-list strip's cards; the active one is marked selected. */
class PlayListAdapter(
    private val edgePadding: Int,
    private val itemSpacing: Int,
    private val cardSpacing: Int,
) : BaseQuickAdapter<LiveSportsPlayItem, BaseViewHolder>(R.layout.ls_item_play_list) {
    private var screenWidth = 0
    private var sportType = ""

    fun setScreenWidth(width: Int) {
        screenWidth = width
    }

    fun setSportType(sportType: String) {
        this.sportType = sportType
    }

    override fun convert(holder: BaseViewHolder, item: LiveSportsPlayItem) {
        holder.setText(R.id.tvPlayItemTitle, item.title.orEmpty())
        holder.itemView.isSelected = item.isActive
        // Uses the holder's current position in the adapter. The first card gets edgePadding at
        // its start and the last at its end, while inner sides get half of itemSpacing. Two
        // neighbouring cards therefore sit itemSpacing apart.
        val first = holder.bindingAdapterPosition == 0
        val last = holder.bindingAdapterPosition == itemCount - 1
        holder.itemView.setPaddingRelative(if (first) edgePadding else itemSpacing / 2, 0, if (last) edgePadding else itemSpacing / 2, 0)
        // Two cards fit across the screen after the spacing. Example: width 1080 with cardSpacing
        // 24 gives (1080 - 48) / 2 = 516.
        if (screenWidth > 0) holder.itemView.layoutParams.width = (screenWidth - cardSpacing * 2) / 2
    }
}

/** News of the match: title and summary. */
class NewsAdapter : BaseQuickAdapter<ApiNewsItem, BaseViewHolder>(R.layout.ls_item_news), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: ApiNewsItem) {
        holder.setText(R.id.tvNewsTitle, item.title.orEmpty())
        holder.setText(R.id.tvNewsSummary, item.summary.orEmpty())
    }
}

/** Betting-centre advertisers: name, description and button. */
class AdvertiserAdapter : BaseQuickAdapter<BettingCenterAdvertiserItem, BaseViewHolder>(R.layout.ls_item_advertiser) {
    override fun convert(holder: BaseViewHolder, item: BettingCenterAdvertiserItem) {
        holder.setText(R.id.tvAdvertiserName, item.advertiserName.orEmpty())
        holder.setText(R.id.tvAdvertiserDesc, item.description.orEmpty())
        holder.setText(R.id.tvAdvertiserButton, item.buttonText.orEmpty())
    }
}
