/*
 * Binds a feed item's subject to a trending card. It sizes the cover box and loads the cover and
 * stills images, either by decoding app assets on the IO dispatcher for built-in subjects or
 * through ImageLoader for the rest. For the rest, the cover's load result, cache hit and duration
 * are written back onto the subject. It then sets the play badge, the year, country and genre line
 * with a type icon, and the download control. It also remembers the last holder it bound so that
 * getDownloadView can return that card's download view.
 */
package com.transsion.home.adapter.trending.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.imageview.ShapeableImageView
import com.transsion.home.R
import com.transsion.livesports.bean.OperateItem
import com.transsion.moviedetailapi.SubjectType
import com.transsion.moviedetailapi.SubjectTypeIcons
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.bean.Subject
import com.galviza.downloader.widget.DownloadView
import config.SubjectFeatureConfig
import imageloader.ImageLoader
import views.ViewExtensions
import sn.SubjectNavigator
import java.util.Calendar
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * wideLayout only picks the cover height in dp, 146.40001 when wide and 122 otherwise.
 */
class SubjectItemProvider(private val wideLayout: Boolean) : BaseItemProvider2() {
    /**
     * Set at the end of each bindSubject that gets past the subject-id check, and read by
     * getDownloadView.
     */
    private var lastHelper: BaseViewHolder? = null

    /**
     * The screen's short side in pixels, computed once per provider and passed as the override
     * size for remote cover loads.
     */
    private val screenMinSide = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
    /**
     * The cover height in pixels. The cover box width and the stills height are both derived from
     * it.
     */
    private val coverSizePx = SizeUtils.dp2px(if (wideLayout) 146.40001f else 122f)
    /**
     * Stores ImageLoader's outcome for the cover onto the subject itself, so the values travel
     * with the data object rather than the view.
     */
    private fun recordCoverLoad(
        subject: Subject,
        loadCoverSuccess: Boolean,
        coverCache: Boolean,
        duration: Long,
    ) {
        subject.loadCoverSuccess = loadCoverSuccess
        subject.coverCache = coverCache
        subject.loadCoverDuration = duration
    }

