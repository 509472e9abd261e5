/*
 * Binds each product item to a card from one product layout. The image loads with a fire
 * placeholder, and the name and price show as text, empty when missing. The original price is
 * shown struck through.
 */
package com.transsion.player.longvideo.ecommerce.adapter

import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.transsion.player.longvideo.R
import com.transsion.player.longvideo.ecommerce.bean.ECommerceProductItem
import imageloader.ImageLoader

/** The shop sheet's product cards (recommend grid): image, name, price and the struck original price. */
open class ECommerceProductAdapter(
    val pageName: String?,
    val contentId: String?,
    val blockTitle: String?,
) : BaseQuickAdapter<ECommerceProductItem, BaseViewHolder>(R.layout.item_ecommerce_product) {

    override fun convert(holder: BaseViewHolder, item: ECommerceProductItem) {
        ImageLoader.with(context).load(item.imageUrl).placeholder(R.mipmap.ic_ecommerce_fire)
            .into(holder.getView<ImageView>(R.id.iv_product))
        holder.setText(R.id.tv_name, item.name.orEmpty())
        holder.setText(R.id.tv_price, item.price.orEmpty())
        holder.getView<TextView>(R.id.tv_original_price).apply {
            text = item.originalPrice.orEmpty()
            // The strike flag is OR-ed onto the view's current flags, so other paint flags stay
            // set and a recycled card keeps the strike on each bind.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }
}
