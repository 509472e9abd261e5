/*
 * Shows the Shorts feed as a two-column staggered grid. Each page update from the feed view model
 * fills or extends the adapter and asks the e-commerce view model for that page's products.
 * Arriving products are attached to the loaded items, and only the cards they change rebind.
 * Pull-to-refresh calls refresh and reaching the list end calls loadMore. A click opens the
 * immersive page, but only for an item with a subject id and playable media.
 */
package com.transsion.postdetail.eshorts

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.livesports.R
import com.transsion.livesports.ui.adapter.LoadMoreView
import com.transsion.moviedetailapi.bean.PostSubjectItem
import com.transsion.postdetail.bean.ProductItem
import com.transsion.postdetail.helper.ECommerceItemCoordinator
import com.transsion.postdetail.ui.ImmersiveVideoActivity
import com.transsion.postdetail.viewmodel.ECommerceAdViewModel
import imageloader.ImageLoader

/**
 * The Home tab's Shorts page: the staggered feed of posts, pulled down to refresh and paged at its
 * end; e-commerce posts show their products. A post opens its immersive videos.
 */
class EShortsFragment : Fragment() {
    /**
     * Scoped to the fragment by viewModels(), so its pages outlive a view rebuild; the
     * first-refresh check at the end of onViewCreated relies on that.
     */
    private val viewModel: EShortsViewModel by viewModels()
    private val adViewModel: ECommerceAdViewModel by viewModels()
    /**
     * One adapter lives as long as the fragment and is set on each new RecyclerView, so loaded
     * items survive a view rebuild.
     */
    private val adapter = ShortsAdapter()
    private var refreshLayout: SwipeRefreshLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.post_fragment_eshorts, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.eshortsList)
        // The feed starts under the Home tab's header: the status bar and the top bar.
        list.setPadding(0, BarUtils.getStatusBarHeight() + SizeUtils.dp2px(36f), 0, 0)
        list.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list.adapter = adapter
        adapter.loadMoreModule.loadMoreView = LoadMoreView()
        // Paging at the list's end goes to the view model; the answer comes back through pageData
        // like a refresh does.
        adapter.loadMoreModule.setOnLoadMoreListener { viewModel.loadMore() }
        adapter.setOnItemClickListener { _, _, position -> open(adapter.data[position]) }
        refreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.eshortsRefresh).apply {
            setOnRefreshListener { viewModel.refresh() }
        }
        viewModel.pageData.observe(viewLifecycleOwner, ::show)
        // attachProducts gives the positions of the items it changed, and each of those positions
        // is rebound on its own instead of the whole list.
        adViewModel.products.observe(viewLifecycleOwner) { products ->
            ECommerceItemCoordinator.attachProducts(adapter.data, products).forEach(adapter::notifyItemChanged)
        }
        // The first load runs only while the view model holds no page; otherwise the observer
        // above gets the held page.
        if (viewModel.pageData.value == null) viewModel.refresh()
    }

    private fun show(state: PageState) {
        // Every update, failed or not, stops the refresh spinner.
        refreshLayout?.isRefreshing = false
        val page = state.data
        if (page == null) {
            // A null page marks a failed load-more on the footer; a failed refresh leaves the list
            // as it was.
            if (!state.isRefresh) adapter.loadMoreModule.loadMoreFail()
            return
        }
        val items = page.items.orEmpty()
        // A refresh page replaces the list, and any other page is appended after the loaded items.
        if (page.refresh) adapter.setList(items) else adapter.addData(items)
        // Products are asked for only for the subjects of this page's items, not for the whole
        // list.
        adViewModel.loadProducts(ECommerceItemCoordinator.extractSubjectIds(items))
        // Paging goes on only when the pager says hasMore is true; a missing pager ends it like
        // false.
        if (page.pager?.hasMore == true) adapter.loadMoreModule.loadMoreComplete() else adapter.loadMoreModule.loadMoreEnd()
    }

    private fun open(item: PostSubjectItem) {
        val subjectId = item.subject?.subjectId ?: return
        // Items without playable media ignore the click; the e-commerce flag decides which loader
        // the immersive page pages with.
        if (!ECommerceItemCoordinator.hasPlayableMedia(item)) return
        startActivity(ImmersiveVideoActivity.intent(requireContext(), subjectId, ECommerceItemCoordinator.isECommerce(item)))
    }

    /** An e-commerce post's product; one the page's batch did not bring is asked for alone. */
    private fun productOf(item: PostSubjectItem): ProductItem? {
        val subjectId = item.subject?.subjectId ?: return null
        val product = adViewModel.getProductItem(subjectId)?.product
        // On a miss the subject is asked for on its own, and null is returned for this bind, so
        // the card hides its product line for now.
        if (product == null) adViewModel.loadSubject(subjectId)
        return product
    }

    private inner class ShortsAdapter :
        BaseQuickAdapter<PostSubjectItem, BaseViewHolder>(R.layout.post_item_eshorts), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: PostSubjectItem) {
            val cover = item.subject?.cover
            val image = holder.getView<ImageView>(R.id.eshortsCover)
            // Each card keeps its cover's shape (3:4 when unknown), which staggers the two columns.
            val width = cover?.width?.takeIf { it > 0 } ?: 3
            val height = cover?.height?.takeIf { it > 0 } ?: 4
            // Height is half the screen width scaled by height over width, computed left to right
            // in integers: on a 1080 px screen a 720 by 1280 cover gives 540 * 1280 / 720 = 960
            // px.
            image.layoutParams.height = ScreenUtils.getScreenWidth() / 2 * height / width
            ImageLoader.with(context).load(cover?.url).placeholder(com.tn.lib.widget.R.mipmap.ic_img_placeholder).into(image)
            holder.setText(R.id.eshortsTitle, item.subject?.title)
            val product = if (ECommerceItemCoordinator.isECommerce(item)) productOf(item) else null
            // The line reads name · price, and it is gone for other posts and while no product is
            // known.
            holder.setText(R.id.eshortsProduct, product?.let { "${it.name} · ${it.price}" })
            holder.setGone(R.id.eshortsProduct, product == null)
        }
    }
}
