/*
 * Binds a horizontal row of live-match items to a RecyclerView and runs subscribe/unsubscribe from
 * that row. bindItems gets an adapter from attachAdapter (reused or newly built), swaps in the
 * view pool, then posts a step that sets each item's isSubscribed and submits the list. The
 * default subscribe action finds the hosting FragmentActivity, passes through LoginGate, calls
 * MatchSubscriptionHub's controller in that activity's lifecycleScope and resubmits the changed
 * row. Each new adapter also gets at most one collector on MatchSubscriptionHub.changes, tracked
 * in syncedAdapters, which patches matching rows when subscription state changes anywhere.
 */
package com.transsion.livesports.ui.widget.sportlive

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.data.matches.MatchSubscriptionMapper
import com.transsion.livesports.data.matches.MatchSubscriptionOutcome
import com.transsion.livesports.ui.adapter.LiveListAdapter
import eo.BadgeManager
import kotlinx.coroutines.launch
import logging.AppLogger
import subscriptions.MatchIdValidator
import java.util.Collections
import java.util.WeakHashMap
import zn.LoginGate
import zn.OutcomeErrorMapper

/**
 * 行情操作横排列表（取消/设置提醒）的数据绑定 Helper。
 *
 * 职责：
 * - 绑定 SportLiveRowConfig 到 RecyclerView
 * - 复用传入的 RecycledViewPool
 * - 在 submitList 之前计算各项的订阅状态，并注册订阅状态同步
 */
object SportLiveOperateRowBinder {

    /**
     * Built on first use of the default pool argument and then shared by every bindItems call that
     * does not pass its own pool, so rows on different screens can trade view holders.
     */
    private val recycledPoolLazy = lazy {
        RecyclerView.RecycledViewPool().apply {
            // viewType 0 最多缓存 12 个 ViewHolder
            setMaxRecycledViews(0, 12)
        }
    }

    /**
     * Adapters that already have a sync collector. Held weakly, so an adapter of a closed screen
     * can be collected.
     */
    private val syncedAdapters: MutableSet<LiveListAdapter> = Collections.newSetFromMap(WeakHashMap())

    /**
     * 对给定的 RecyclerView 进行配置。
     *
     * 性能优化：
     * - 复用传入的 [recycledViewPool]，减少 ViewHolder 回收/分配
     * - 启用 item prefetch，水平滑动时提前绑定
     * - 通过 [LiveListAdapter.submitList] + DiffUtil 避免全量 rebind
     *
     * @param items 列表项
     * @param config 渲染与交互配置
     * @param recycledViewPool 外部传入的池；默认使用全局共享池
     * @param onCommitCallback submitList commit 后的回调
     */
    fun bindItems(
        recyclerView: RecyclerView,
        items: List<LiveListItem>,
        config: SportLiveRowConfig,
        recycledViewPool: RecyclerView.RecycledViewPool = getRecycledViewPool(),
        onCommitCallback: (() -> Unit)? = null
    ) {
        // Runs before the pool swap and the posted submit, so the adapter and layout manager are
        // in place when the list arrives.
        val adapter = attachAdapter(recyclerView, config)

        recyclerView.also {
            // Compared by reference; the pool is replaced only when a different one is passed, so
            // rebinding the same row keeps its cached holders.
            if (it.recycledViewPool != recycledViewPool) {
                it.setRecycledViewPool(recycledViewPool)
            }
        }

        // Deferred to the view's message queue, so the copying and submitList happen on the UI
        // thread after this call has returned.
        recyclerView.post {
            // A null or blank matchId yields false; any other id takes the result of
            // MatchIdValidator.isValid. Each item is copied, so the caller's list is left
            // unchanged.
            val enrichedItems = items.map { item ->
                val isSubscribed = item.matchId
                    ?.takeIf { it.isNotBlank() }
                    ?.let { MatchIdValidator.isValid(it) } ?: false
                item.copy(isSubscribed = isSubscribed)
            }
            adapter.submitList(enrichedItems) {
                onCommitCallback?.invoke()
            }
        }
    }

