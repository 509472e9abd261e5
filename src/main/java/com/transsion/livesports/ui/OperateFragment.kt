/*
 * Hosts one sports tab as a two-column grid: a first page of operate items, followed by trending
 * posts added through the adapter's load-more module, with a news block filled into the first news
 * row. The first load starts from lazyLoadData, from onResume when the list is empty and idle, or
 * from the empty-view retry buttons; a network listener that is set up in initView also reloads an
 * empty list. Each LiveData answer from OperateViewModel lands in one handler. bindData replaces
 * the list, recreates the banner and asks for trending. The handler posts showEmptyView after a
 * delay, and onDestroyView cancels it along with the banner.
 */
package com.transsion.livesports.ui

import android.content.res.Configuration
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.transsion.livesports.R
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.bean.MainOperateData
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.bean.SportNewsData
import com.transsion.livesports.bean.TabNewsRespData
import com.transsion.livesports.bean.TrendingRespData
import com.transsion.livesports.ui.adapter.LoadMoreView
import com.transsion.livesports.ui.adapter.OperateAdapter
import com.transsion.livesports.ui.helper.OperateItemHelper
import com.transsion.livesports.ui.helper.toSportNewsItem
import com.transsion.livesports.viewmodel.CustomOpResult
import com.transsion.livesports.viewmodel.OperateViewModel
import com.transsion.ad.bidding.banner.BiddingBanner
import dn.AdRepository
import eo.BadgeManager
import jn.OperateBinding
import kotlinx.coroutines.launch
import qj.LogViewConfig
import logging.AppLogger
import th.AdManager
import th.NetworkListener
import vn.GridSpaceDecoration
import yn.OpTracker

class OperateFragment : BaseFragment<OperateBinding>() {

    private val viewModel: OperateViewModel by viewModels()
    /**
     * Missing or null "ops" becomes an empty string, which is the value reported with the load
     * duration.
     */
    private val ops by lazy { arguments?.getString("ops") ?: "" }


    private lateinit var adapter: OperateAdapter
    private var tabId: Int = 0
    /**
     * Reads the same "tab_id" argument as onCreate, so it stays in step with tabId without waiting
     * for onCreate to run.
     */
    private val pageName by lazy { pathForTab(arguments?.getInt("tab_id", 0) ?: 0) }
    /**
     * Set at each lazy load and read twice: once for the log line and once for the one-time
     * duration report.
     */
    private var loadStartTime: Long = 0L
    /**
     * Never reset, so the load duration is reported once per fragment instance, even across
     * refreshes and view recreation.
     */
    private var logSent = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Keeps the pending empty-view task so that a later call or onDestroyView can cancel it.
     */
    private var emptyRunnable: Runnable? = null
    private var adBanner: BiddingBanner? = null

    override fun getViewBinding(inflater: LayoutInflater): OperateBinding = OperateBinding.inflate(inflater)

