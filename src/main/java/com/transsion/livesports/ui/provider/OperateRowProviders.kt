/*
 * Item providers for a multi-type list of OperateItem. Each provider declares its view type as a
 * PostItemType ordinal plus a layout, and convert binds one item into a holder. The three row
 * providers share bindRow, which turns a title, an optional header action and (text, deep link)
 * pairs into a title, an action label and one tappable line per pair. The feeds title and the
 * subject cell bind their own layouts.
 */
package com.transsion.livesports.ui.provider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.doOnAttach
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.R
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.ui.helper.BuiltInImageLoader
import common.DeepLinkNavigator

/** A titled row of link lines (layout ls_item_operate_row): the base of the list-like ops. */
abstract class OperateRowProvider(private val type: PostItemType) : BaseItemProvider<OperateItem>() {
    /**
     * Being the enum's ordinal, this number changes whenever PostItemType is reordered, and two
     * providers built with the same type would clash.
     */
    override val itemViewType: Int get() = type.ordinal
    override val layoutId: Int get() = R.layout.ls_item_operate_row

    /** Fills the title, the header action and one line per (text, deep link). */
    protected fun bindRow(helper: BaseViewHolder, title: String?, action: String?, onAction: (() -> Unit)?, lines: List<Pair<String?, String?>>) {
        helper.setText(R.id.ls_tv_op_title, title)
        helper.getView<TextView>(R.id.ls_tv_op_action).apply {
            text = action
            // A null onAction hides the action whatever text is passed, which is how providers
            // without a header action drop it.
            visibility = if (onAction == null) View.GONE else View.VISIBLE
            setOnClickListener { onAction?.invoke() }
        }
        val lineBox = helper.getView<LinearLayout>(R.id.ls_ll_op_lines)
        // Holders are reused, so the lines of the previously bound item are removed before new
        // ones are added.
        lineBox.removeAllViews()
        lines.forEach { (text, link) ->
            lineBox.addView(TextView(context).apply {
                this.text = text
                // These values are raw pixels, not dp.
                setPadding(0, 8, 0, 8)
                // The link is passed exactly as the pair gives it, including null.
                setOnClickListener { DeepLinkNavigator.open(context, link) }
            })
        }
    }
}

/** A custom op's cells, with a refresh button that reloads just this op. */
class CustomOpProvider(private val onRefreshOp: (String) -> Unit) : OperateRowProvider(PostItemType.CUSTOM) {
    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        // Only an explicit hiddenTitle of true hides the title; a missing customData keeps it.
        val title = item.title.takeUnless { item.customData?.hiddenTitle == true }
        val opId = item.opId
        // With no opId, onAction is null, so the refresh button is hidden. With an opId of "42", a
        // tap calls onRefreshOp("42").
        bindRow(helper, title, context.getString(R.string.ls_op_refresh), opId?.let { { onRefreshOp(it) } },
            item.customData?.items.orEmpty().map { it.title to it.deepLink })
    }
}

/** The tab news, once loaded; "All" opens the news list. */
class SportNewsProvider : OperateRowProvider(PostItemType.SPORT_NEWS) {
    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        val news = item.sportNewsData
        // An item without news is hidden but still bound, so it keeps its position in the list.
        helper.itemView.visibility = if (news?.items.isNullOrEmpty()) View.GONE else View.VISIBLE
        bindRow(helper, context.getString(R.string.ls_news_title), context.getString(R.string.ls_news_all),
            news?.allDeepLink?.let { link -> { DeepLinkNavigator.open(context, link) } },
            news?.items.orEmpty().map { it.title to it.deepLink })
    }
}

class SportPostListProvider : OperateRowProvider(PostItemType.SPORT_POST_LIST) {
    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        // Passing null as the action hides the header action, leaving only the title and lines.
        bindRow(helper, item.title, null, null, item.sportPostListData?.items.orEmpty().map { it.title to it.deepLink })
    }
}

class FeedsTitleProvider : BaseItemProvider<OperateItem>() {
    override val itemViewType: Int get() = PostItemType.FEEDS_TITLE.ordinal
    override val layoutId: Int get() = R.layout.ls_item_feeds_title

    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        helper.setText(R.id.ls_tv_feeds_title, item.title)
    }
}

/** A trending subject cell; a built-in subject's cover comes from the app's assets. */
class SubjectProvider : BaseItemProvider<OperateItem>() {
    override val itemViewType: Int get() = PostItemType.SUBJECT.ordinal
    override val layoutId: Int get() = R.layout.ls_item_subject

    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        val subject = item.feedsSubject
        helper.setText(R.id.ls_tv_subject_title, subject?.title)
        val cover = helper.getView<ImageView>(R.id.ls_iv_subject_cover)
        // Only a built-in subject gets a cover from this provider.
        if (subject?.builtIn == true) {
            // The loader works in the view tree's lifecycle, which a holder being bound is not in yet.
            cover.doOnAttach { BuiltInImageLoader.loadInto(cover, subject.cover?.url, subject.subjectId) }
        } else {
            // A reused holder may still be tied to an earlier subject's load, so that load is
            // cancelled and the image cleared to avoid showing a previous cover.
            BuiltInImageLoader.cancelLoad(cover)
            cover.setImageDrawable(null)
        }
    }
}
