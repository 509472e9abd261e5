/*
 * Binds an operation item's live-match list into a horizontal RecyclerView row and wires its
 * subscribe and open actions. convert hides the whole item when the list is empty. Otherwise it
 * hands the list and a callback config to the row binder. When auto-scroll is due, the list stays
 * hidden until the binder's commit callback scrolls to the resolved index. Subscribing passes a
 * login gate, runs in the activity's lifecycle scope, and writes the result back into the adapter
 * list and the item's list.
 */
package com.transsion.livesports.ui.provider

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.R
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.data.matches.MatchSubscriptionMapper
import com.transsion.livesports.ui.adapter.LiveListAdapter
import com.transsion.livesports.ui.widget.sportlive.SportLiveOperateRowBinder
import com.transsion.livesports.ui.widget.sportlive.SportLiveRowCallbacks
import com.transsion.livesports.ui.widget.sportlive.SportLiveRowConfig
import eo.BadgeManager
import common.DeepLinkNavigator
import kotlinx.coroutines.launch
import logging.AppLogger
import tracking.MatchEventParams
import zn.LoginGate
import zn.OutcomeErrorMapper

/**
 * 直播卡片 Provider, 布局为 ls_item_sport_live
 *
 * @param autoScroll 是否在首次加载后自动滚动到默认卡片的位置（默认 false）
 */