    // 获取适配器
    private fun attachAdapter(
        recyclerView: RecyclerView,
        config: SportLiveRowConfig
    ): LiveListAdapter {
        // On reuse only the subscribe action, badge and label flags are refreshed; the scene,
        // style and click, exposure and more callbacks passed to the constructor stay as they were
        // on first bind, and no second sync collector is started.
        val currentAdapter = recyclerView.adapter as? LiveListAdapter
        if (currentAdapter != null) {
            applyConfig(currentAdapter, config, recyclerView)
            return currentAdapter
        }

        val adapter = LiveListAdapter(
            config.scene,
            config.itemStyle,
            config.onItemClick,
            config.onItemExposure,
            config.onMoreClick
        )
        applyConfig(adapter, config, recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context,
            RecyclerView.HORIZONTAL,
            false
        ).apply {
            // 启用 item prefetch，提升水平列表滑动流畅度
            isItemPrefetchEnabled = true
        }
        // Guards against stacking a second decoration when the same RecyclerView is given a fresh
        // adapter.
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(SportLiveItemDecoration())
        }

        // Called only on the new-adapter path, which, together with the set check inside, keeps
        // each adapter at one collector.
        registerSubscriptionSync(recyclerView, adapter)
        return adapter
    }

    private fun applyConfig(
        adapter: LiveListAdapter,
        config: SportLiveRowConfig,
        recyclerView: RecyclerView
    ) {
        // A subscribeAction in the config replaces the default login-gated handler completely.
        adapter.setSubscribeAction(
            config.rowActions.subscribeAction ?: createSubscribeAction(recyclerView, adapter, config)
        )
        adapter.setShowBadge(config.rowActions.showBadge)
        adapter.setShowLabel(config.rowActions.showLabel)
    }

    // 创建订阅动作
    private fun createSubscribeAction(
        recyclerView: RecyclerView,
        adapter: LiveListAdapter,
        config: SportLiveRowConfig
    ): (LiveListItem, Boolean) -> Unit {
        return { liveItem, subscribe ->
            handleSubscribeClick(recyclerView, adapter, config, liveItem, subscribe)
        }
    }

    // 处理订阅/取消订阅按钮点击事件
    private fun handleSubscribeClick(
        recyclerView: RecyclerView,
        adapter: LiveListAdapter,
        config: SportLiveRowConfig,
        item: LiveListItem,
        subscribe: Boolean
    ) {
        val matchId = item.matchId
        // The hub and the list diff both key on matchId, so a click without one is logged and
        // dropped.
        if (matchId.isNullOrBlank()) {
            AppLogger.info(
                TAG,
                "defaultSubscribeAction aborted: matchId is null/blank, subscribe=$subscribe",
                true
            )
            return
        }
        // The login gate and the coroutine scope both need a FragmentActivity; a row hosted in a
        // context that wraps none is logged and ignored.
        val lifecycleOwner = findFragmentActivity(recyclerView.context)
        if (lifecycleOwner == null) {
            AppLogger.info(
                TAG,
                "defaultSubscribeAction aborted: FragmentActivity not found from context=" +
                    recyclerView.context.javaClass.name + ", matchId=$matchId, subscribe=$subscribe",
                true
            )
            return
        }

        LoginGate.ensureLoggedIn(
            lifecycleOwner,
            onLoginGranted = {
                handleLoggedInSubscription(adapter, matchId, lifecycleOwner, item, subscribe, config)
            },
            onLoginDenied = {
                handleLoginDenied(lifecycleOwner, matchId, subscribe)
            }
        )
    }

    // 处理登录成功后订阅按钮点击事件
    private fun handleLoggedInSubscription(
        adapter: LiveListAdapter,
        matchId: String,
        lifecycleOwner: FragmentActivity,
        item: LiveListItem,
        subscribe: Boolean,
        config: SportLiveRowConfig
    ) {
        // Marks the row as in-flight before the coroutine starts; the also block clears it on
        // success and on any caught exception alike.
        adapter.setPendingMatchId(matchId)
        lifecycleOwner.lifecycleScope.launch {
            runCatching {
                val outcome = MatchSubscriptionHub.controller().setSubscribed(item, subscribe)
                // A null mapped state means no confirmed change, so the list is left untouched and
                // the failure branch logs; failure is null there when the outcome is not a
                // Failure.
                MatchSubscriptionMapper.subscribedStateOf(outcome)?.let { state ->
                    // The item is replaced by a changed copy, so the diff sees the change and the
                    // old list keeps the old state.
                    adapter.submitList(adapter.currentList.map { if (it.matchId == matchId) it.copy(isSubscribed = state) else it })
                } ?: run {
                    val failure = outcome as? MatchSubscriptionOutcome.Failure
                    AppLogger.info(
                        TAG,
                        "toggleSubscription failure: matchId=$matchId, subscribe=$subscribe, msg=${failure?.message}",
                        true
                    )
                }
                // Called for every outcome, including failed ones, after the row has been updated
                // or the failure logged.
                config.onSubscribeResult?.invoke(item, subscribe, outcome)
                // A badge is shown only when the mapped error code is non-null.
                OutcomeErrorMapper.errorCode(outcome).code?.let {
                    BadgeManager.show(lifecycleOwner, it)
                }
            }.onFailure {
                AppLogger.info(
                    TAG,
                    "defaultSubscribeAction coroutine error: matchId=$matchId, ${it.message}",
                    true
                )
            }.also {
                adapter.setPendingMatchId(null)
            }
        }
    }

    // 当前用户未登录，处理登录被拒绝的订阅按钮点击事件
    private fun handleLoginDenied(
        lifecycleOwner: FragmentActivity,
        matchId: String,
        subscribe: Boolean
    ) {
        // Shows the login prompt and then logs; no subscription call is made on this path.
        LoginGate.showLoginPrompt(lifecycleOwner)
        AppLogger.info(
            TAG,
            "defaultSubscribeAction permission denied: matchId=$matchId, subscribe=$subscribe",
            true
        )
    }

    private fun getRecycledViewPool(): RecyclerView.RecycledViewPool {
        return recycledPoolLazy.value
    }

    private fun registerSubscriptionSync(
        recyclerView: RecyclerView,
        adapter: LiveListAdapter
    ) {
        // add returns true only the first time an adapter is seen, which limits the collector to
        // one per adapter even if this is reached again.
        val shouldRegister = synchronized(syncedAdapters) {
            syncedAdapters.add(adapter)
        }
        if (!shouldRegister) return
        val owner = findFragmentActivity(recyclerView.context) ?: return
        // The collector lives as long as the activity's lifecycleScope, so it stops when that
        // activity is destroyed.
        owner.lifecycleScope.launch {
            MatchSubscriptionHub.changes.collect { update ->
                handleSyncEvent(adapter, update.matchId, update.subscribed)
            }
        }
    }

    // 处理订阅状态变更事件
    private fun handleSyncEvent(adapter: LiveListAdapter, matchId: String?, subscribed: Boolean) {
        // Only the first row with an equal matchId is patched; a null matchId in the event matches
        // a row whose matchId is also null.
        val index = adapter.currentList.indexOfFirst {
            it.matchId == matchId
        }
        if (index < 0) {
            return
        }
        val item = adapter.currentList[index]
        // Skips the rebind when the row already shows this state, such as after the local submit
        // in handleLoggedInSubscription has run.
        if (item.isSubscribed == subscribed) {
            return
        }
        // Changes the item held in currentList in place and rebinds just that position, rather
        // than submitting a new list.
        item.isSubscribed = subscribed
        adapter.notifyItemChanged(index)
        AppLogger.debug("SPORT_LIVE", "subscription sync: matchId=$matchId subscribed=$subscribed", true)
    }

    // 获取 LiveListAdapter
    fun getLiveAdapter(recyclerView: RecyclerView): LiveListAdapter? {
        return recyclerView.adapter as? LiveListAdapter
    }

    /**
     * ContextWrapper layers are unwrapped; a context that wraps no activity, such as an
     * application context, returns null.
     */
    fun findFragmentActivity(context: Context?): FragmentActivity? {
        // Example: an Activity wrapped in a ContextThemeWrapper is found after one unwrap step.
        // The loop also ends with null when a baseContext is null.
        var current = context
        while (current != null) {
            when (current) {
                is FragmentActivity -> return current
                is ContextWrapper -> current = current.baseContext
                else -> return null
            }
        }
        return null
    }

    private const val TAG = "SportLiveOperateRowBinder"
}
