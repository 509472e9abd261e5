/*
 * Shows up to three product blocks from injected page data in a bottom dialog: the first two as
 * horizontal strips and the third as a two-column grid that pages in more items from the network
 * as the outer scroll view nears its bottom. Page data is stored by setPageInfo and bound once
 * when the view data is initialised. The outer scroll view and both horizontal lists all call
 * updateVisibleProducts, which reports each on-screen product once per block and subjectId. The
 * fields page, hasMore and loading are shared by bindPageData, maybeLoadMore and
 * loadMoreRecommend, so only one recommend request runs at a time.
 */
package com.transsion.player.longvideo.ecommerce

import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.transsion.livesports.base.widget.GradientTextView
import com.transsion.play.detail.fragment.BaseBottomDialogFragment
import com.transsion.player.longvideo.R
import com.transsion.player.longvideo.dialog.BottomDialogManager
import com.transsion.player.longvideo.ecommerce.adapter.ECommerceProductAdapter
import com.transsion.player.longvideo.ecommerce.adapter.FlashProductAdapter
import com.transsion.player.longvideo.ecommerce.adapter.TopProductAdapter
import com.transsion.player.longvideo.ecommerce.bean.ECommerceBlock
import com.transsion.player.longvideo.ecommerce.bean.ECommercePlayPageData
import com.transsion.player.longvideo.ecommerce.bean.ECommerceProductItem

import api.ECommerceApi
import fh.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import imageloader.ImageLoader
import logging.AppLogger
import og.SpaceItemDecoration
import wp.ECommerceShopBinding

/**
 * 电商列表弹层。
 *
 * 数据通过 [setPageInfo] 注入。
 * 第三块推荐在滚动接近底部时分页加载更多，前两块按后端数据直接展示。
 */
class ECommerceShopDialog : BaseBottomDialogFragment<ECommerceShopBinding>() {

    private var pageName: String? = null
    private var contentId: String? = null
    private var pageData: ECommercePlayPageData? = null
    private var flashBlockTitle: String? = null
    private var topBlockTitle: String? = null
    private var recommendBlockTitle: String? = null
    /**
     * Last recommend page loaded; the data from setPageInfo counts as page 1, and each successful
     * load requests page + 1.
     */
    private var page: Int = 1
    private var hasMore: Boolean = false
    /**
     * Set while a recommend request is in flight, so scroll events during that time do not start a
     * second request.
     */
    private var loading: Boolean = false
    /**
     * Makes the page-show event and its first exposure pass happen only on the first onResume, not
     * on every return to the foreground.
     */
    private var exposureReported: Boolean = false
    // 已上报曝光的 "板块序号|subjectId"，避免重复上报
    private val reportedKeys = HashSet<String>()

    /**
     * This only stores values; bindPageData is called only from initViewData, so data set after
     * that point is not displayed.
     */
    fun setPageInfo(data: ECommercePlayPageData, pageName: String?, contentId: String?) {
        this.pageData = data
        this.pageName = pageName
        this.contentId = contentId
    }

    override fun getViewBinding(layoutInflater: LayoutInflater): ECommerceShopBinding? {
        return ECommerceShopBinding.inflate(layoutInflater)
    }

    override fun getPageStateLayoutTitle(): String = ""

    override fun initListener() {
    }

