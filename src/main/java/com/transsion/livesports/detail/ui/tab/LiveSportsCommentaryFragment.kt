/*
 * Shows a match's commentary in a paged list: the first page loads lazily, older pages load as the
 * user scrolls, and newer items arrive through a refresh button. The match id and sport type come
 * from the arguments that newInstance sets. initView wires the list and observers. Every load
 * result then passes through one observer on the view model's result, which uses the isRefreshing
 * flag and the current item count to decide whether to prepend, replace or append. Exposures and
 * clicks go to EventTracker, and a delayed main-thread runnable stops the refresh spin.
 */
package com.transsion.livesports.detail.ui.tab

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.detail.bean.api.ApiMatchCommentaryItem
import com.transsion.livesports.detail.ui.adapter.CommentaryAdapter
import com.transsion.livesports.detail.viewmodel.LiveSportsCommentaryViewModel
import com.transsion.livesports.detail.viewmodel.LiveSportsDetailViewModel
import com.transsion.livesports.ui.adapter.LoadMoreView
import dn.AdRepository
import gn.ExposureListener
import gn.ScrollExposureTracker
import databinding.LiveSportsCommentaryBinding
import tracking.EventTracker
import logging.AppLogger

class LiveSportsCommentaryFragment : BaseFragment<LiveSportsCommentaryBinding>() {

    private val viewModel: LiveSportsCommentaryViewModel by viewModels()

    private val matchId: String by lazy { arguments?.getString("id") ?: "" }
    
    private val commentaryAdapter: CommentaryAdapter by lazy { CommentaryAdapter() }
    private var scrollTracker: ScrollExposureTracker? = null
    /**
     * Set on a refresh click and cleared by scheduleScrollToTop once a result arrives. It blocks
     * repeat clicks and tells the observer to insert at the top.
     */
    private var isRefreshing = false
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Spins the refresh icon about its own centre, one full turn every 800 ms, until
     * stopRotateAnim clears it.
     */
    private val rotateAnimation = RotateAnimation(
        0f, 360f,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f
    ).apply {
        duration = 800
        repeatCount = Animation.INFINITE
        interpolator = LinearInterpolator()
    }
    private var runnable: Runnable? = null