    /**
     * Runs each time a card is bound. A card whose operate item has no subject is left untouched.
     */
    fun bindSubject(helper: BaseViewHolder, item: OperateItem) {
        val context = helper.itemView.context
        // Holders whose subject has no id return before any view changes, so their views keep
        // whatever an earlier bind set, and lastHelper is not updated.
        item.feedsSubject?.let { subject ->
            if (subject.subjectId.isNullOrEmpty()) {
                return
            }
            val clCover = helper.getViewOrNull<ConstraintLayout>(R.id.cl_cover)
            clCover?.also {
                val lp = it.layoutParams
                lp.height = coverSizePx
                // Integer division runs before the multiply, so a 366 px height gives 366 / 4 =
                // 91, times 3 = 273 px wide.
                lp.width = coverSizePx / 4 * 3 //封面是3:4的比例
                it.layoutParams = lp
            }
            helper.getViewOrNull<ShapeableImageView>(R.id.iv_cover)?.let {
                // A rebound card drops the asset load of the subject it showed before.
                (it.getTag(R.id.ls_tag_load_job) as? Job)?.cancel()
                // For built-in subjects the cover url is an asset path, so the bitmap is read from
                // the APK instead of the network.
                if (subject.builtIn) {
                    CoroutineScope(Dispatchers.Main).launch {
                        flow<Bitmap> {
                            // With no cover url the flow emits nothing, so collect never runs and
                            // the view keeps its previous background.
                            subject.cover?.url?.let { assetsPath ->
                                val inputStream = context.assets.open(assetsPath) // 打开资源文件
                                // use closes the asset stream once decoding finishes, whether or
                                // not it succeeds.
                                val bitmap = inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
                                emit(bitmap)
                            }
                        }.flowOn(
                            Dispatchers.IO
                        ).catch {

                        }.collect { bitmap ->
                            val drawable = BitmapDrawable(it.resources, bitmap)
                            val size = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                            // The width is pinned to the screen's short side and the height keeps
                            // the bitmap's ratio. For example, a 600x900 bitmap with size 1080
                            // gives 900 * 1080 / 600 = 1620.
                            val resizeHeight = bitmap.height * size / bitmap.width
                            // The drawable is used as the view background, so its bounds and the
                            // layout params together set the size that is shown.
                            drawable.setBounds(
                                Rect(
                                    0, 0,
                                    size,
                                    resizeHeight
                                )
                            )
                            //内置资源按屏幕短边缩放
                            it.layoutParams.height = resizeHeight
                            it.layoutParams.width = size
                            it.background = drawable
                        }
                    }.also { job -> it.setTag(R.id.ls_tag_load_job, job) }
                } else {
                    // The remote cover is downscaled to the screen's short side and shows the
                    // skeleton color until the thumbnail or the full image arrives.
                    ImageLoader.with(context).load(subject.cover?.url ?: "")
                        .overrideSize(screenMinSide)
                        .placeholder(com.tn.lib.widget.R.color.skeleton)
                        .thumbnail(subject.cover?.thumbnail ?: "")
                        .listener { loadCoverSuccess, coverCache, duration ->
                            recordCoverLoad(
                                subject,
                                loadCoverSuccess,
                                coverCache,
                                duration
                            )
                        }
                        .into(it)
                }
            }

            helper.getViewOrNull<ShapeableImageView>(R.id.iv_stills)?.let {
                val lp = it.layoutParams
                lp.height = coverSizePx
                it.layoutParams = lp

                // Falls back from the trailer cover to the stills and then to the cover. An empty
                // string counts as missing for the first two. For example, a trailer cover url of
                // "" with a stills url present picks the stills url.
                val url = subject.trailer?.cover?.url.takeUnless { it.isNullOrEmpty() }
                    ?: subject.stills?.url.takeUnless { it.isNullOrEmpty() }
                    ?: subject.cover?.url

                val thumbnail = subject.trailer?.cover?.thumbnail.takeUnless { it.isNullOrEmpty() }
                    ?: subject.stills?.thumbnail.takeUnless { it.isNullOrEmpty() }
                    ?: subject.cover?.thumbnail
                (it.getTag(R.id.ls_tag_load_job) as? Job)?.cancel()
                // Built-in stills use the same asset decoding and short-side scaling as the
                // built-in cover. The job is kept in the same tag id on this view.
                if (subject.builtIn){
                    CoroutineScope(Dispatchers.Main).launch {
                        flow<Bitmap> {
                            url?.let { assetsPath ->
                                val inputStream = context.assets.open(assetsPath) // 打开资源文件
                                val bitmap = inputStream.use { stream -> BitmapFactory.decodeStream(stream) }
                                emit(bitmap)
                            }
                        }.flowOn(Dispatchers.IO).catch {

                        }.collect { bitmap ->
                            val drawable = BitmapDrawable(it.resources, bitmap)
                            val size = min(ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight())
                            // Same scaling as the cover. A 900x600 bitmap with size 1080 gives a
                            // height of 720.
                            val resizeHeight = bitmap.height * size / bitmap.width
                            drawable.setBounds(
                                Rect(
                                    0, 0,
                                    size,
                                    resizeHeight
                                )
                            )
                            //内置资源按屏幕短边缩放
                            it.layoutParams.height = resizeHeight
                            it.layoutParams.width = size
                            it.background = drawable
                        }
                    }.also { job -> it.setTag(R.id.ls_tag_load_job, job) }
                }else{
                    // Unlike the cover, this load has no size override and no listener, so the
                    // stills never change the subject's load fields.
                    ImageLoader.with(context).load(url ?: "")
                        .placeholder(com.tn.lib.widget.R.color.skeleton)
                        .thumbnail(thumbnail ?: "")
                        .into(it)
                }


            }

            //播放示意
            val playerIcon = helper.getViewOrNull<AppCompatImageView>(R.id.ic_player)
            playerIcon?.also {
                // The play badge shows only when the subject has a trailer object, whatever that
                // trailer contains.
                if (subject.trailer == null) {
                    ViewExtensions.hide(it)
                } else {
                    ViewExtensions.show(it)
                }
            }



            helper.setText(R.id.tv_subject, subject.title)
            // A missing or malformed release date leaves the year line as it is.
            val date = subject.releaseDate?.let { TimeUtils.string2Date(it, "yyyy-MM-dd") }
            // When no date parsed, the calendar still holds the current time, but the takeIf below
            // then skips the whole year line.
            val calendar = Calendar.getInstance()
            date?.let { calendar.time = it }
            // For example, "2021-05-03" with country India and genre "Action，Drama" gives "2021 •
            // India • Action • Drama". Only the full-width comma is replaced.
            helper.getViewOrNull<AppCompatTextView>(R.id.tv_subject_year)?.takeIf { date != null }?.let {
                //设置 展示年份 国家 电影类型
                val spannableStringBuilder = SpannableStringBuilder()
                spannableStringBuilder.append(calendar.get(Calendar.YEAR).toString())
                if (subject.countryName.isNullOrEmpty().not()) {
                    spannableStringBuilder.append(" • ")
                    spannableStringBuilder.append(subject.countryName)
                }

                if (subject.genre.isNullOrEmpty().not()) {
                    spannableStringBuilder.append(" • ")
                    spannableStringBuilder.append(subject.genre?.replace("，", " • "))
                }

                it.text = spannableStringBuilder.toString()
                // The icon for the subject type is tinted gray_40 and placed at the start side of
                // the year text.
                val typeIcon =
                    ContextCompat.getDrawable(context, SubjectTypeIcons.getIconRes(subject.subjectType))
                typeIcon?.setTint(
                    ContextCompat.getColor(context, com.tn.lib.widget.R.color.gray_40)
                )
                it.setCompoundDrawablesRelativeWithIntrinsicBounds(typeIcon, null, null, null)
            }

            // Sets the title again, this time through the id from the baseui resources.
            helper.setText(com.transsion.baseui.R.id.tv_subject,subject.title)
            // A null hasResource is treated as false and hides the download view.
            if (subject.hasResource == true) {
                helper.getViewOrNull<DownloadView>(R.id.ll_download)?.let {
                    ViewExtensions.show(it)
                    // The play-type mode needs the feature flag on and a type other than short TV.
                    // Otherwise the download type is set from resourceDetector, with type 1 passed
                    // as true.
                    if (SubjectFeatureConfig.isPlayTypeEnabled()
                        && subject.subjectType != SubjectType.SHORT_TV.value
                    ) {
                        it.setShowPlayType()
                    } else {
                        // When resourceDetector is null, neither setter runs, and the view is only
                        // made visible.
                        subject.resourceDetector?.let { rs ->
                            it.setShowType(
                                subject.subjectId,
                                rs.resourceId,
                                rs.type == 1
                            )
                        }
                    }
                }

            } else {
                helper.setGone(R.id.ll_download, true)
            }
            // Recorded before onSubjectBound, so that callback already sees this holder as the
            // latest one.
            lastHelper = helper
            onSubjectBound(helper, subject)
        }

    }

    /**
     * Returns null before any card has been bound. Otherwise it looks up the download view in the
     * most recently bound holder, not in any particular position.
     */
    fun getDownloadView(): View? {
        lastHelper?.let { helper ->
            return helper.getViewOrNull<DownloadView>(R.id.ll_download)
        }
        return null
    }

    override val layoutId: Int
        get() = R.layout.post_list_item_subject

    /**
     * The ordinal of PostItemType.SUBJECT is the value the adapter uses to route items to this
     * provider.
     */
    override val itemType: Int
        get() = PostItemType.SUBJECT.ordinal

    /**
     * The cast throws ClassCastException if the adapter passes anything other than an OperateItem.
     */
    override fun convert(helper: BaseViewHolder, item: Any) {
        bindSubject(helper, item as OperateItem)
    }

    /** A subject card opens the subject. */
    override fun onClick(helper: BaseViewHolder, view: View, data: Any, position: Int) {
        (data as? OperateItem)?.feedsSubject?.let { SubjectNavigator.open(it.subjectId, it.title) }
    }

}