    override fun initViewData() {
        val binding = mViewBinding ?: return
        binding.backButton.setOnClickListener {
            ECommerceTracker.reportCloseClick(pageName.orEmpty(), contentId)
            dismissDialog()
        }
        setStartGradient(binding.tvFlashTitle, "#FFCE7F")
        setStartGradient(binding.tvTopTitle, "#FF96F3")
        binding.flashRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.topRecycler.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recommendRecycler.layoutManager = GridLayoutManager(context, 2)

        // The count check keeps spacing decorations from stacking when initViewData runs again on
        // the same RecyclerView.
        if (binding.flashRecycler.itemDecorationCount == 0) {
            binding.flashRecycler.addItemDecoration(
                SpaceItemDecoration(8f, edgeSpace = 12f)
            )
        }
        if (binding.topRecycler.itemDecorationCount == 0) {
            binding.topRecycler.addItemDecoration(
                SpaceItemDecoration(8f, edgeSpace = 12f)
            )
        }
        // The horizontal lists scroll independently of the outer view, so they need their own
        // listener to catch products that scroll in sideways.
        binding.flashRecycler.addOnScrollListener(scrollListener)
        binding.topRecycler.addOnScrollListener(scrollListener)

        // Back-to-top appears once the user has scrolled past half the viewport; with an 1800px
        // viewport it shows when scrollY goes above 900.
        binding.nsvContent.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            binding.backToTopButton.visibility =
                if (scrollY > binding.nsvContent.height / 2) View.VISIBLE else View.GONE
            updateVisibleProducts()
            maybeLoadMore(scrollY)
        }
        binding.backToTopButton.setOnClickListener {
            binding.nsvContent.smoothScrollTo(0, 0)
        }
        pageData?.let { bindPageData(it) }
    }

    override fun initViewModel() {
    }

    override fun retryLoadData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        BottomDialogManager.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume but unregistered only on destroy.
        BottomDialogManager.register(this)
        if (!exposureReported) {
            exposureReported = true
            ECommerceTracker.reportPageShow(pageName.orEmpty(), contentId)
            // Posting defers the check until after layout, so the visible rects are measured on
            // real child views.
            mViewBinding?.root?.post { updateVisibleProducts() }
        }
    }

    private fun setStartGradient(textView: GradientTextView, startColor: String) {
        // The gradient runs from the given colour to white, with white given for both the middle
        // and end stops.
        textView.setGradientColors(Color.parseColor(startColor), Color.WHITE, Color.WHITE)
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateVisibleProducts()
        }
    }

    private fun loadIcon(imageView: ImageView, iconUrl: String?, fallbackResId: Int) {
        // With no URL the local resource is set directly; otherwise the same resource serves as
        // the placeholder while loading.
        if (iconUrl.isNullOrBlank()) {
            imageView.setImageResource(fallbackResId)
        } else {
            ImageLoader.with(imageView.context)
                .load(iconUrl)
                .placeholder(fallbackResId)
                .into(imageView)
        }
    }

    private fun bindBlock(
        container: View?,
        recyclerView: RecyclerView?,
        block: ECommerceBlock?,
        adapter: BaseQuickAdapter<ECommerceProductItem, *>
    ) {
        // An empty or missing block returns early, leaving its container's visibility as the
        // layout set it and its RecyclerView without an adapter; maybeLoadMore relies on that null
        // adapter to skip paging.
        val items = block?.productItems.orEmpty()
        if (items.isEmpty()) return
        container?.visibility = View.VISIBLE
        recyclerView?.adapter = adapter
        adapter.setList(items)
    }

    private fun bindPageData(data: ECommercePlayPageData) {
        // Block roles are fixed by position: index 0 is flash, 1 is top and 2 is recommend. A
        // blank or missing name keeps the title already in the layout.
        val products = data.products ?: return
        val flashBlock = products.getOrNull(0)
        val topBlock = products.getOrNull(1)
        val recommendBlock = products.getOrNull(2)
        val binding = mViewBinding ?: return
        flashBlock?.name?.takeIf { it.isNotBlank() }?.let { binding.tvFlashTitle.text = it }
        topBlock?.name?.takeIf { it.isNotBlank() }?.let { binding.tvTopTitle.text = it }
        recommendBlock?.name?.takeIf { it.isNotBlank() }?.let { binding.tvRecommendTitle.text = it }
        loadIcon(binding.flashIcon, flashBlock?.icon, R.mipmap.ic_ecommerce_flash)
        loadIcon(binding.FireIcon, topBlock?.icon, R.mipmap.ic_ecommerce_fire)
        // These raw names, which can be null, go to the adapters and to the exposure events.
        flashBlockTitle = flashBlock?.name
        topBlockTitle = topBlock?.name
        recommendBlockTitle = recommendBlock?.name
        bindBlock(
            binding.flashContainer,
            binding.flashRecycler,
            flashBlock,
            FlashProductAdapter(pageName, contentId, flashBlockTitle),
        )
        bindBlock(
            binding.topContainer,
            binding.topRecycler,
            topBlock,
            TopProductAdapter(pageName, contentId, topBlockTitle),
        )
        bindBlock(
            binding.recommendContainer,
            binding.recommendRecycler,
            recommendBlock,
            ECommerceProductAdapter(pageName, contentId, recommendBlockTitle),
        )

        // Resets paging, so a rebind starts again from the first page's hasMore flag.
        page = 1
        hasMore = data.pager?.hasMore == true
        val nsv = binding.nsvContent
        // If layout has already happened, the bottom check runs at once with scrollY 0, so a first
        // page too short to fill the screen still loads more. Otherwise a one-shot listener
        // removes itself and runs the same check after the next layout.
        if (nsv.isLaidOut && !nsv.isLayoutRequested) {
            maybeLoadMore(0)
        } else {
            nsv.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
                ) {
                    v.removeOnLayoutChangeListener(this)
                    maybeLoadMore(0)
                }
            })
        }
    }

    private fun updateVisibleProducts() {
        val binding = mViewBinding ?: return
        // One Rect is reused for every visibility test in this pass.
        val rect = Rect()
        reportVisibleItems(binding.flashRecycler, 0, flashBlockTitle, rect)
        reportVisibleItems(binding.topRecycler, 1, topBlockTitle, rect)
        reportVisibleItems(binding.recommendRecycler, 2, recommendBlockTitle, rect)
    }

    private fun reportVisibleItems(
        recyclerView: RecyclerView?,
        blockIndex: Int,
        blockTitle: String?,
        rect: Rect,
    ) {
        // GridLayoutManager extends LinearLayoutManager, so the recommend grid passes this cast
        // along with the two horizontal strips.
        val layoutManager = recyclerView?.layoutManager as? LinearLayoutManager ?: return
        val adapter = recyclerView?.adapter as? BaseQuickAdapter<*, *> ?: return
        val items = adapter.data
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        for (pos in first..last) {
            val child = layoutManager.findViewByPosition(pos) ?: continue
            // A false result means the child has no visible area on screen, for example when the
            // outer scroll has moved it out of view.
            if (!child.getGlobalVisibleRect(rect)) continue
            val item = items.getOrNull(pos) as? ECommerceProductItem ?: continue
            val subjectId = item.subjectId ?: continue
            // The block index is part of the key, so the same subjectId shown in two blocks is
            // reported once in each block.
            val key = "$blockIndex|$subjectId"
            if (reportedKeys.add(key)) {
                ECommerceTracker.reportProductExposure(
                    pageName.orEmpty(),
                    contentId,
                    blockTitle,
                    item,
                )
            }
        }
    }

    private fun maybeLoadMore(scrollY: Int) {
        if (!hasMore || loading) return
        val binding = mViewBinding ?: return
        if (binding.recommendRecycler.adapter == null) return
        val child = binding.nsvContent.getChildAt(0) ?: return
        // diff is the content height still below the viewport. For example, with 3000px of
        // content, a 1000px viewport and scrollY 1600, diff is 400; that is within half a viewport
        // (500), so loading starts.
        val diff = child.height - (scrollY + binding.nsvContent.height)
        if (diff <= binding.nsvContent.height / 2) {
            loadMoreRecommend()
        }
    }

    private fun loadMoreRecommend() {
        // With no contentId there is nothing to request, and loading stays false.
        val sid = contentId ?: return
        val binding = mViewBinding ?: return
        loading = true
        binding.loadingView.visibility = View.VISIBLE
        // Runs in the view's lifecycle scope, so the request stops when the dialog's view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // runCatching turns network or parsing errors into a null result. The loading flag and
            // spinner are then cleared on both the success and the failure path.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    val api = ServiceLocator.getNetService().create(ECommerceApi::class.java)
                    val response = api.getRecommend(sid, page + 1)
                    response.data
                }
            }
            result.onFailure {
                AppLogger.log(TAG, "recommend page fail msg=${it.message}")
            }
            val data = result.getOrNull()
            loading = false
            binding.loadingView.visibility = View.GONE
            // A failed request or null data leaves page and hasMore unchanged, so the next scroll
            // near the bottom tries the same page again.
            if (data == null) return@launch
            page += 1
            hasMore = data.pager?.hasMore == true
            // The response uses the same block layout as the first page, and only the items at
            // index 2 are appended to the grid.
            val items = data.products?.getOrNull(2)?.productItems.orEmpty()
            if (items.isNotEmpty()) {
                (binding.recommendRecycler.adapter as? ECommerceProductAdapter)?.addData(items)
                // Posted so that the exposure check sees the new rows after they have been laid
                // out.
                binding.recommendRecycler.post { updateVisibleProducts() }
            }
        }
    }

    companion object {
        private const val TAG = "ECommerceShopDialog"

        /**
         * 前三个板块中任意一块有商品时返回 true。
         */
        fun hasAnyProducts(data: ECommercePlayPageData?): Boolean {
            val products = data?.products ?: return false
            // Null data or a null list gives false. Blocks after the third are ignored, which
            // matches the three positions that bindPageData displays.
            return products.take(3).any { !it.productItems.isNullOrEmpty() }
        }
    }
}