    companion object {
        val TAG = "COMMENTARY"
        /**
         * The "id" and "sport_type" keys written here are the ones matchId and initView read back.
         */
        fun newInstance(matchId: String, sportType: String): LiveSportsCommentaryFragment {
            return LiveSportsCommentaryFragment().apply {
                arguments = Bundle().apply {
                    putString("id", matchId)
                    putString("sport_type", sportType)
                }
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): LiveSportsCommentaryBinding {
        return LiveSportsCommentaryBinding.inflate(inflater)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val sportType = arguments?.getString("sport_type") ?: ""
        commentaryAdapter.setSportType(sportType)

        viewBinding?.loadingView?.visibility = View.VISIBLE

        setupRecyclerView()
        setupObservers()
        
        viewBinding?.errorView?.setOnClickListener {
            if (!isRefreshing) {
                isRefreshing = true
                startRotateAnim()
                EventTracker.trackEvent("click_refresh", matchId)
                // The first item's sort is sent as the anchor, or "0" when the list is empty; the
                // observer places the results at index 0.
                viewModel.refreshComments(matchId, commentaryAdapter.data.firstOrNull()?.sort ?: "0")
            }
        }

        // The parent's detail state decides whether the refresh button is shown
        ViewModelProvider(requireParentFragment()).get(LiveSportsDetailViewModel::class.java)
            .liveData.observe(viewLifecycleOwner) { state ->
                viewBinding?.errorView?.visibility = if (state.isError) View.VISIBLE else View.GONE
            }
    }

    override fun lazyLoadData() {
        AppLogger.log("LiveSportsCommentaryFragment", "lazyLoadData")
        // A null cursor asks for the first page, as the empty view's retry does.
        viewModel.fetchComments(matchId, null)
    }

    /**
     * The tracker is paused both when the fragment is hidden among its siblings and when it is
     * paused.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            scrollTracker?.pause()
        }
    }

    override fun onPause() {
        super.onPause()
        scrollTracker?.pause()
    }

    private fun setupRecyclerView() {
        scrollTracker = ScrollExposureTracker(0.6f, object : ExposureListener {
            override fun onExposure(position: Int, duration: Long, data: Any?) {
                // The position is mapped back to the adapter's data. Positions past the current
                // list, and items with no id, are dropped.
                val item = commentaryAdapter.data.getOrNull(position) ?: return
                val eid = item.id.orEmpty()
                if (eid.isEmpty()) return
                EventTracker.trackExposure(
                    eid = eid,
                    emodule = "match",
                    epos = position,
                    page = TAG,
                    pt = matchId
                )
            }
        })
        scrollTracker?.setMinVisibleCount(2)

        commentaryAdapter.setOnItemClickListener { adapter, _, position ->
            AppLogger.log("LiveSportsCommentaryFragment", "onCommentaryItemClick pos=$position")
            (adapter.getItem(position) as? ApiMatchCommentaryItem)?.let { item ->
                val eid = item.id.orEmpty()
                // Unlike exposures, clicks are reported even when the item id is empty.
                EventTracker.trackClick(
                    eid = eid,
                    emodule = "match",
                    epos = position,
                    page = TAG,
                    pt = matchId
                )
            }
        }

        viewBinding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = commentaryAdapter
            itemAnimator = null
            addItemDecoration(SpacingItemDecoration())
            scrollTracker?.let { addOnScrollListener(it) }
        }

        commentaryAdapter.loadMoreModule.apply {
            loadMoreView = LoadMoreView()
            isAutoLoadMore = true
            setOnLoadMoreListener {
                loadMore()
            }
        }
    }

    private fun loadMore() {
        // This is null when the list is empty, which makes the request the same as a first-page
        // load.
        val lastSort = commentaryAdapter.data.lastOrNull()?.sort
        viewModel.fetchComments(matchId, lastSort)
    }

    private fun setupObservers() {
        viewModel.result.observe(viewLifecycleOwner, Observer<List<ApiMatchCommentaryItem>> { response ->
            viewBinding?.loadingView?.visibility = View.GONE
            // The size before insertion picks the branch: with 0 items the list is replaced, and
            // with 20 items the new page is appended after them.
            val oldItemCount = commentaryAdapter.data.size
            // Captured before scheduleScrollToTop() resets the flag
            val refreshing = isRefreshing
            if (refreshing) {
                if (response.isNotEmpty()) {
                    // The response is inserted as one block at index 0, so its own order is kept
                    // above the existing items.
                    commentaryAdapter.addData(0, response)
                }
                scheduleScrollToTop()
            } else if (oldItemCount == 0) {
                commentaryAdapter.setList(response)
            } else {
                commentaryAdapter.addData(response)
            }

            // The load-more footer state is only updated for paging results; a refresh leaves the
            // footer as it was.
            if (!refreshing) {
                commentaryAdapter.loadMoreModule.apply {
                    if (viewModel.isLoadMoreFailed) {
                        loadMoreFail()
                    } else if (viewModel.isLoadMoreEnd) {
                        loadMoreEnd()
                    } else {
                        loadMoreComplete()
                    }
                }
            }

            // Nothing loaded at all: show the empty view with a retry action
            if (response.isEmpty() && commentaryAdapter.data.isEmpty()) {
                // If the fragment is no longer attached to a context, the observer returns without
                // setting an empty view.
                val ctx = context ?: return@Observer
                AdRepository.viewFactory?.createEmptyView(ctx, onRetry = {
                    viewModel.fetchComments(matchId, null)
                })?.let { view ->
                    commentaryAdapter.setEmptyView(view)
                }
            }
        })
    }

    private fun startRotateAnim() {
        viewBinding?.refreshIcon?.startAnimation(rotateAnimation)
    }

    private fun stopRotateAnim() {
        viewBinding?.refreshIcon?.clearAnimation()
        // Posting the scroll lets it run after the current message, once the RecyclerView has
        // handled the inserted items. The check skips it if the fragment has been removed or
        // detached meanwhile.
        viewBinding?.recyclerView?.post {
            if(isAdded && !isDetached && !isRemoving){
                viewBinding?.recyclerView?.scrollToPosition(0)
            }
        }
    }

    private fun scheduleScrollToTop() {
        // Clearing the flag here, before the delay, lets a new refresh click through as soon as
        // results arrive, even while the icon is still spinning.
        isRefreshing = false
        // Removes every pending message on this handler, so only the latest stop runs. The spin
        // continues for 800 ms after the result, one more full turn at the animation's duration.
        handler.removeCallbacksAndMessages(null)
        runnable = Runnable {
            stopRotateAnim()
        }
        handler.postDelayed(runnable!!, 800)
    }

    class SpacingItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: android.graphics.Rect,
            view: android.view.View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every position below the last gets an 8dp bottom gap. For example, with 5 items,
            // positions 0 to 3 get the gap and position 4 gets none. A view without an adapter
            // position returns -1, which is also below the limit, so it gets the gap too.
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount ?: 0

            if (position < itemCount - 1) {
                // Add bottom margin of 8dp for items that are not the last one
                outRect.bottom = SizeUtils.dp2px(8f)
            }
        }
    }
}
