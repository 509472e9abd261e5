package com.transsion.usercenter.me.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.usercenter.R
import com.transsion.usercenter.profile.bean.ServiceItemInfo

/** A cell of the services grid: a service, or the ad slot. */
sealed class ServiceGridItem : MultiItemEntity {
    data class ServiceItem(val info: ServiceItemInfo) : ServiceGridItem() {
        override val itemType: Int get() = TYPE_SERVICE
    }

    object AdItem : ServiceGridItem() {
        override val itemType: Int get() = TYPE_AD
    }

    companion object {
        const val TYPE_SERVICE = 0
        const val TYPE_AD = 1
    }
}

/** The services grid: a service cell opens its service through [onClick]; the ad cell holds the native ad view. */
class ServiceGridAdapter(private val onClick: (ServiceItemInfo) -> Unit) :
    BaseMultiItemQuickAdapter<ServiceGridItem, BaseViewHolder>() {

    init {
        addItemType(ServiceGridItem.TYPE_SERVICE, R.layout.mine_item_service_cell)
        addItemType(ServiceGridItem.TYPE_AD, R.layout.mine_item_service_ad)
        setOnItemClickListener { _, _, position ->
            (getItemOrNull(position) as? ServiceGridItem.ServiceItem)?.let { onClick(it.info) }
        }
    }

    override fun convert(holder: BaseViewHolder, item: ServiceGridItem) {
        if (item is ServiceGridItem.ServiceItem) holder.setText(R.id.serviceTitle, item.info.title)
    }
}

/** Equal gaps between the cells of a grid of [spanCount] columns. */
class GridSpacingDecoration(private val spacingPx: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val column = position % spanCount
        outRect.left = column * spacingPx / spanCount
        outRect.right = spacingPx - (column + 1) * spacingPx / spanCount
        if (position >= spanCount) outRect.top = spacingPx
    }
}
