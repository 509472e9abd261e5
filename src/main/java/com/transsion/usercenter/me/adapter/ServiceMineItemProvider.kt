/*
 * Shows a list of services as a four-column grid with an expand/collapse toggle, and can insert
 * one native ad cell at a position taken from scene config. convert hands each bind to
 * bindServiceItems, which stores the services, holder and ad position, rebuilds the grid and
 * starts one ad load. When the load succeeds, adMaterial and adReady are set and the grid is
 * rebuilt with the ad slot; a posted bindAdView then attaches the ad to that slot's view holder.
 * Clicking the ad starts a second manager whose result replaces the current one. release destroys
 * both managers.
 */
package com.transsion.usercenter.me.adapter

import adlistener.BiddingCallback
import adscene.NativeSceneResolver
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hisavana.common.bean.TAdErrorCode
import com.hisavana.mediation.ad.TIconView
import com.hisavana.mediation.ad.TMediaView
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.strategy.AdStrategyProvider
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.usercenter.R
import com.transsion.usercenter.me.MeFragment
import com.transsion.usercenter.me.MeReporter
import com.transsion.usercenter.profile.bean.MeItemInfo
import com.transsion.usercenter.profile.bean.ServiceItemInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import router.openUrl
import viewutil.ViewExtensions

class ServiceMineItemProvider(
    private val callback: RepositoryHolder? = null
) : BaseItemProvider<MeItemInfo>() {

    /**
     * Ad content from the latest successful load, passed to the wrapper view on each bind.
     */
    private var adMaterial: BiddingIntermediateMaterialBean? = null
    private var adManager: BiddingNativeManager? = null
    private var adReady = false
    /**
     * Paired with boundIndex and the TAG_BOUND view tag so the same slot view is not bound twice.
     */
    private var adBound = false
    private var refreshAdManager: BiddingNativeManager? = null
    private var exposureReported = false
    private var items: List<ServiceItemInfo> = emptyList()
    private var expanded = false
    /**
     * Slot position for the ad, re-read on every bind; -1 until the first bind.
     */
    private var adIndex = -1
    private var boundIndex = -1
    /**
     * Most recent holder, used by the async ad callbacks to rebuild or bind after loading.
     */
    private var holder: BaseViewHolder? = null
    /**
     * Stays true after a successful load, so later binds start no new load; releaseAd clears it so
     * a later bind can retry.
     */
    private var adLoading = false
    private var serviceAdapter: ServiceGridAdapter? = null

    override val itemViewType: Int
        get() = MeFragment.TYPE_SERVICES

    override val layoutId: Int
        get() = R.layout.mine_item_service_layout

    override fun convert(helper: BaseViewHolder, item: MeItemInfo) {
        bindServiceItems(helper, item)
    }

    fun bindServiceItems(helper: BaseViewHolder, item: MeItemInfo) {
        // Non-list data leaves the previous state untouched; items that aren't ServiceItemInfo are
        // dropped.
        val dataList = item.data as? List<*> ?: return
        items = dataList.filterIsInstance<ServiceItemInfo>()
        if (items.isEmpty()) {
            helper.itemView.visibility = View.GONE
            return
        }
        helper.itemView.visibility = View.VISIBLE

        holder = helper

        adIndex = getSceneIndex()

        bindServices(helper)

        // The upper bound is inclusive, so an index equal to items.size puts the ad after the last
        // service; for example, 7 services with index 7 give the ad as the 8th cell.
        if (adIndex in 0..items.size && !adLoading) {
            adLoading = true
            loadAd()
        }

        // The show event is sent once per provider instance, not once per bind.
        if (!exposureReported) {
            exposureReported = true
            MeReporter.reportShow("more_services")
        }
    }

    /**
     * Destroys both the active and the pending refresh manager; adMaterial and adReady keep their
     * values.
     */
    fun release() {
        adManager?.destroy()
        adManager = null
        refreshAdManager?.destroy()
        refreshAdManager = null
    }

    private fun bindServices(helper: BaseViewHolder) {
        // The ad slot is added only after a load has succeeded, so before that the grid holds
        // services only.
        val materialItems = buildItemsWithAd(items, if (adReady) adIndex else -1)

        // Worked example: 10 services plus an ad give 11 cells; since 11 > 8, the collapsed grid
        // shows 8 and the expanded grid shows 11. With 14 cells, the expanded grid shows only 12.
        val allSize = minOf(materialItems.size, 12)
        val needExpand = materialItems.size > INITIAL_COLLAPSED_COUNT
        // Resets the toggle state when the list shrinks to 8 cells or fewer, so a later growth
        // starts collapsed.
        if (!needExpand) expanded = false
        val initialCount = if (needExpand && !expanded) INITIAL_COLLAPSED_COUNT else allSize

        if (serviceAdapter == null) {
            serviceAdapter = ServiceGridAdapter { item ->
                onServiceClick(item)
            }
        }
        val adapter = serviceAdapter ?: return
        val rv = helper.getView<RecyclerView>(R.id.serviceGrid)
        // Layout manager, decoration and adapter are set only once, so repeated binds don't stack
        // decorations or reset scroll state.
        if (rv.layoutManager !is GridLayoutManager) {
            rv.layoutManager = GridLayoutManager(rv.context, 4)
        }
        if (rv.itemDecorationCount == 0) {
            rv.addItemDecoration(GridSpacingDecoration(SizeUtils.dp2px(4 * 4f), 4))
        }
        if (rv.adapter != adapter) {
            rv.adapter = adapter
        }
        val targetData = materialItems.take(initialCount)
        // Compares list contents so an unchanged bind doesn't reset the adapter data.
        if (adapter.data != targetData) {
            adapter.setList(targetData)
        }
        // Posting defers the view-holder lookup until the grid has handled the new list; if the ad
        // cell is past the collapsed cut-off, bindAdView finds no holder and returns.
        if (adReady && rv.isAttachedToWindow) {
            rv.post { bindAdView() }
        }

        val toggleBtn = helper.getView<View>(R.id.serviceToggleBtn)
        val toggleArrow = helper.getView<View>(R.id.serviceToggleArrow)
        if (materialItems.size <= INITIAL_COLLAPSED_COUNT) {
            toggleBtn.visibility = View.GONE
            toggleArrow.visibility = View.GONE
        } else {
            toggleBtn.visibility = View.VISIBLE
            toggleArrow.visibility = View.VISIBLE
            val updateToggle = { isExpanded: Boolean ->
                helper.getView<TextView>(R.id.serviceToggleBtn).text =
                    helper.itemView.context.getString(
                        if (isExpanded) R.string.more_service_collapse else R.string.more_service_expand
                    )
                toggleArrow.rotation = if (isExpanded) -90f else 90f
            }
            updateToggle(expanded)
            // The listener captures this bind's materialItems and allSize, so a click re-slices
            // the same list rather than recomputing it.
            toggleBtn.setOnClickListener {
                expanded = !expanded
                adapter.setList(materialItems.take(if (expanded) allSize else INITIAL_COLLAPSED_COUNT))
                if (adReady) rv.post { bindAdView() }
                updateToggle(expanded)
            }
            toggleArrow.setOnClickListener { toggleBtn.performClick() }
        }
    }

    // Wraps each service and inserts the ad slot at adIndex when it lies within the list.
    private fun buildItemsWithAd(list: List<ServiceItemInfo>, adIndex: Int): List<ServiceGridItem> {
        val result = list.mapTo(ArrayList<ServiceGridItem>(list.size)) { ServiceGridItem.ServiceItem(it) }
        if (adIndex in 0..result.size) {
            result.add(adIndex, ServiceGridItem.AdItem)
        }
        return result
    }

    private fun bindAdView() {
        // A changed slot position means any earlier binding was on another cell, so the bound flag
        // is cleared.
        if (boundIndex != adIndex) {
            adBound = false
            boundIndex = adIndex
        }
        val h = holder ?: return
        val rv = h.getView<RecyclerView>(R.id.serviceGrid) ?: return
        val vh = rv.findViewHolderForAdapterPosition(adIndex) ?: return
        // The tag check catches a recycled view: if the holder at adIndex doesn't carry TAG_BOUND,
        // the ad is bound again even though adBound is true.
        if (adBound && vh.itemView.tag == TAG_BOUND) return
        val mgr = adManager ?: return
        val wrapperAdView = vh.itemView.findViewById<NativeWrapperAdView>(R.id.nativeAdView) ?: return
        val sceneId = NativeSceneResolver.resolve(context, MORE_SERVICE_NATIVE_SCENE_ID)
        wrapperAdView.bindNativeView(mgr, sceneId, adMaterial)
        adBound = true
        vh.itemView.tag = TAG_BOUND
        // Styles either the media view or the icon view, depending on which one the loaded ad
        // uses.
        if (mgr.hasMediaView()) {
            wrapperAdView.findViewById<TMediaView>(com.transsion.wrapperad.R.id.ad_media)
                ?.let { ViewExtensions.styleAdView(it) }
        } else {
            wrapperAdView.findViewById<TIconView>(com.transsion.wrapperad.R.id.ad_icon)
                ?.let { ViewExtensions.styleAdView(it) }
        }
    }

    private fun loadAd() {
        // Guards against a second concurrent load while a manager exists; releaseAd clears it on
        // failure.
        if (adManager != null) {
            AppLogger.log(TAG, "loadAd skip: adManager already loading")
            return
        }

        val manager = createAdManager()
        adManager = manager

        AppLogger.log(TAG, "loadAd, adIndex=$adIndex, sceneId=$MORE_SERVICE_NATIVE_SCENE_ID")
        manager.setBiddingListener(object : BiddingCallback() {
            override fun onBiddingError(error: TAdErrorCode?) {
                super.onBiddingError(error)
                AppLogger.log(TAG, "loadAd onBiddingError, error=$error")
                // An error or an empty result both discard the manager and let a later bind retry.
                releaseAd()
            }

            override fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {
                super.onBiddingLoad(bean)
                AppLogger.log(TAG, "loadAd onBiddingLoad, ad=${bean != null}")
                if (bean === null) {
                    releaseAd()
                    return
                }
                adMaterial = bean
                adReady = true
                rebindIfAttached()
            }

            override fun onBiddingWrapperAdClick(bean: BiddingIntermediateMaterialBean?) {
                super.onBiddingWrapperAdClick(bean)
                AppLogger.log(TAG, "loadAd onBiddingWrapperAdClick")
                // Each click on the current ad requests a replacement.
                refreshAdAfterClick()
            }
        })

        CoroutineScope(Dispatchers.Main).launch {
            manager.startBidding()
        }
    }

    private fun onServiceClick(item: ServiceItemInfo) {
        MeReporter.reportClick("more_services")
        item.url?.let { url ->
            url.openUrl()
        }
        // Passes the clicked service wrapped with the same item type this provider reports.
        callback?.onItemClick?.invoke(MeItemInfo(MeFragment.TYPE_SERVICES, listOf(item)))
    }

    // After an ad click, loads a replacement ad and swaps it in once it is ready.
    private fun refreshAdAfterClick() {
        // Only one refresh can run at a time, and only once an ad is already shown.
        if (refreshAdManager != null) return
        if (!adReady) return

        val manager = createAdManager()
        refreshAdManager = manager

        manager.setBiddingListener(object : BiddingCallback() {
            override fun onBiddingError(error: TAdErrorCode?) {
                super.onBiddingError(error)
                AppLogger.log(TAG, "refreshAdAfterClick onBiddingError, error=$error")
                // On failure the current ad and manager stay in place.
                refreshAdManager?.destroy()
                refreshAdManager = null
            }

            override fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {
                super.onBiddingLoad(bean)
                AppLogger.log(TAG, "refreshAdAfterClick onBiddingLoad, ad=${bean != null}")
                if (bean === null) {
                    refreshAdManager?.destroy()
                    refreshAdManager = null
                    return
                }
                adMaterial = bean
                adReady = true
                // The new manager is installed before the old one is destroyed, so adManager
                // always points at a live manager.
                val old = adManager
                adManager = refreshAdManager
                refreshAdManager = null
                old?.destroy()
                // Resetting boundIndex makes bindAdView clear adBound, forcing the slot to bind to
                // the new manager.
                boundIndex = -1
                rebindIfAttached()
            }

            override fun onBiddingWrapperAdClick(bean: BiddingIntermediateMaterialBean?) {
                super.onBiddingWrapperAdClick(bean)
                AppLogger.log(TAG, "refreshAdAfterClick onBiddingWrapperAdClick")
                // A click on the replacement ad starts another refresh, because refreshAdManager
                // is already null after the swap.
                refreshAdAfterClick()
            }
        })

        CoroutineScope(Dispatchers.Main).launch {
            manager.startBidding()
        }
    }

    private fun createAdManager(): BiddingNativeManager {
        return BiddingNativeManager().apply {
            setSceneId(MORE_SERVICE_NATIVE_SCENE_ID)
            // Both managers share the same scene id and strategy, so a refresh loads the same kind
            // of ad as the first load.
            setStrategy(AdStrategyProvider.getStrategy(null))
        }
    }

    private fun rebindIfAttached() {
        val h = holder ?: return
        // When the row is off screen nothing is rebuilt; the next convert picks up adReady.
        if (h.itemView.isAttachedToWindow) {
            bindServices(h)
        }
    }

    private fun releaseAd() {
        // Clears adLoading so the next bindServiceItems can start a new load.
        adLoading = false
        adManager?.destroy()
        adManager = null
    }

    companion object {
        private const val TAG = "ServiceMineItemProvider"
        private const val INITIAL_COLLAPSED_COUNT = 8
        private const val TAG_BOUND = "more_service_ad_bound"
        private const val MORE_SERVICE_NATIVE_SCENE_ID = "UserCenterMoreServiceNativeScene"

        // Position of the ad slot from the scene config, 0 when not configured.
        fun getSceneIndex(): Int {
            val config = SceneConfigStore.getSceneConfig(MORE_SERVICE_NATIVE_SCENE_ID) ?: return 0
            return config.get("index")?.asInt ?: 0
        }
    }
}
