/*
 * Shows each Subject as a landscape card whose width is computed once from the shorter screen
 * side, split into three columns on tablets and two on phones, with the image height at 0.56 of
 * that width. Holder creation applies this size to the image and styles the title and subtitle.
 * Binding loads the cover from app assets on a coroutine when the item is built in, and through
 * ImageLoader otherwise. It also fills the title, corner, duration and release date, and hides the
 * duration and date views when they have no value.
 */
package com.transsion.home.adapter.trending.adapter

import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.transsion.home.R
import com.transsion.livesports.bean.Subject
import com.transsion.shorttv_pugc.utils.toDisplayDate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import imageloader.ImageLoader

class OpMovieLandScapeAdapter(layoutResId: Int = R.layout.item_ugc_movie_rank, isTablet: Boolean) :
    BaseQuickAdapter<Subject, BaseViewHolder>(layoutResId) {

    companion object {
        const val ITEM_GAP = 8
    }

    /**
     * Uses the shorter screen side so rotation does not change the size. The 12dp side margins and
     * one ITEM_GAP per item are subtracted before dividing. For example, a 360dp phone gives
     * (360-12-16-12)/2 = 160dp, and a 600dp tablet gives (600-12-24-12)/3 = 184dp.
     */
    private val itemWidth = run {
        // 平板显示3个，手机显示2个，减去左右边距和间距
        val screenWidth =
            SizeUtils.px2dp(ScreenUtils.getScreenWidth().coerceAtMost(ScreenUtils.getScreenHeight()).toFloat())
        val itemCount = if (isTablet) 3 else 2
        SizeUtils.dp2px((screenWidth - 12 - itemCount * ITEM_GAP - 12) * 1f / itemCount)
    }

    /**
     * Truncates toward zero, so an item width of 480px gives a height of 268px rather than 269px.
     */
    private val itemHeight = (itemWidth * 0.56f).toInt()

    override fun convert(holder: BaseViewHolder, item: Subject) {
        val position = getItemPosition(item)
        // Re-applies click listeners with the view type of the item's current position on every
        // bind.
        bindViewClickListener(holder, getItemViewType(position))
        holder.getViewOrNull<ShapeableImageView>(R.id.home_ugc_movie_rank_image)?.let { imageView ->
            // A rebound card drops the asset load of the item it showed before.
            (imageView.getTag(R.id.ls_tag_load_job) as? Job)?.cancel()
            if (item.builtIn) {
                // 内置图片，从assets中加载
                CoroutineScope(Dispatchers.Main).launch {
                    flow {
                        // A missing cover or url emits nothing, so the image view keeps whatever
                        // it showed before.
                        item.cover?.url?.let { url ->
                            val inputStream = imageView.context?.assets?.open(url)
                            val bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
                            emit(bitmap)
                        }
                    }.flowOn(Dispatchers.IO).catch {
                        // 加载失败时不做处理
                    }.collect {
                        imageView.setImageBitmap(it)
                    }
                }.also { imageView.setTag(R.id.ls_tag_load_job, it) }
            } else {
                // The load is sized to the card, and a missing url or thumbnail is passed as an
                // empty string.
                ImageLoader.with(imageView.context)
                    .url(item.cover?.url ?: "")
                    .thumbnail(item.cover?.thumbnail ?: "")
                    .width(itemWidth)
                    .height(itemHeight)
                    .into(imageView)
            }
        }
        holder.setText(R.id.home_ugc_movie_rank_title, item.title)
        holder.setText(R.id.home_ugc_movie_rank_corner, item.corner)
        // durationSeconds -> duration
        val duration = if (!item.duration.isNullOrEmpty()) {
            item.duration
        } else {
            // Zero or negative seconds count as absent, which leaves duration null and hides the
            // container.
            val durationSeconds = item.durationSeconds?.takeIf {
                it.toInt() > 0
            }
            durationSeconds?.let {
                val time = it.toInt()
                if (time >= 60 * 60) {
                    val minute = time % (60 * 60) / 60
                    val hour = time / (60 * 60)
                    String.format("%dh %dm", hour, minute)
                } else {
                    val minute = time / 60
                    String.format("%dm", minute)
                }
            }
        }
        val timeView = holder.getViewOrNull<TextView>(R.id.home_ugc_movie_rank_time_text)
        // Hides the whole parent row, not just the text, so any sibling views vanish with it.
        val timeContainer =
            timeView?.parent as? LinearLayout
        if (!duration.isNullOrEmpty()) {
            timeContainer?.visibility = View.VISIBLE
            holder.setText(R.id.home_ugc_movie_rank_time_text, duration)
        } else {
            timeContainer?.visibility = View.GONE
        }
        val releaseDateView = holder.getViewOrNull<TextView>(R.id.home_ugc_movie_rank_subtitle)
        val releaseDate = item.releaseDate?.toDisplayDate()

        if (!releaseDate.isNullOrEmpty()) {
            releaseDateView?.visibility = View.VISIBLE
            releaseDateView?.text = releaseDate
        } else {
            releaseDateView?.visibility = View.GONE
        }
    }

    /**
     * Sizing is done once per created holder, so every recycled card keeps the same dimensions.
     * The subtitle margin applies only when its parent uses LinearLayout params.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val helper = super.onCreateDefViewHolder(parent, viewType)
        helper.getViewOrNull<ShapeableImageView>(R.id.home_ugc_movie_rank_image)?.apply {
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight
        }
        helper.getViewOrNull<TextView>(R.id.home_ugc_movie_rank_title)?.apply {
            maxLines = 1
        }
        helper.getViewOrNull<TextView>(R.id.home_ugc_movie_rank_subtitle)?.apply {
            val params = layoutParams as? LinearLayout.LayoutParams
            params?.topMargin = SizeUtils.dp2px(2f)
        }
        return helper
    }
}
