package com.transsion.home.fragment.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.BarUtils
import com.transsion.home.helper.SecondFloorBannerAdHelper
import com.transsion.livesports.base.BaseFragment
import databinding.FragmentHomeBinding

/** The Home tab's home page: the trending list under the second-floor banner, pulled down to refresh. */
class HomeFragment : BaseFragment<FragmentHomeBinding>() {
    private var topBarHeight = 0
    private var onHeaderScroll: ((Float, Int, Boolean) -> Unit)? = null
    private var bannerHelper: SecondFloorBannerAdHelper? = null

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
        // The list rests under the container's header: the status bar and the top bar.
        val restingTop = BarUtils.getStatusBarHeight() + topBarHeight
        bannerHelper = SecondFloorBannerAdHelper(
            binding.secondFloorBanner, binding.bannerMask, binding.swipeRefresh, binding.trendingList,
            topBarHeight, restingTop,
        ).apply {
            setBaseTopMargin(restingTop)
            setOnProgressChanged { progress, bannerHeight, animated -> onHeaderScroll?.invoke(progress, bannerHeight, animated) }
            setOnRefreshRequested { refresh() }
        }
    }

    override fun lazyLoadData() {
        bannerHelper?.onTrendingVisible()
        refresh()
    }

    private fun refresh() {
        bannerHelper?.onRefreshCompleted()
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
}
