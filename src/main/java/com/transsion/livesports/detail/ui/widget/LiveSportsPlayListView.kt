/*
 * Shows a horizontal, padded list of play items and reports click and exposure analytics for them.
 * setData stores the callback and match id, hides the view on an empty list, and otherwise feeds
 * the adapter. When the list of index-and-id keys changes, setData also resets the exposure
 * tracker and queues a visibility check after layout. The tracker listens to scrolls with a 0.6
 * exposure threshold, and its listener drops reports under one second or without a content id. The
 * host page calls onPageResume and onPagePause so exposure checks follow the page.
 */
package com.transsion.livesports.detail.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transsion.livesports.detail.bean.LiveSportsPlayItem
import com.transsion.livesports.detail.ui.adapter.PlayListAdapter
import fn.DimenUtils
import gn.ExposureListener
import gn.ScrollExposureTracker
import jn.PlayListBinding
import tracking.EventTracker

class LiveSportsPlayListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    private val binding = PlayListBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * itemSpacing is the gap drawn by SpacingItemDecoration and edgePadding the RecyclerView's
     * side padding; all three values are in pixels.
     */
    private val itemSpacing = DimenUtils.dpToPx(8)
    private val edgePadding = DimenUtils.dpToPx(12)
    private val cardSpacing = DimenUtils.dpToPx(12)
    /**
     * Read once at construction, so a later width change is not passed on to the adapter.
     */
    private val screenWidth = context.resources.displayMetrics.widthPixels

    private val adapter = PlayListAdapter(edgePadding, itemSpacing, cardSpacing).apply {
        setScreenWidth(screenWidth)
    }

    private val exposureHelper = ScrollExposureTracker(
        exposureThreshold = 0.6f,
        listener = object : ExposureListener {
            override fun onExposure(position: Int, durationMs: Long, payload: Any?) {
                // With the 1_000L cutoff, a 999ms exposure is dropped and a 1000ms one is tracked.
                if (durationMs < 1_000L) return
                // The position may be stale after a data swap, so getOrNull skips indexes that no
                // longer exist.
                val item = adapter.data.getOrNull(position) ?: return
                val contentId = item.contentId.orEmpty()
                if (contentId.isEmpty()) return
                EventTracker.trackExposure(
                    contentId = contentId,
                    contentType = "match_video",
                    index = position,
                    referMatchId = referMatchId
                )
            }
        }
    ).apply {
        setMinVisibleCount(1)
    }

    /**
     * Guards against adding another spacing decoration on every setData call, which would add the
     * gap again each time.
     */
    private var decorationAdded = false
    /**
     * Snapshot of "index:contentId" strings for the current list, compared in setData to decide
     * whether exposure state must restart.
     */
    private var itemKeys: List<String> = emptyList()
    private var onItemClick: ((LiveSportsPlayItem) -> Unit)? = null
    private var referMatchId = ""

    init {
        // Padding is set only on left and right; the decoration adds the gaps between items, so
        // the first and last items sit edgePadding from the edges.
        binding.recyclerView.setPadding(edgePadding, 0, edgePadding, 0)
        binding.recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.adapter = adapter
        // The tracker receives scroll callbacks from this RecyclerView; the check without a scroll
        // comes from scheduleExposureCheck.
        binding.recyclerView.addOnScrollListener(exposureHelper)

        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data.getOrNull(position) ?: return@setOnItemClickListener
            val contentId = item.contentId.orEmpty()
            // Items without a content id still reach onItemClick; only the tracking call is
            // skipped.
            if (contentId.isNotEmpty()) {
                EventTracker.trackClick(
                    contentId = contentId,
                    contentType = "match_video",
                    index = position,
                    referMatchId = referMatchId
                )
            }
            onItemClick?.invoke(item)
        }
    }

    fun setData(
        items: List<LiveSportsPlayItem>,
        sportType: String = "",
        referMatchId: String = "",
        onItemClick: ((LiveSportsPlayItem) -> Unit)? = null
    ) {
        // Callback and match id are stored even when items is empty, so they apply to later
        // events.
        this.onItemClick = onItemClick
        this.referMatchId = referMatchId

        if (items.isEmpty()) {
            visibility = GONE
            itemKeys = emptyList()
            // Clearing the keys and resetting the tracker means the next non-empty list always
            // counts as new, even if it matches the one before.
            exposureHelper.reset()
            return
        }

        visibility = VISIBLE

        if (!decorationAdded) {
            binding.recyclerView.addItemDecoration(SpacingItemDecoration(itemSpacing))
            decorationAdded = true
        }

        adapter.setSportType(sportType)
        adapter.setNewInstance(items.toMutableList())

        // Example: ids "a","b" give ["0:a","1:b"]; resending the same list keeps the keys and
        // leaves exposure state alone, while reordering to "b","a" gives ["0:b","1:a"] and resets
        // it.
        val newKeys = items.mapIndexed { index, item ->
            "$index:${item.contentId.orEmpty()}"
        }
        if (itemKeys != newKeys) {
            itemKeys = newKeys
            exposureHelper.reset()
            scheduleExposureCheck()
        }
    }

    fun onPageResume() {
        scheduleExposureCheck()
    }

    fun onPagePause() {
        exposureHelper.pause()
    }

    private fun scheduleExposureCheck() {
        // Posted so it runs after the RecyclerView has laid out the new items; by then the view
        // may have been hidden or emptied, hence the checks.
        binding.recyclerView.post {
            if (visibility != VISIBLE || adapter.itemCount == 0) return@post
            val layoutManager = binding.recyclerView.layoutManager ?: return@post
            exposureHelper.checkVisibleItems(layoutManager, immediate = false)
        }
    }

    private class SpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // Every item except the last gets a gap on its trailing side, right in left-to-right
            // layouts and left in right-to-left ones; with three items, positions 0 and 1 get the
            // gap and 2 gets 0.
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount ?: 0
            val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
            outRect.left = if (isRtl && position < itemCount - 1) spacing else 0
            outRect.right = if (!isRtl && position < itemCount - 1) spacing else 0
        }
    }

    private companion object
}
