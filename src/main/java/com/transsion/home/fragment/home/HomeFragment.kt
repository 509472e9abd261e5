package com.transsion.home.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import api.HomeApi
import api.isApiSuccess
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.galviza.downloader.ad.DownloadUnlockAdHelper
import com.transsion.home.adapter.trending.provider.EcommerceProvider
import com.transsion.home.adapter.trending.provider.SubjectItemProvider
import com.transsion.home.helper.SecondFloorBannerAdHelper
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.ui.adapter.LoadMoreView
import databinding.FragmentHomeBinding
import kotlinx.coroutines.launch
import logging.AppLogger

/** The Home tab's home page: the trending list under the second-floor banner, pulled down to refresh. */
class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    private var topBarHeight = 0
    private var onHeaderScroll: ((Float, Int, Boolean) -> Unit)? = null
    private var bannerHelper: SecondFloorBannerAdHelper? = null
    private val adapter = TrendingAdapter()
    private var nextPage = 1

    /** The trending rows, each kind by its provider; rows of other kinds are not shown. */
    class TrendingAdapter : BaseProviderMultiAdapter<Any>(), LoadMoreModule {
        init {
            addItemProvider(SubjectItemProvider(wideLayout = false))
            // Every row is an OperateItem, so the e-commerce provider's typed view of the rows holds.
            @Suppress("UNCHECKED_CAST")
            addItemProvider(EcommerceProvider.getInstance() as BaseItemProvider<Any>)
        }

        override fun getItemType(data: List<Any>, position: Int): Int =
            PostItemType.fromValue((data[position] as? OperateItem)?.type ?: "")?.ordinal ?: PostItemType.UNKNOWN.ordinal

        fun isShown(item: OperateItem): Boolean = getItemProvider(getItemType(listOf(item), 0)) != null
    }

    fun setTopBarHeight(height: Int) {
        topBarHeight = height
    }

    /** Told the banner's open fraction, its height and whether the change animates. */
    fun setOnHeaderScrollListener(listener: ((Float, Int, Boolean) -> Unit)?) {
        onHeaderScroll = listener
    }

    override fun getViewBinding(inflater: LayoutInflater): FragmentHomeBinding = FragmentHomeBinding.inflate(inflater)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val binding = mViewBinding ?: return
        binding.trendingList.layoutManager = LinearLayoutManager(view.context)
        binding.trendingList.adapter = adapter
        adapter.loadMoreModule.loadMoreView = LoadMoreView()
        adapter.loadMoreModule.isAutoLoadMore = true
        adapter.loadMoreModule.setOnLoadMoreListener { loadPage(refresh = false) }
        binding.swipeRefresh.setOnRefreshListener { refresh() }
        // The rows' download buttons unlock by ad: their ads load ahead.
        DownloadUnlockAdHelper.preloadAd(TAG)
        // The list rests under the container's header: the status bar and the top bar.
        val restingTop = BarUtils.getStatusBarHeight() + topBarHeight
        bannerHelper = SecondFloorBannerAdHelper(
            binding.secondFloorBanner, binding.bannerMask, binding.swipeRefresh, binding.trendingList,
            topBarHeight, restingTop,
        ).apply {
            setBaseTopMargin(restingTop)
            // The header's range is where the opened list starts, so the header rests right above it.
            setOnProgressChanged { progress, _, animated -> onHeaderScroll?.invoke(progress, restingTop + travelDistance, animated) }
            setOnRefreshRequested { refresh() }
        }
    }

    override fun lazyLoadData() {
        bannerHelper?.onTrendingVisible()
        refresh()
    }

    private fun refresh() = loadPage(refresh = true)

    /** Loads the first page (refresh) or the next one; a failed page keeps the rows already shown. */
    private fun loadPage(refresh: Boolean) {
        val page = if (refresh) 1 else nextPage
        viewLifecycleOwner.lifecycleScope.launch {
            val response = runCatching { HomeApi.getTrending(page, PAGE_SIZE) }
                .onFailure { AppLogger.error(TAG, "trending page $page failed: ${it.message}") }
                .getOrNull()
            if (refresh) bannerHelper?.onRefreshCompleted()
            val data = response?.takeIf { it.isApiSuccess() }?.data
            if (data == null) {
                if (!refresh) adapter.loadMoreModule.loadMoreFail()
                return@launch
            }
            val rows = data.items.orEmpty().filter(adapter::isShown)
            if (refresh) adapter.setList(rows) else adapter.addData(rows)
            if (refresh) EcommerceProvider.prefetchIfPresent(rows)
            nextPage = page + 1
            if (data.pager?.hasMore == true) adapter.loadMoreModule.loadMoreComplete() else adapter.loadMoreModule.loadMoreEnd()
        }
    }

    private fun scrollToTop() {
        mViewBinding?.trendingList?.scrollToPosition(0)
    }

    fun onTabReselected() = scrollToTop()

    fun onTabSelected(tabCode: String, tabId: Int) = scrollToTop()

    fun resetToHome() = scrollToTop()

    /** A list scrolled down goes back to its top first. */
    fun onBackPressed(): Boolean {
        val list = mViewBinding?.trendingList ?: return false
        if (!list.canScrollVertically(-1)) return false
        scrollToTop()
        return true
    }

    override fun onDestroyView() {
        bannerHelper?.destroy()
        bannerHelper = null
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "HomeFragment"
        private const val PAGE_SIZE = 10
    }
}