    /**
     * Always refetches the scene config, but the operate data only when the list is empty, so
     * returning to a tab that already has data does not reload it.
     */
    override fun lazyLoadData() {
        loadStartTime = System.currentTimeMillis()
        if (adapter.data.isEmpty()) {
            loadInitialData()
        }

        viewModel.fetchSport3sSceneConfig()
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding = viewBinding ?: return
        val recyclerView = binding.lsOperateMainRecycler
        val swipeRefresh = binding.lsOperateMainRefresh
        swipeRefresh.setOnRefreshListener { onRefreshRequested() }

        // The adapter starts empty. Every later fill goes through setList in bindData or addData
        // in onTrendingData.
        adapter = OperateAdapter(emptyList(), tabId,
            pageName = pageName,
            onRefreshOp = ::onRefreshOp,
            prefetch = true
        )

        val layoutManager = GridLayoutManager(requireContext(), 2)
        // Only types that PostItemType.isSingleSpan accepts take one column. Every other type,
        // including a position outside the data such as the load-more footer, fills both columns.
        val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val item = adapter.data.getOrNull(position)
                val type = item?.type
                return if (PostItemType.isSingleSpan(type)) 1 else 2
            }
        }
        // Caching span indexes is only correct while getSpanSize stays a pure function of the item
        // at each position.
        spanSizeLookup.isSpanIndexCacheEnabled = true
        layoutManager.spanSizeLookup = spanSizeLookup
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        // Without an item animator, notifyItemChanged swaps a row in place instead of cross-fading
        // it.
        recyclerView.itemAnimator = null

        val spacing = SizeUtils.dp2px(6f)
        val gridSpaceDecoration = GridSpaceDecoration(
            SizeUtils.dp2px(16f),
            SizeUtils.dp2px(8f),
            12,
            2
        )
        gridSpaceDecoration.setSpacing(spacing)
        recyclerView.addItemDecoration(gridSpaceDecoration)

        // Nested RecyclerViews drop their adapter and layout manager when their row is recycled.
        // Binding the row must set both again.
        recyclerView.addRecyclerListener(ChildRecycledListener())

        adapter.loadMoreModule.loadMoreView = LoadMoreView()
        adapter.loadMoreModule.isEnableLoadMore = true
        adapter.loadMoreModule.isAutoLoadMore = true
        // Auto load-more fires as the footer comes into view; the answer arrives through
        // onTrendingData.
        adapter.loadMoreModule.setOnLoadMoreListener { onLoadMoreRequested(recyclerView) }
        adapter.setOnItemClickListener(ItemClickListener())

        // Each observer is bound to the view lifecycle, so a recreated view registers its handlers
        // again without stacking duplicates.
        viewModel.operateData.observe(viewLifecycleOwner) { onOperateLiveData(it) }
        viewModel.refreshOperateData.observe(viewLifecycleOwner) { onLoadMoreData(it) }
        viewModel.customOpResult.observe(viewLifecycleOwner) { onCustomOpRefresh(it) }
        viewModel.trendingList.observe(viewLifecycleOwner) { onTrendingData(recyclerView, it) }
        viewModel.tabNews.observe(viewLifecycleOwner) { onNewsData(it) }
        registerNetworkListener()
    }

    override fun newLogViewConfig(): LogViewConfig = LogViewConfig(pageName)

    /**
     * An empty or null first page schedules the empty view instead of binding anything. A newsPos
     * above zero also requests tab news, which onNewsData later places into the first news row.
     */
    private fun onOperateLiveData(data: MainOperateData?) {
        hideLoading()
        val count = data?.items?.size ?: 0
        if (count <= 0) {
            showEmptyDelayed()
            return
        }
        val trendingTitle = data?.trendingTitle
        val duration = System.currentTimeMillis() - loadStartTime
        AppLogger.info(TAG, "OperateFragment: operateLiveData items=$count, trendingTitle=$trendingTitle, duration=${duration}ms")
        reportLoadDuration()
        bindData(data, isLoadMore = false)
        val newsPos = data?.newsPos ?: 0
        if (newsPos > 0) {
            viewModel.fetchTabNews(tabId)
        }
    }

    /**
     * Unlike the first-page handler, an empty answer here does nothing beyond hiding the loading
     * indicator. No empty view is scheduled.
     */
    private fun onLoadMoreData(data: MainOperateData?) {
        hideLoading()
        val count = data?.items?.size ?: 0
        if (count > 0) {
            bindData(data, isLoadMore = true)
            val newsPos = data?.newsPos ?: 0
            if (newsPos > 0) {
                viewModel.fetchTabNews(tabId)
            }
        }
    }

    /**
     * Patches only the first row whose opId matches. The result is cleared on every path so that a
     * re-attached observer does not replay it.
     */
    private fun onCustomOpRefresh(opResult: CustomOpResult?) {
        opResult ?: return
        when (opResult) {
            is CustomOpResult.Success -> {
                var index = -1
                // The labelled run block lets the forEachIndexed lambda stop at the first match.
                run breaking@{
                    adapter.data.forEachIndexed { i, operateItem ->
                        if (operateItem.opId == opResult.opId) {
                            index = i
                            return@breaking
                        }
                    }
                }
                if (index < 0) {
                    viewModel.clearCustomOpResult()
                    return
                }
                val old = adapter.data[index]
                // For example, if the op sits at index 3, only that row is rebuilt and redrawn.
                // The rest of the list keeps its state.
                val updated = OperateItemHelper.applyCustomOp(old, opResult.result)
                adapter.data[index] = updated
                adapter.notifyItemChanged(index)
                AppLogger.info(TAG, "OperateFragment: customOpRefresh success opId=${opResult.opId} at index=$index")
            }

            is CustomOpResult.Failure -> {
                AppLogger.error(TAG, "OperateFragment: customOpRefresh failed opId=${opResult.opId} msg=${opResult.message}")
                BadgeManager.showToast(requireContext(), R.string.ls_common_failed)
            }
        }
        viewModel.clearCustomOpResult()
    }

    /**
     * A null answer counts as a failed page. A page with items appends transferData, where that is
     * non-null, and settles the footer on the next frame, after the added rows are laid out.
     */
    private fun onTrendingData(recyclerView: RecyclerView, data: TrendingRespData?) {
        if (data == null) {
            adapter.loadMoreModule.loadMoreFail()
            return
        }
        val items = data.items
        val size = items?.size ?: 0
        if (size > 0) {
            // The size check above reads items, but the rows added come from transferData.
            val trendingItems = data.transferData
            adapter.addData(trendingItems ?: emptyList())
            recyclerView.post {
                checkTrendingEnd(data)
            }
        } else {
            // An empty page ends paging only when the pager explicitly says hasMore is false. A
            // missing pager marks the load as failed, so it can be retried.
            val pager = data.pager
            if (pager?.hasMore == false) {
                adapter.loadMoreModule.loadMoreEnd()
            } else {
                adapter.loadMoreModule.loadMoreFail()
            }
        }
    }

    private fun checkTrendingEnd(data: TrendingRespData) {
        val pager = data.pager
        // A null pager or null hasMore counts as more to come, so the footer stays ready for
        // another load.
        val isEnd = pager?.hasMore == false
        if (isEnd) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }
    }

    private fun onRefreshRequested() {
        refreshData()
    }

    /**
     * Only the first SPORT_NEWS row receives the news. If no such row is in the list, the answer
     * is dropped.
     */
    private fun onNewsData(data: TabNewsRespData?) {
        data ?: return
        val newsItems = data.items ?: return
        var index = -1
        adapter.data.forEachIndexed { idx, item ->
            if (item.type == PostItemType.SPORT_NEWS.value && index < 0) {
                index = idx
            }
        }
        if (index < 0) return
        val target = adapter.data[index]
        val deeplink = data.deeplink
        val mapped = newsItems.map { toSportNewsItem(it) }
        // Mutates the existing row object in place instead of replacing it in the list, then
        // redraws that row.
        target.sportNewsData = SportNewsData(mapped, deeplink)
        adapter.notifyItemChanged(index)
        AppLogger.info(TAG, "OperateFragment: newsLiveData bound ${newsItems.size} items at position $index")
    }

    /**
     * Only rows whose root view is itself a RecyclerView are touched. A nested list wrapped inside
     * another layout is left alone.
     */
    private class ChildRecycledListener : RecyclerView.RecyclerListener {
        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            (holder.itemView as? RecyclerView)?.let { child ->
                child.adapter = null
                child.layoutManager = null
            }
        }
    }

    private class ItemClickListener : OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            // Rows that are not OperateItem, or that fail the cast, are ignored.
            val item = adapter.data[position] as? OperateItem ?: return
            OperateItemHelper.handleItemClick(item, view)
        }
    }

    private fun refreshData() {
        // A pull-to-refresh reloads the operate page. Its answer arrives on operateData, and
        // bindData then replaces the whole list.
        viewModel.fetchOperateData(tabId, true)
    }

    /**
     * Called by the adapter for a row's refresh action. Offline, it shows a toast and sends
     * nothing. Otherwise it tracks the click and lets onCustomOpRefresh apply the result.
     */
    private fun onRefreshOp(opId: String) {
        if (isNetworkAvailable().not()) {
            BadgeManager.showToast(requireContext(), R.string.ls_no_network_toast)
            return
        }
        OpTracker.reportClick("refresh", opId, pageName)
        viewModel.refreshCustomOp(tabId, opId)
    }

    private fun onLoadMoreRequested(recyclerView: RecyclerView) {
        if (isNetworkAvailable().not()) {
            BadgeManager.showToast(requireContext(), R.string.ls_no_network_toast)
            // Marking the load as failed after 500 ms leaves the footer in its retry state instead
            // of spinning, since no request was sent.
            recyclerView.postDelayed({ finishLoadMore() }, 500)
            return
        }
        viewModel.getTrendingList(tabId, null, false)
    }

    private fun finishLoadMore() {
        adapter.loadMoreModule.loadMoreFail()
    }

    /**
     * Offline, this returns silently, so no trending page follows the bound data until a later
     * load.
     */
    private fun requestData(isRefresh: Boolean) {
        if (isNetworkAvailable().not()) {
            return
        }
        viewModel.getTrendingList(tabId, null, isRefresh)
    }


    private fun isNetworkAvailable(): Boolean = AdManager.isConnected()

    /**
     * This runs from a delayed runnable, so the fragment may no longer be attached. Without a
     * view factory from the host, no empty view is shown.
     */
    private fun showEmptyView() {
        // The isAdded and context checks keep requireContext from throwing on a detached fragment.
        if (isDetached || !isAdded || context == null) return
        val factory = AdRepository.viewFactory ?: return
        val ctx = requireContext()

        // Network state is read when the empty view is built, not when it was scheduled. Both
        // views retry through loadInitialData.
        val isNetworkError = !isNetworkAvailable()
        val emptyView = if (isNetworkError) {
            factory.createOfflineView(ctx) { retryOnNetwork() }
        } else {
            factory.createEmptyView(ctx) { retryOnEmpty() }
        }

        adapter.setEmptyView(emptyView)
        // Pull-to-refresh and load-more stay off until bindData turns them back on after a
        // successful page.
        viewBinding?.lsOperateMainRefresh?.isEnabled = false
        adapter.loadMoreModule.isEnableLoadMore = false
    }

    /**
     * Offline, this skips the request and schedules the empty view, which will then be the offline
     * variant.
     */
    private fun loadInitialData() {
        if (!isNetworkAvailable()) {
            hideLoading()
            showEmptyDelayed()
            return
        }
        startLoading()
        viewModel.fetchOperateData(tabId, false)
    }

    fun startLoading() {
        viewBinding?.loading?.root?.visibility = View.VISIBLE
    }

    /**
     * Ends whichever indicator is active. A pull-to-refresh only stops the refresh spinner, while
     * any other load hides the full loading view.
     */
    fun hideLoading() {
        val binding = viewBinding ?: return
        if (binding.lsOperateMainRefresh.isRefreshing) {
            binding.lsOperateMainRefresh.isRefreshing = false
        } else {
            binding.loading.root.visibility = View.GONE
        }
    }

    private fun reportLoadDuration() {
        if (logSent) return
        logSent = true
        // With no logViewConfig, the one-time flag is still spent and nothing is reported.
        logViewConfig?.let {
            val duration = System.currentTimeMillis() - loadStartTime
            it.params["load_duration"] = duration.toString()
            it.params["ops"] = ops
            it.setReported(true)
        }
    }

    /**
     * Calling this again before the 200 ms pass cancels the earlier task, so at most one empty
     * view is built per burst of calls.
     */
    private fun showEmptyDelayed() {
        emptyRunnable?.let { handler.removeCallbacks(it) }
        emptyRunnable = Runnable { showEmptyView() }
        handler.postDelayed(emptyRunnable!!, 200)
    }

    private fun registerNetworkListener() {
        netListener = object : NetworkListener {
            override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {
                // A connection while paused is ignored. Returning to the tab goes through
                // onResume, which reloads an empty list.
                if (!isResumed) return
                if (adapter.data.isEmpty()) {
                    AppLogger.info(TAG, "OperateFragment: network connected, auto reload")
                    startLoading()
                    viewModel.fetchOperateData(tabId, false)
                }
            }

            override fun onDisconnected() {
            }

        }
    }

    private fun retryOnNetwork() {
        loadInitialData()
    }

    private fun retryOnEmpty() {
        loadInitialData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no "tab_id", the tab id falls back to 0.
        val id = arguments?.getInt("tab_id", 0) ?: 0
        tabId = id
        AppLogger.info(TAG, "OperateFragment: Created with tabId=$id ops=$ops")
    }

    override fun onResume() {
        super.onResume()
        // Not while the first load that lazyLoadData started is still on its way.
        if (adapter.data.isEmpty() && isNetworkAvailable() && viewBinding?.loading?.root?.visibility != View.VISIBLE) {
            AppLogger.info(TAG, "OperateFragment: load data on resume, data is empty")
            loadInitialData()
        }
    }

    override fun onDestroyView() {
        // Cancels any pending empty-view task, because it would touch the adapter and binding of a
        // view that no longer exists.
        emptyRunnable?.let { handler.removeCallbacks(it) }
        emptyRunnable = null
        adBanner?.destroy()
        adBanner = null
        OpTracker.reset()
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row so that layouts depending on the configuration are measured again.
        adapter.notifyDataSetChanged()
    }

    private fun bindData(data: MainOperateData?, isLoadMore: Boolean) {
        // Undoes what showEmptyView disabled, so refresh and load-more work again once data is
        // present.
        viewBinding?.lsOperateMainRefresh?.isEnabled = true
        adapter.loadMoreModule.isEnableLoadMore = true
        val list = data?.items?.toMutableList() ?: mutableListOf()
        // applyOps may edit the copied list before it replaces the adapter data, on both the first
        // page and later answers.
        OperateItemHelper.applyOps(list, data?.ops)
        adapter.setList(list)
        // Each bind destroys the previous banner before creating a new one, so only one
        // BiddingBanner is held at a time. The coroutine runs in the fragment's lifecycle scope.
        adBanner?.destroy()
        adBanner = null
        val bannerManager = BiddingBanner().also { adBanner = it }
        lifecycleScope.launch { bannerManager.initViewWithData(this@OperateFragment) }
        // The isLoadMore flag is passed on as requestData's isRefresh argument for the trending
        // request.
        requestData(isLoadMore)
    }

    companion object {
        private const val TAG = "OperateFragment"

        /**
         * A null ops is still stored under "ops", and the lazy field turns it into an empty
         * string.
         */
        fun newInstance(tabId: Int, ops: String? = null): OperateFragment = OperateFragment().apply {
            arguments = Bundle().apply {
                putInt("tab_id", tabId)
                putString("ops", ops)
            }
        }

        /**
         * Any tab id without its own case, including the default 0, gets the football path.
         */
        private fun pathForTab(tabId: Int): String = when (tabId) {
            33 -> "/sport/football"
            43 -> "/sport/basketball"
            32 -> "/sport/cricket"
            else -> "/sport/football"
        }
    }
}