class SportLiveProvider(
    private val channelId: Int = 0,
    private val pageName: String = "/sport/football",
    private val autoScroll: Boolean = false
) : BaseItemProvider<OperateItem>() {

    /**
     * Set only after a scroll succeeds and never reset, so auto-scroll happens at most once per
     * provider instance, even across later rebinds.
     */
    private var hasScrolledToLive = false

    override val layoutId: Int
        get() = R.layout.ls_item_sport_live

    override val itemViewType: Int
        get() = PostItemType.SPORT_LIVE.ordinal

    companion object DefaultIndexResolver {
        private const val TAG = "SportLiveProvider"

        /**
         * Clamps a requested index into the list: null or negative becomes 0, too large becomes
         * the last index, and an empty total gives -1. Example: resolve(7, 3) gives 2, and
         * resolve(-2, 3) gives 0.
         */
        fun resolve(defaultIndex: Int?, totalCount: Int): Int {
            if (totalCount <= 0) return -1
            val index = defaultIndex?.takeIf { it >= 0 } ?: 0
            return index.coerceAtMost(totalCount - 1)
        }
    }

    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        val list = item.liveList.orEmpty()
        if (list.isEmpty()) {
            helper.itemView.visibility = View.GONE
            AppLogger.info(TAG, "SportLiveProvider.convert: no live data, hiding item")
            return
        }
        helper.itemView.visibility = View.VISIBLE
        val recyclerView = helper.getView<RecyclerView>(R.id.ls_rv_sport_live)
        AppLogger.info(TAG, "SportLiveProvider.convert: liveCount=${list.size}")
        // 根据有效总数决定默认焦点位置 (为空或负数取第一项, 超出总数取最后一项); 无需滚动时为 -1
        val targetIndex = resolveTargetIndex(item.defaultIndex, list.size)
        val shouldScrollToLive = targetIndex >= 0
        // INVISIBLE keeps the list in layout but hidden, so it can be scrolled before it is
        // revealed.
        recyclerView.visibility = if (shouldScrollToLive) View.INVISIBLE else View.VISIBLE
        val rowConfig = SportLiveRowConfig(
            channelId = channelId,
            opId = item.opId.orEmpty(),
            title = item.title.orEmpty(),
            ops = item.ops,
            pagePath = pageName,
            callbacks = SportLiveRowCallbacks(
                onSubscribeClick = { liveItem, subscribed ->
                    onSubscribeClick(recyclerView, item, liveItem, subscribed)
                },
                onLiveClick = { liveItem ->
                    openLiveDeepLink(item, liveItem)
                },
            ),
        )

        // Scrolling is left to the commit callback so it targets the newly bound items. Both
        // branches end with the list visible.
        SportLiveOperateRowBinder.bindItems(
            recyclerView = recyclerView,
            items = list,
            config = rowConfig,
            onCommitCallback = {
                if (shouldScrollToLive) {
                    scrollToFirstLive(recyclerView, list, targetIndex)
                } else {
                    recyclerView.visibility = View.VISIBLE
                }
            },
        )
    }

    /** 仅在开启自动滚动且尚未滚动过时返回目标位置, 否则返回 -1 */
    private fun resolveTargetIndex(defaultIndex: Int?, totalCount: Int): Int {
        // Once hasScrolledToLive is set, every later bind returns -1 and the list is shown without
        // scrolling.
        if (autoScroll && !hasScrolledToLive) {
            return DefaultIndexResolver.resolve(defaultIndex, totalCount)
        }
        return -1
    }

    private fun scrollToFirstLive(recyclerView: RecyclerView, list: List<LiveListItem>, targetIndex: Int) {
        if (targetIndex < 0) {
            recyclerView.visibility = View.VISIBLE
            AppLogger.info(TAG, "SportLiveProvider.scrollToFirstLiveCard: no live item found")
            return
        }

        // The scroll is posted to run later on the view's queue. With any manager other than a
        // LinearLayoutManager, the list is only revealed and hasScrolledToLive stays false.
        recyclerView.post {
            val lm = recyclerView.layoutManager
            (lm as? LinearLayoutManager)?.let {
                // 将目标卡片置于起始对齐位置
                it.scrollToPositionWithOffset(targetIndex, 0)
                hasScrolledToLive = true
                recyclerView.visibility = View.VISIBLE
                AppLogger.debug(TAG, "SportLiveProvider.scrollToFirstLiveCard: scrolled to index=$targetIndex matchId=${list[targetIndex].matchId}", true)
                return@post
            }

            recyclerView.visibility = View.VISIBLE
            AppLogger.warn(TAG, "scrollToFirstLiveCard skipped: layoutManager=${recyclerView.layoutManager?.javaClass?.name}", true)
        }
    }

    /**
     * 订阅按钮点击：校验通过后调用订阅接口, 否则走 [showPermissionDenied]。
     */
    private fun onSubscribeClick(recyclerView: RecyclerView, item: OperateItem, liveItem: LiveListItem, subscribe: Boolean) {
        // If the activity, adapter or match id is missing, the click is dropped and no state
        // changes.
        val activity = SportLiveOperateRowBinder.findFragmentActivity(recyclerView.context) ?: return
        val adapter = SportLiveOperateRowBinder.getLiveAdapter(recyclerView) ?: return
        val matchId = liveItem.matchId ?: return

        // On a granted login the request runs. On a refusal, a login prompt is shown and the
        // attempt is logged.
        LoginGate.ensureLoggedIn(
            activity,
            onLoginGranted = { subscribeInBackground(item, adapter, matchId, activity, liveItem, subscribe) },
            onLoginDenied = { showPermissionDenied(activity, matchId, subscribe) },
        )
    }

    /** 落地订阅状态到本地列表 */
    private fun applySubscriptionState(item: OperateItem, adapter: LiveListAdapter, matchId: String, subscribed: Boolean) {
        // Mutates the matching element in both the adapter's list and the item's source list, so a
        // later rebind from item keeps the new state. A copied list is then submitted.
        adapter.currentList.firstOrNull { it.matchId == matchId }?.isSubscribed = subscribed
        // 同步原始数据
        item.liveList?.firstOrNull { it.matchId == matchId }?.isSubscribed = subscribed
        // 提交新列表以刷新
        adapter.submitList(adapter.currentList.toList())
    }

    /** 调用订阅接口并更新本地状态 */
    private fun subscribeInBackground(item: OperateItem, adapter: LiveListAdapter, matchId: String, activity: FragmentActivity, liveItem: LiveListItem, subscribe: Boolean) {
        // Marks the match as pending while the request runs. The mark is cleared even when the
        // outcome maps to no subscribed state.
        adapter.setPendingMatchId(matchId)
        activity.lifecycleScope.launch {
            val outcome = MatchSubscriptionHub.controller().setSubscribed(liveItem, subscribe)
            MatchSubscriptionMapper.subscribedStateOf(outcome)?.let { subscribed ->
                applySubscriptionState(item, adapter, matchId, subscribed)
            }
            adapter.setPendingMatchId(null)

            // Any error code mapped from the outcome is shown through BadgeManager after the
            // pending mark is cleared.
            OutcomeErrorMapper.errorCode(outcome).code?.let { apiCode -> BadgeManager.show(activity, apiCode) }
        }
    }

    /** 校验未通过时的处理 */
    private fun showPermissionDenied(activity: FragmentActivity, matchId: String, subscribe: Boolean) {
        LoginGate.showLoginPrompt(activity)
        AppLogger.i(TAG, "subscribe permission denied: matchId=$matchId, subscribe=$subscribe", true)
    }

    /** 卡片点击, 通过 deepLink 跳转 */
    private fun openLiveDeepLink(item: OperateItem, liveItem: LiveListItem) {
        val deepLink = liveItem.deepLink
        val leagueItem = liveItem.leagueItem
        // leagueId is null when the live item has no league.
        DeepLinkNavigator.navigate(deepLink, MatchEventParams(
            channelId = channelId,
            postItemType = PostItemType.SPORT_LIVE.value,
            opId = item.opId,
            ops = item.ops,
            matchId = liveItem.matchId,
            leagueId = leagueItem?.leagueId
        ))
    }

}
