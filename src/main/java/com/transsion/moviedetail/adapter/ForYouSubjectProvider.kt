/*
 * Binds Subject cards in a staggered grid: the layout is chosen once from the constructor's
 * subject, and convert fills each item's cover, title, badge and corner text. Cover size follows
 * the column width derived from the screen width and spanCount, with a fixed 107:149 aspect.
 * Built-in covers are decoded from assets on the IO dispatcher in a coroutine whose Job is kept as
 * a view tag, so rebinding a recycled view cancels the earlier load. Other covers go through
 * ImageLoader at the computed pixel size.
 */
package com.transsion.moviedetail.adapter

import android.graphics.BitmapFactory
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.transsion.baseui.widget.CommonTagView
import com.transsion.moviedetail.R
import com.transsion.moviedetailapi.SubjectLayoutStyle
import com.transsion.moviedetailapi.SubjectType
import com.transsion.livesports.bean.Subject
import imageloader.ImageLoader
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class ForYouSubjectProvider(
    private val subject: Subject?,
    private val spanCount: Int
) : BaseItemProvider<Subject>() {

    private val screenWidth = ScreenUtils.getScreenWidth()
    /**
     * Example: with spanCount 3, SizeUtils.dp2px receives 2 * 8 + 24 = 40, and the remainder is split into
     * three equal columns.
     */
    private val itemWidth = (screenWidth - SizeUtils.dp2px(((spanCount - 1) * 8 + 24).toFloat())).toFloat() / spanCount
    /**
     * Keeps a 107:149 width-to-height ratio, so a 214px-wide column gives a 298px-tall cover.
     */
    private val itemHeight = itemWidth * 149 / 107f
    override val itemViewType: Int
        get() = 1002

    /**
     * Depends only on the constructor's subject, not on the item passed to convert, so every card
     * from this provider shares one layout.
     */
    override val layoutId: Int
        get() {
            subject?.apply {
                // The music type is checked before shape, so music always gets the horizontal
                // layout whatever its style says.
                if (subjectType == SubjectType.MUSIC.value) {
                    return R.layout.movie_detail_item_for_you_hor
                }
            }
            // A null subject or style leaves shape null, which matches neither check and falls
            // through to the default layout.
            var shape = subject?.style?.shape

            if (shape == SubjectLayoutStyle.Horizontal.value) {
                return R.layout.movie_detail_item_for_you_hor
            }
            if (shape == SubjectLayoutStyle.Square.value) {
                return R.layout.movie_detail_item_for_you_square
            }
            return R.layout.movie_detail_item_for_you
        }

    override fun convert(holder: BaseViewHolder, item: Subject) {
        val lp = holder.itemView.layoutParams
        // Resets full-span on a recycled view so the card takes exactly one column.
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            lp.isFullSpan = false
        }
        holder.getViewOrNull<ShapeableImageView>(R.id.iv_cover)?.let { cover ->
            // A rebound card drops the asset load of the item it showed before.
            (cover.getTag(R.id.ls_tag_load_job) as? Job)?.cancel()
            // Only an explicit true takes the asset path, and a null builtIn uses ImageLoader.
            if (item.builtIn == true) {
                // Built-in covers are read from the app's assets
                CoroutineScope(Dispatchers.Main).launch {
                    flow {
                        // With no URL the flow emits nothing, so no bitmap is set on the view.
                        item.cover?.url?.let {
                            val inputStream: InputStream = cover.context.assets.open(it)
                            val bitmap = inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
                            emit(bitmap)
                        }
                    }.flowOn(Dispatchers.IO)
                        .catch { e ->
                            // An asset that cannot be read shows the placeholder, not the reused view's old cover.
                            cover.setImageResource(com.tn.lib.widget.R.color.gray_dark_10)
                        }
                        .collect { bitmap -> cover.setImageBitmap(bitmap) }

                }.also { cover.setTag(R.id.ls_tag_load_job, it) }
            } else {
                // Width and height are the column-derived pixel sizes, truncated to Int.
                ImageLoader.with(cover.context)
                    .load(item.cover?.url)
                    .width(itemWidth.toInt())
                    .height(itemHeight.toInt())
                    .placeholder(com.tn.lib.widget.R.color.gray_dark_10)
                    .thumbnail(item.cover?.thumbnail ?: "")
                    .into(cover)
            }
        }
        holder.getViewOrNull<AppCompatTextView>(R.id.tv_title)?.apply {
            this.text = item.title
        }
        // The badge shows only when its type converts to a nonzero integer, and a missing badge or
        // type counts as 0.
        val showCornerTag = (item.cornerBadge?.type?.toInt() ?: 0) != 0
        holder.getView<CommonTagView>(R.id.common_tag_view).let { tagView ->
            tagView.isVisible = showCornerTag
            if (showCornerTag) {
                tagView.bind(item.cornerBadge)
            }
        }
        holder.getView<TextView>(R.id.tv_for_you_corner).let { cornerView ->
            val content = item.corner
            val len = content?.length ?: 0
            // Corner text longer than 10 characters is hidden while the badge is shown. For
            // example, 11 characters plus a badge hides it, but 11 characters with no badge still
            // shows.
            if (len > 10 && showCornerTag) {
                cornerView.isGone = true
            } else {
                cornerView.isGone = content.isNullOrEmpty()
            }
            // The text is assigned even when the view is hidden.
            cornerView.text = content
        }
    }
}
