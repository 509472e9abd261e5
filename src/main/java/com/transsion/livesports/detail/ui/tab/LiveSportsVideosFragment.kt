/*
 * Shows one match's videos in a two-column grid, loads them in pages through the view model, and
 * reports clicks and on-screen exposures to the event tracker. initView sets up the grid, the
 * load-more footer and the LiveData observer. lazyLoadData then asks for the first page with
 * false, and load-more asks for later pages with true. Each batch either fills an empty adapter or
 * is appended to it, and the view model's flags then set the footer state. Exposure tracking is
 * paused whenever the fragment pauses or is hidden.
 */
package com.transsion.livesports.detail.ui.tab

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.detail.bean.api.ApiVideoSubject
import com.transsion.livesports.detail.ui.LiveSportsDetailFragment
import com.transsion.livesports.detail.ui.adapter.VideoAdapter
import com.transsion.livesports.detail.viewmodel.LiveSportsVideosViewModel
import com.transsion.livesports.ui.adapter.LoadMoreView
import dn.AdRepository
import gn.ExposureListener
import gn.ScrollExposureTracker
import jn.LiveSportsVideosBinding
import tracking.EventTracker
import logging.AppLogger
import sn.SubjectNavigator

class LiveSportsVideosFragment : BaseFragment<LiveSportsVideosBinding>() {

    private val viewModel by viewModels<LiveSportsVideosViewModel>()
    private var scrollListener: ScrollExposureTracker? = null
    /**
     * Read lazily from the "id" argument that newInstance stores; an empty string if the argument
     * is missing.
     */
    private val matchId by lazy { readMatchId() }
    private val adapter by lazy { createAdapter() }

    private fun readMatchId(): String {
        return arguments?.getString("id").orEmpty()
    }

    private fun createAdapter(): VideoAdapter {
        return VideoAdapter().apply {
            setOnItemClickListener { adapter, _, position ->
                onVideoItemClick(adapter, position)
            }
        }
    }

    private fun onVideoItemClick(adapter: BaseQuickAdapter<*, *>, position: Int) {
        AppLogger.log("LiveSportsVideosFragment", "onVideoItemClick pos=$position")
        (adapter.getItem(position) as? ApiVideoSubject)?.let { item ->
            EventTracker.trackClick(
                objectId = item.subjectId.orEmpty(),
                objectType = "subject",
                position = position,
                tabName = TAB_NAME,
                ops = item.ops,
                matchId = matchId
            )
            // Before the subject opens, the parent detail fragment is told through
            // handleBackFromHost; if this tab has another parent, the cast gives null and this
            // step is skipped.
            val detailParent = parentFragment as? LiveSportsDetailFragment
            detailParent?.handleBackFromHost()
            SubjectNavigator.open(item)
        }
    }

    private fun setupRecyclerView() {
        adapter.setScreenWidth(resources.displayMetrics.widthPixels)

        // Built with 0.6f and a minimum visible count of 2; the callback reports an item only if
        // it is an ApiVideoSubject with a non-empty subjectId.
        scrollListener = ScrollExposureTracker(0.6f, object : ExposureListener {
            override fun onExposure(position: Int, durationMs: Long, data: Any?) {
                // getOrNull drops positions that no longer exist in the adapter's data, so stale
                // callbacks do not throw.
                val item = adapter.data.getOrNull(position) as? ApiVideoSubject ?: return
                val subjectId = item.subjectId ?: ""
                if (subjectId.isEmpty()) return
                EventTracker.trackExposure(
                    objectId = subjectId,
                    objectType = "subject",
                    position = position,
                    tabName = TAB_NAME,
                    ops = item.ops,
                    matchId = matchId
                )
            }
        }).apply {
            setMinVisibleCount(2)
        }

        viewBinding?.recyclerView?.apply {
            layoutManager = GridLayoutManager(requireContext(), 2)
            adapter = this@LiveSportsVideosFragment.adapter
            // With no item animator, appended pages appear without change animations.
            itemAnimator = null
            addItemDecoration(SpacingItemDecoration())
            scrollListener?.let { addOnScrollListener(it) }
        }
    }

