/*
 * Renders one trending-feed row of shoppable products as a horizontal list inside the parent feed
 * list. Binding reads a zone cached in the companion. On a miss it starts one background request,
 * stores the result, then binds and asks the parent adapter to redraw the first ECOMMERCE row. A
 * failed request or an empty product list hides the view and removes that row. Exposure is
 * reported from bind, parent and inner scrolling, attach and detach: the row counts once at least
 * 60% of it is shown, and each product counts when its cell is on screen at all.
 */
package com.transsion.home.adapter.trending.provider

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import am.EcommerceService
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.transsion.home.R
import com.transsion.home.bean.EcommerceSkuData
import com.transsion.home.bean.EcommerceSkuItem
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.PostItemType
import dm.EcommerceTracker
import fh.ServiceLocator
import imageloader.ImageLoader
import kk.ShopUtils
import logging.AppLogger
import og.SpacingDecoration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EcommerceProvider : BaseItemProvider<OperateItem>() {

    /**
     * Built on first use from the network service, so nothing is created until a zone is
     * requested.
     */
    private val service: EcommerceService by lazy {
        ServiceLocator.getNetService().create(EcommerceService::class.java)
    }
    /**
     * While this job is active, requestZone returns at once and drops the new caller's callbacks,
     * so a row bound during loading is refreshed only by notifyEcommerceChanged.
     */
    private var zoneJob: Job? = null
    /**
     * Holds at most one listener on the parent list, replaced on every attach and cleared on
     * detach.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Attached to the inner horizontal list, so sideways scrolling reports the products that come
     * into view.
     */
    class EcommerceScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(rv, dx, dy)
            (rv.adapter as? EcommerceSkuAdapter)?.trackVisibleSkus()
        }
    }

    override val itemViewType: Int
        get() = PostItemType.ECOMMERCE.ordinal

    override val layoutId: Int
        get() = R.layout.item_trending_ecommerce

    override fun convert(helper: BaseViewHolder, item: OperateItem) {
        bindEcommerceItem(helper, item)
    }

    /**
     * A recycled view already holds an EcommerceSkuAdapter, so the layout manager, spacing and
     * scroll listener are set up only the first time this view is bound.
     */
    fun bindEcommerceItem(helper: BaseViewHolder, data: OperateItem) {
        helper.getView<TextView>(R.id.ecommerce_title).text =
            data.title?.takeIf { it.isNotBlank() } ?: "Online shopping"
        val recyclerView = helper.getView<RecyclerView>(R.id.ecommerce_recycle)

        val skuAdapter = (recyclerView.adapter as? EcommerceSkuAdapter) ?: EcommerceSkuAdapter().apply {
            recyclerView.adapter = this
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            if (recyclerView.itemDecorationCount == 0) {
                recyclerView.addItemDecoration(SpacingDecoration(6f, 0f, 8f))
            }
            recyclerView.addOnScrollListener(EcommerceScrollListener())
        }
        // Copied to a local because the cache is written from a background thread and may change
        // between the check and the use.
        val zone = cachedZone
        if (zone != null) {
            bindZone(helper, skuAdapter, data, zone)
        } else {
            requestZone(
                onResult = { zoneData ->
                    bindZone(helper, skuAdapter, data, zoneData)
                },
                onFail = {
                    hideItem(helper)
                }
            )
        }
    }

    private fun bindZone(
        helper: BaseViewHolder,
        skuAdapter: EcommerceSkuAdapter,
        data: OperateItem,
        zoneData: EcommerceSkuData
    ) {
        // A recycled view may have been set to GONE by an earlier hideItem, so it is shown again
        // before binding.
        helper.itemView.visibility = View.VISIBLE
        zoneData.name?.takeIf { it.isNotBlank() }?.let {
            helper.setText(R.id.ecommerce_title, it)
        }
        zoneData.icon?.takeIf { it.isNotBlank() }?.let { iconUrl ->
            ImageLoader.with(helper.itemView.context)
                .load(iconUrl)
                .placeholder(R.mipmap.ic_ecommerce_bag)
                .into(helper.getView<ImageView>(R.id.ecommerce_icon))
        }
        val products = zoneData.products
        // A null or empty product list hides the row rather than showing an empty strip.
        if (products.isNullOrEmpty()) {
            hideItem(helper)
        } else {
            skuAdapter.setList(products)
            // Posted so that visibility is measured after the new list has been laid out.
            helper.getView<RecyclerView>(R.id.ecommerce_recycle).post {
                checkExposure(helper)
            }
        }
    }

    private fun requestZone(
        onResult: (EcommerceSkuData) -> Unit,
        onFail: (() -> Unit)? = null
    ) {
        // Prevents parallel requests from the same instance; only the first caller's callbacks
        // run.
        if (zoneJob?.isActive == true) return
        zoneJob = CoroutineScope(Dispatchers.IO).launch {
            val zoneData = try {
                val response = service.getEcommerceZone()
                // Only code "0" with non-null data counts as success; any other code is handled
                // like an exception.
                if (response.code == "0" && response.data != null) response.data else null
            } catch (e: Exception) {
                AppLogger.i("Ecommerce", "getEcommerceZone fail msg=${e.message}", true)
                null
            }

            if (zoneData == null) {
                withContext(Dispatchers.Main) {
                    onFail?.invoke()
                }
                return@launch
            }

            // Written on the IO thread before switching to Main, so the rebind triggered below
            // finds the cache filled.
            cachedZone = zoneData
            withContext(Dispatchers.Main) {
                EcommerceTracker.trackZoneLoaded()
                onResult(zoneData)
                // A prefetch passes an empty onResult, so this notify is the only thing that makes
                // a visible row rebind from the cache.
                notifyEcommerceChanged()
            }
        }
    }

    private fun notifyEcommerceChanged() {
        val adapter = getAdapter() ?: return
        // Only the first matching row is used; indexOfFirst gives -1 when none exists, and then
        // nothing is notified.
        val targetPosition = adapter.data.indexOfFirst { it.type == PostItemType.ECOMMERCE.value }
        if (targetPosition >= 0) {
            adapter.notifyItemChanged(targetPosition)
        }
    }

    /**
     * The view is hidden at once, but the row is removed from the parent data only in a posted
     * step, outside the current bind.
     */
    private fun hideItem(helper: BaseViewHolder) {
        helper.itemView.visibility = View.GONE
        val adapter = getAdapter() ?: return
        val removeEcommerceRow = {
            val targetPosition = adapter.data.indexOfFirst { it.type == PostItemType.ECOMMERCE.value }
            if (targetPosition >= 0) {
                adapter.removeAt(targetPosition)
            }
        }
        // With no RecyclerView attached, the lookup runs immediately instead of being posted.
        adapter.recyclerViewOrNull?.post(removeEcommerceRow) ?: removeEcommerceRow()
    }

    private class EcommerceSkuAdapter :
        BaseQuickAdapter<EcommerceSkuItem, BaseViewHolder>(R.layout.item_ecommerce_sku) {

        override fun convert(helper: BaseViewHolder, item: EcommerceSkuItem) {
            val imageView = helper.getView<ShapeableImageView>(R.id.ecommerce_sku_image)
            ImageLoader.with(imageView.context).load(item.imageUrl.orEmpty())
                .placeholder(com.tn.lib.widget.R.mipmap.ic_img_placeholder)
                .into(imageView)

            // A null discount text hides the label, so cells without a discount show only the
            // prices.
            val bottomText = ShopUtils.discountText(item.price, item.originalPrice, item.discount)
            helper.getView<TextView>(R.id.ecommerce_sku_discount_text).apply {
                text = bottomText
                visibility = if (bottomText == null) View.GONE else View.VISIBLE
            }
            helper.setText(R.id.ecommerce_sku_discount_price, item.price)
            helper.getView<TextView>(R.id.ecommerce_sku_original_price).apply {
                text = item.originalPrice
                // The strike-through flag is OR'd into the existing flags, so the other paint
                // settings stay and setting it again on rebind changes nothing.
                paintFlags = paintFlags or android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
            }

            // The click is tracked even when the link is null or blank and nothing opens.
            helper.itemView.setOnClickListener {
                EcommerceTracker.trackSkuClick(item)
                val link = item.link
                if (link.isNullOrBlank()) return@setOnClickListener
                ShopUtils.openLink(link, helper.itemView.context)
            }
        }

        /**
         * Any child with a non-empty on-screen rectangle counts, with no 60% threshold; positions
         * that resolve to no item are skipped.
         */
        fun trackVisibleSkus() {
            val recyclerView = recyclerViewOrNull ?: return
            for (index in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(index)
                if (child.width <= 0 || child.height <= 0) continue
                if (!child.getGlobalVisibleRect(Rect())) continue
                val position = recyclerView.getChildAdapterPosition(child)
                getItemOrNull(position)?.let(EcommerceTracker::trackSkuShown)
            }
        }
    }

    /**
     * Runs on every scroll event of the parent list, so the row and its products may be reported
     * many times while they stay on screen.
     */
    private fun checkExposure(holder: BaseViewHolder) {
        val itemView = holder.itemView
        if (!isViewVisible(itemView)) return
        holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { position ->
            EcommerceTracker.trackRowShown(getAdapter()?.getItemOrNull(position), position)
        }
        (holder.getView<RecyclerView>(R.id.ecommerce_recycle).adapter as? EcommerceSkuAdapter)
            ?.trackVisibleSkus()
    }

    // Counts as visible when at least 60% of the view is shown in both directions.
    private fun isViewVisible(view: View): Boolean {
        if (view.width <= 0 || view.height <= 0) return false
        val rect = Rect()
        if (!view.getGlobalVisibleRect(rect)) return false
        // For example, a 400x200 view showing a 300x100 rectangle gives a width ratio of 0.75 and
        // a height ratio of 0.5, so it does not count as visible.
        val widthRatio = rect.width() * 1.0f / view.width
        val heightRatio = rect.height() * 1.0f / view.height
        return widthRatio >= 0.6f && heightRatio >= 0.6f
    }

    /**
     * The old listener is removed first, so parent scrolling checks only the most recently
     * attached holder.
     */
    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        val recyclerView = getAdapter()?.recyclerViewOrNull ?: return
        scrollListener?.let(recyclerView::removeOnScrollListener)
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(rv, dx, dy)
                checkExposure(holder)
            }
        }
        scrollListener?.let(recyclerView::addOnScrollListener)
        // The first check is posted so that it runs after the holder has been laid out.
        holder.itemView.post { checkExposure(holder) }
    }

    /**
     * Before the view leaves, the products still on screen are reported one last time.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        scrollListener?.let { listener ->
            getAdapter()?.recyclerViewOrNull?.removeOnScrollListener(listener)
        }
        scrollListener = null
        (holder.getView<RecyclerView>(R.id.ecommerce_recycle).adapter as? EcommerceSkuAdapter)
            ?.trackVisibleSkus()
    }

    companion object {
        /**
         * Written from the IO coroutine and read on the main thread, so every read sees the latest
         * zone.
         */
        @Volatile
        private var cachedZone: EcommerceSkuData? = null

        /**
         * Prefetches and bindings share this single instance, and so share one zoneJob.
         */
        fun getInstance(): EcommerceProvider = lazyInstance.value

        /**
         * Fetches the zone ahead of time only when the feed data contains an ECOMMERCE item; no
         * callbacks are passed, so a failure just leaves the cache empty.
         */
        fun prefetchIfPresent(data: List<Any?>?) {
            val hasEcommerce = data?.any { i ->
                (i as? OperateItem)?.type == PostItemType.ECOMMERCE.value
            } == true
            if (hasEcommerce) {
                getInstance().requestZone({}, null)
            }
        }

        /**
         * Passing null clears the cache, so the next bind requests the zone again.
         */
        fun cacheZone(zone: EcommerceSkuData?) {
            cachedZone = zone
        }

        private val lazyInstance = lazy { EcommerceProvider() }
    }
}