    private fun setupLoadMore() {
        adapter.loadMoreModule.apply {
            loadMoreView = LoadMoreView()
            isEnableLoadMore = true
            setOnLoadMoreListener {
                viewModel.fetchVideos(matchId, true)
            }
        }
    }

    private fun observeData() {
        viewModel.videos.observe(viewLifecycleOwner) { items ->
            onDataLoaded(items)
        }
    }

    private fun onDataLoaded(items: List<ApiVideoSubject>) {
        viewBinding?.loadingView?.visibility = View.GONE

        // First batch example: 10 items go into an empty adapter through setList; the next 10 are
        // appended with addData, giving 20.
        if (adapter.data.isEmpty()) {
            adapter.setList(items)
        } else {
            adapter.addData(items)
        }

        // Failure is checked before the end flag, so a failed load shows the fail footer even if
        // isLoadMoreEnd is also set.
        if (viewModel.loadMoreFailed) {
            adapter.loadMoreModule.loadMoreFail()
        } else if (viewModel.isLoadMoreEnd) {
            adapter.loadMoreModule.loadMoreEnd()
        } else {
            adapter.loadMoreModule.loadMoreComplete()
        }

        // The empty view is requested only when this batch is empty and nothing is already shown;
        // an empty later page keeps the existing list.
        if (items.isEmpty() && adapter.data.isEmpty()) {
            showEmptyState()
        }
    }

    private fun showEmptyState() {
        val ctx = context ?: return
        val onRetry = { retryLoad() }
        // If no view factory is set, or it returns no view, no empty view is attached; its retry
        // action refetches with false.
        AdRepository.viewFactory?.createEmptyView(ctx, onRetry = onRetry)?.let { view ->
            adapter.setEmptyView(view)
        }
    }

    private fun retryLoad() {
        viewModel.fetchVideos(matchId, false)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        viewBinding?.loadingView?.visibility = View.VISIBLE
        setupRecyclerView()
        setupLoadMore()
        observeData()
    }

    override fun lazyLoadData() {
        AppLogger.log("LiveSportsVideosFragment", "lazyLoadData")
        viewModel.fetchVideos(matchId, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only hiding pauses tracking; showing the fragment again does nothing here.
        if (hidden) scrollListener?.pause()
    }

    override fun onPause() {
        super.onPause()
        scrollListener?.pause()
    }

    override fun getViewBinding(inflater: LayoutInflater): LiveSportsVideosBinding {
        return LiveSportsVideosBinding.inflate(inflater)
    }

    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            // position % 2 gives the column. In LTR, column 0 gets an 8dp right offset, which
            // forms the gap between columns. In RTL, column 0 sits on the right and gets a left
            // offset instead. Every item gets 8dp at the bottom, so position 3 (column 1) gets
            // only the bottom offset.
            val position = parent.getChildAdapterPosition(view)
            val spacing = SizeUtils.dp2px(8f)
            val column = position % 2

            val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            val isStartColumn = column < 1

            outRect.left = if (isRtl && isStartColumn) spacing else 0
            outRect.right = if (!isRtl && isStartColumn) spacing else 0
            outRect.bottom = spacing
        }
    }

    companion object {
        private const val TAB_NAME = "VIDEOS"

        /**
         * Returns the same "VIDEOS" label that click and exposure events send as tabName.
         */
        fun getTabName() = TAB_NAME

        /**
         * Puts matchId under "id", the key readMatchId reads back.
         */
        fun newInstance(matchId: String): LiveSportsVideosFragment {
            return LiveSportsVideosFragment().apply {
                arguments = Bundle().apply { putString("id", matchId) }
            }
        }
    }
}
