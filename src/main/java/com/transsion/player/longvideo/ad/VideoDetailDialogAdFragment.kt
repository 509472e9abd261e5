/*
 * Shows one bidding native ad in a bottom dialog, closes the dialog after a delay taken from the
 * scene config, and sizes the ad's media area to the material's aspect ratio. The manager and bean
 * are stored by setBiddingAd, bound by bindAdView from initViewData, and replaced by swapAd. The
 * auto-close timer is a Runnable posted on the binding root with a deadline based on
 * elapsedRealtime. Two independent flags, one for ad refresh and one for page visibility, freeze
 * the timer by saving the remaining time, and it resumes only when both are cleared. After each
 * bind, a layout listener on mediaWrap sets the media height and then may rearrange the info panel
 * once.
 */
package com.transsion.player.longvideo.ad

import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cloud.hisavana.sdk.common.bean.TaNativeInfo
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.base.BiddingViewBinder
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.play.detail.fragment.BaseBottomDialogFragment
import com.transsion.player.longvideo.dialog.BottomDialogManager
import com.transsion.wrapperad.R
import sz.SceneBinderStore
import wp.VideoDetailAdBinding
import logging.AppLogger
import nk.DensityUtil

/**
 * VideoDetailDialogNativeScene 场景的底部弹层广告。
 */
class VideoDetailDialogAdFragment : BaseBottomDialogFragment<VideoDetailAdBinding>() {

    /**
     * Owns the ad being shown. swapAd destroys the old one only after the new one binds; releaseAd
     * destroys the current one.
     */
    private var biddingManager: BiddingNativeManager? = null
    /**
     * Read by bindAdView for binding and by getAdAspectRatio for sizing.
     */
    private var biddingBean: BiddingIntermediateMaterialBean? = null
    /**
     * Non-null only while a close callback is posted on the root. freezeAutoClose uses this to
     * tell a running timer from a frozen one.
     */
    private var autoCloseRunnable: Runnable? = null

    /** 自动关闭剩余毫秒（正整数才有效；<=0 则未安排/不自动关闭）。 */
    private var remainingMillis: Long = 0

    /** 是否已冻结（刷新广告暂停 / 页面暂停）。 */
    private var refreshPaused: Boolean = false
    /**
     * Set by pauseAutoCloseForPage and cleared by resumeAutoCloseForPage or clearAutoClose. It is
     * independent of refreshPaused.
     */
    private var pagePaused: Boolean = false

    /** 当前 auto-close 的绝对时间戳（SystemClock.elapsedRealtime），冻结时据此反推剩余。 */
    private var autoCloseDeadline: Long = 0

    override fun getViewBinding(inflater: LayoutInflater): VideoDetailAdBinding =
        VideoDetailAdBinding.inflate(inflater)

    override fun getPageStateLayoutTitle(): String = ""

    /**
     * The timer starts before the ad is bound, so the dialog still closes after the delay even if
     * bindAdView returns false.
     */
    override fun initViewData() {
        mViewBinding?.let {
            it.closeButton.setOnClickListener { safeRemoveFragment() }
            // If the delay is 0, startAutoClose only clears state and schedules nothing.
            startAutoClose(getAutoCloseDelay())
        }
        bindAdView()
    }

    override fun initViewModel() {
        // 无独立 ViewModel。
    }

    override fun initListener() {
        // 关闭监听在 initViewData 绑定。
    }

    override fun retryLoadData() {
        // 无重试逻辑。
    }

    override fun onResume() {
        super.onResume()
        // Paired with unregister in onDestroy.
        BottomDialogManager.register(this, true)
    }

    override fun onDestroy() {
        BottomDialogManager.unregister(this)
        // Clears the timer before destroying the manager, so no posted close callback outlives the
        // fragment while the root still exists.
        releaseAd()
        super.onDestroy()
    }

    /** 注入待展示的竞价广告。 */
    fun setBiddingAd(
        manager: BiddingNativeManager,
        bean: BiddingIntermediateMaterialBean
    ) {
        // Only stores references. Nothing shows until bindAdView runs, so this must be called
        // before initViewData for the first ad.
        this.biddingManager = manager
        this.biddingBean = bean
    }

    /**
     * 按场景配置重新开始自动关闭计时；若此前处于页面暂停则保持暂停。
     */
    fun restartAutoClose() {
        // startAutoClose goes through clearAutoClose, which resets both pause flags, so the page
        // flag is captured first. refreshPaused is not restored, so a restart also ends a refresh
        // pause.
        val wasPaused = pagePaused
        startAutoClose(getAutoCloseDelay())
        if (wasPaused) {
            // 保持页面暂停状态：新计时器立即冻结。
            pagePaused = true
            // The new deadline is only just set, so almost the full delay is kept as remaining.
            // For example, a 5 s config freezes at about 5000 ms. With a 0 delay, the freeze is
            // skipped.
            freezeAutoClose()
        }
    }

    /**
     * Leaves remainingMillis at 0, which makes every pause and resume method return early until
     * startAutoClose runs again.
     */
    fun clearAutoClose() {
        autoCloseRunnable?.let { mViewBinding?.root?.removeCallbacks(it) }
        autoCloseRunnable = null
        remainingMillis = 0
        refreshPaused = false
        pagePaused = false
        autoCloseDeadline = 0
    }

    /**
     * 换上新广告：绑定成功则销毁旧广告并重启自动关闭计时，返回 true；
     * 失败时恢复旧广告引用，返回 false。
     */
    fun swapAd(
        newManager: BiddingNativeManager,
        newBean: BiddingIntermediateMaterialBean
    ): Boolean {
        AppLogger.log(TAG, "-> swapAd")
        val oldManager = this.biddingManager
        val oldBean = this.biddingBean
        // The new references are installed before binding because bindAdView reads the fields
        // rather than taking arguments.
        this.biddingManager = newManager
        this.biddingBean = newBean
        // A failed bind removes only the new wrapper, so the old ad view stays in the container.
        if (!bindAdView()) {
            // 绑定失败：恢复旧广告引用。
            this.biddingManager = oldManager
            this.biddingBean = oldBean
            return false
        }
        oldManager?.destroy()
        // Starts a full delay for the new ad and keeps a page pause if one was active.
        restartAutoClose()
        return true
    }

    private fun bindAdView(): Boolean {
        // Returns false without touching the container when the view or context is already gone,
        // for example when swapAd is called after the view is destroyed.
        val binding = mViewBinding ?: return false
        val ctx = context ?: return false

        val viewBinder: BiddingViewBinder? = SceneBinderStore.get(ctx, NATIVE_SCENE_ID)
        val manager = this.biddingManager
        val bean = this.biddingBean
        if (viewBinder == null || bean == null || manager == null) {
            AppLogger.logError(
                TAG,
                "-> 3s dialog bindAd skip: viewBinder=${viewBinder != null}, ad=${bean != null}"
            )
            return false
        }

        val container = binding.adContainer
        val nativeWrapperAdView = NativeWrapperAdView(ctx)
        // The new wrapper is added next to any existing ones before binding, so the previous ad
        // stays visible if binding fails.
        container.addView(nativeWrapperAdView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Any Throwable from binding counts as failure.
        val bound = try {
            nativeWrapperAdView.bindNativeView(manager, viewBinder, bean)
            true
        } catch (e: Throwable) {
            AppLogger.logError(
                TAG,
                "-> 3s dialog bindAd exception: ${e.message}"
            )
            false
        }

        if (bound) {
            // Repeatedly removes the first child until only the newest wrapper, added last,
            // remains. For example, old plus new gives 2 children, one removal, and 1 child left.
            while (container.childCount > 1) {
                container.removeViewAt(0)
            }
            // Deferred with post so it runs after the current message, once the bound views are in
            // the wrapper.
            nativeWrapperAdView.post { fixWrapHeights(nativeWrapperAdView) }
            setupMediaAdaptive(nativeWrapperAdView)
        } else {
            container.removeView(nativeWrapperAdView)
        }
        return bound
    }

    private fun releaseAd() {
        clearAutoClose()
        biddingManager?.destroy()
        biddingManager = null
        biddingBean = null
    }

    /**
     * 刷新广告时调用：冻结自动关定时器（剩余时间随即停表）。
     */
    fun pauseAutoCloseForRefresh() {
        // Returns early if already frozen for refresh, or if no timer is counting (remaining is 0
        // before the first schedule, after a fire or after a clear).
        if (refreshPaused) return
        if (remainingMillis <= 0L) return
        refreshPaused = true
        AppLogger.log(TAG, "-> autoClose pauseAutoClose (refresh ad)")
        freezeAutoClose()
    }

    /**
     * 页面不可见（息屏 / 离开页面）调用：冻结自动关定时器（剩余时间随即停表）。
     * 与 [pauseAutoCloseForRefresh] 独立标志，恢复需两者均解除才续期。
     */
    fun pauseAutoCloseForPage() {
        if (pagePaused) {
            AppLogger.log(TAG, "-> autoClose pauseForPage skip: already paused")
            return
        }
        // Unlike the refresh pause, this flag is set even when no timer runs. restartAutoClose
        // relies on it to freeze a later timer.
        pagePaused = true
        AppLogger.log(TAG, "-> autoClose pauseForPage (screen off / page leave)")
        freezeAutoClose()
    }

    /**
     * 页面恢复可见（开屏 / 返回页面）调用：解除「页面暂停」标志；若此时刷新暂停也已解除，
     * 则用剩余时间恢复自动关定时器。
     */
    fun resumeAutoCloseForPage() {
        if (!pagePaused) {
            AppLogger.log(TAG, "-> autoClose resumeForPage skip: not page-paused")
            return
        }
        pagePaused = false
        AppLogger.log(
            TAG,
            "-> autoClose resumeForPage (screen on / page back) refreshPaused=$refreshPaused"
        )
        // While a refresh pause holds, the timer stays frozen. resumeAutoCloseForRefresh restarts
        // it later.
        if (refreshPaused) return
        resumeAutoCloseTimer()
    }

    /**
     * 刷新广告失败时调用：续上自动关定时器（剩余时间不丢）。
     */
    fun resumeAutoCloseForRefresh() {
        if (!refreshPaused) return
        if (remainingMillis <= 0L) return
        refreshPaused = false
        AppLogger.log(TAG, "-> autoClose resumeAutoClose (refresh fail) pagePaused=$pagePaused")
        // The page pause still holds, so resumeAutoCloseForPage will restart the timer instead.
        if (pagePaused) return
        resumeAutoCloseTimer()
    }

    /**
     * 按剩余时间重新安排自动关闭。
     */
    private fun resumeAutoCloseTimer() {
        if (remainingMillis <= 0L) {
            AppLogger.log(TAG, "-> autoClose thaw skip: remaining<=0")
            return
        }
        AppLogger.log(TAG, "-> autoClose thaw remain=$remainingMillis")
        // Uses a fresh deadline from now. For example, 3000 ms remaining, frozen for 10 s, closes
        // 3 s after resuming.
        scheduleAutoClose(remainingMillis)
    }

    // ── 内部 ──

    /** 启动倒计时并重置暂停标志。 */
    private fun startAutoClose(delayMillis: Long) {
        // Cancels any pending callback and drops both pause flags before the new countdown.
        clearAutoClose()
        remainingMillis = delayMillis
        // A non-positive delay leaves the timer off.
        if (remainingMillis <= 0L) return
        scheduleAutoClose(remainingMillis)
    }

    /** 冻结自动关计时器：计算剩余时间并移除回调。 */
    private fun freezeAutoClose() {
        if (remainingMillis <= 0L) {
            AppLogger.log(TAG, "-> autoClose freeze skip: remaining<=0")
            return
        }
        // 仅运行中重算剩余；已冻结（autoCloseRunnable==null）保留原剩余，避免 0 清零。
        if (autoCloseRunnable != null) {
            // Recomputed only while counting: deadline minus now, with a minimum of 0. For
            // example, deadline 10000 and now 7500 gives 2500 ms. A second freeze while already
            // frozen keeps the saved value.
            remainingMillis = (autoCloseDeadline - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
        }
        AppLogger.log(TAG, "-> autoClose freeze remain=$remainingMillis")
        autoCloseRunnable?.let { mViewBinding?.root?.removeCallbacks(it) }
        autoCloseRunnable = null
    }

    /** 仅安排倒计时（不改 [remainingMillis]）。 */
    private fun scheduleAutoClose(delayMillis: Long) {
        // Cancels the previous callback so two timers never run at once.
        autoCloseRunnable?.let { mViewBinding?.root?.removeCallbacks(it) }
        val root = mViewBinding?.root ?: run {
            AppLogger.log(TAG, "-> autoClose schedule skip: root null")
            return
        }
        // This deadline is what freezeAutoClose subtracts from to get the remaining time.
        autoCloseDeadline = SystemClock.elapsedRealtime() + delayMillis
        AppLogger.log(
            TAG,
            "-> autoClose schedule delay=${delayMillis}ms remain=$remainingMillis root=${root.isAttachedToWindow}"
        )
        // On firing, clears the runnable and the remaining time so later pause and resume calls do
        // nothing.
        val r = Runnable {
            autoCloseRunnable = null
            remainingMillis = 0
            AppLogger.log(TAG, "-> autoClose FIRED -> removeFragment")
            safeRemoveFragment()
        }
        // The callback is posted on the root view's queue, so it is removed through the same root.
        root.postDelayed(r, delayMillis)
        autoCloseRunnable = r
    }

    /**
     * 从场景配置取 `delayClose`（秒）并转为毫秒；缺失时返回 0（不自动关闭）。
     */
    private fun getAutoCloseDelay(): Long {
        // The config is read on every start, so each restart uses the current value.
        val sceneConfig = SceneConfigStore.getSceneConfig(NATIVE_SCENE_ID)
        // A missing config or key gives 0. For example, delayClose 5 gives 5000 ms.
        val delaySeconds = sceneConfig?.get("delayClose")?.asInt ?: 0
        return delaySeconds * 1000L
    }

    // ── 媒体区自适应宽高比 + wrapper hostView 高度修复 ──

    private fun setupMediaAdaptive(adView: NativeWrapperAdView) {
        // Adaptation needs the panel, the wrap and the media view. If any is missing, the layout
        // keeps its own sizes.
        val infoPanel = adView.findViewById<ConstraintLayout>(R.id.adInfoPanel) ?: return
        val mediaWrap = adView.findViewById<View>(R.id.mediaWrap) ?: return
        if (adView.findViewById<View>(R.id.ad_media) == null) return
        // 最大高度以 contentCard 高度为准，取不到时用 adView 高度。
        val contentCard = adView.findViewById<View>(R.id.contentCard)
        // A lambda, so the container height is read at layout time rather than now.
        val maxHeight: () -> Int = { computeMaxMediaHeight(contentCard, adView) }

        // A missing or non-positive ratio leaves the media height untouched.
        val ratio = getAdAspectRatio() ?: return
        if (ratio <= 0f) return

        val listener = MediaLayoutChangeListener(ratio, mediaWrap, infoPanel, maxHeight, this)
        mediaWrap.addOnLayoutChangeListener(listener)
        // 先手动触发一次，避免布局已稳定时收不到回调。
        mediaWrap.post {
            listener.onLayoutChange(mediaWrap, 0, 0, mediaWrap.width, mediaWrap.height, 0, 0, 0, 0)
        }
    }

    /**
     * 从当前广告对象取素材宽高比（宽/高），依次尝试 nativeInfo 图片、
     * TaNativeInfo 的视频主素材与素材尺寸、投放计划首个素材的图片与视频。
     */
    private fun getAdAspectRatio(): Float? {
        // The first source with positive width and height wins. For example, a 1280x720 image
        // gives about 1.78.
        val bean = biddingBean ?: return null
        // nativeInfo.imageList 首图
        val nativeInfo = bean.nativeInfo
        val image = nativeInfo?.imageList?.firstOrNull()
        if (image != null) {
            val w = image.width; val h = image.height
            AppLogger.log(TAG, "-> ad.nativeInfo image w=$w h=$h")
            if (w > 0 && h > 0) return w / h.toFloat()
        }
        // TaNativeInfo：adItem.videoInfo.mainAd w/h → 顶层 materialWith/Height
        val info = bean.nativeInfo?.nativeAdWrapper?.nativeAd as? TaNativeInfo
        val item = info?.adItem
        if (item != null) {
            val main = item.videoInfo?.mainAd
            if (main != null) {
                val mw = main.width; val mh = main.height
                AppLogger.log(TAG, "-> ad.adItem videoInfo.mainAd w=$mw h=$mh")
                if (mw > 0 && mh > 0) return mw / mh.toFloat()
            }
            val mw = item.materialWith; val mh = item.materialHeight
            AppLogger.log(TAG, "-> ad.adItem material w=$mw h=$mh")
            if (mw > 0 && mh > 0) return mw / mh.toFloat()
        }
        // plans.adMaterialList[0] 的 image/video w/h
        val material = bean.plans?.adMaterialList?.firstOrNull()
        val topImg = material?.image
        val topImgW = topImg?.width; val topImgH = topImg?.height
        if (topImgW != null && topImgW > 0 && topImgH != null && topImgH > 0) return topImgW / topImgH.toFloat()
        val topVid = material?.video
        val topVidW = topVid?.width; val topVidH = topVid?.height
        if (topVidW != null && topVidW > 0 && topVidH != null && topVidH > 0) return topVidW / topVidH.toFloat()
        return null
    }

    /**
     * 媒体区高度上限 = max(容器高 - 100dp, 容器高 × 2/3)；容器高取 contentCard，未就绪时取 adView。
     */
    private fun computeMaxMediaHeight(contentCard: View?, adView: NativeWrapperAdView): Int {
        // Uses the contentCard height if it is positive, otherwise the adView height.
        val container = (contentCard?.height ?: 0).takeIf { it > 0 } ?: adView.height
        return if (container > 0) {
            (container - DensityUtil.dp(100)).coerceAtLeast(container * 2 / 3)
        } else {
            // Returning 0 makes adaptMediaHeight report retry.
            0
        }
    }

    /**
     * 面板高度不足时重排：图标缩小并与标题并成一行，描述置于其下、居中显示。只执行一次。
     */
    private fun arrangeAdPanel(panel: ConstraintLayout) {
        val iconCard = panel.findViewById<View>(R.id.native_ad_icon_card) ?: return
        val title = panel.findViewById<View>(R.id.native_ad_title) ?: return
        val description = panel.findViewById<View>(R.id.native_ad_description) ?: return
        // A tag keyed by R.id.mediaWrap marks the panel as already arranged, so later calls return
        // here.
        if (panel.getTag(R.id.mediaWrap) != null) return
        panel.setTag(R.id.mediaWrap, true)

        iconCard.layoutParams?.let {
            it.width = DensityUtil.dp(28)
            it.height = DensityUtil.dp(28)
        }
        title.layoutParams?.let {
            it.width = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        // The title and description are fetched as View and then cast to TextView.
        val titleText = title as TextView
        titleText.maxLines = 1
        titleText.gravity = Gravity.START or Gravity.CENTER_VERTICAL

        val row = LinearLayout(panel.context)
        // A generated id lets the description constrain itself to the row.
        row.id = View.generateViewId()
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        val rowParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rowParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        rowParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        rowParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        // Ties the row above the description. With the packed chain style, both sit together in
        // the vertical centre of the panel.
        rowParams.bottomToTop = R.id.native_ad_description
        rowParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
        row.layoutParams = rowParams

        (iconCard.parent as? ViewGroup)?.removeView(iconCard)
        (titleText.parent as? ViewGroup)?.removeView(title)
        // Icon and title are detached from their parents first, because a view can have only one
        // parent.
        row.addView(iconCard)
        val titleParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        titleParams.marginStart = DensityUtil.dp(10)
        row.addView(title, titleParams)
        panel.addView(row)

        val descParams = description.layoutParams as? ConstraintLayout.LayoutParams
        if (descParams != null) {
            descParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            descParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            // topToTop is cleared so topToBottom takes effect; the description then runs from the
            // row to the parent bottom.
            descParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            descParams.topToBottom = row.id
            descParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            descParams.width = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
            descParams.marginStart = DensityUtil.dp(16)
            descParams.marginEnd = DensityUtil.dp(16)
            descParams.topMargin = DensityUtil.dp(4)
        }
        val descText = description as TextView
        descText.gravity = Gravity.CENTER
        descText.maxLines = 2
        // Reassigning the params applies the constraint changes.
        descText.layoutParams = descParams
    }

    /** 深度优先查找第一个满足 [predicate] 的 View（含 [root] 自身）。 */
    private fun findFirstView(root: View, predicate: (View) -> Boolean): View? {
        // Pre-order depth-first search, so a matching ancestor is returned before its children.
        if (predicate(root)) return root
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                findFirstView(root.getChildAt(i), predicate)?.let { return it }
            }
        }
        return null
    }

    /** 把包含 contentCard 的 WRAP_CONTENT 宿主改为 MATCH_PARENT（只改第一个命中的）。 */
    private fun fixWrapHeights(view: View) {
        // A match returns from the current call only, which ends the scan of that child's
        // siblings. A non-matching child is searched recursively.
        if (view !is ViewGroup) return
        for (i in 0 until view.childCount) {
            val child = view.getChildAt(i)
            val lp = child.layoutParams
            if (lp != null && lp.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                // contentCard counts anywhere in the child's subtree, including the child itself.
                if (findFirstView(child) { it.id == R.id.contentCard } != null) {
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT
                    child.layoutParams = lp
                    AppLogger.log(TAG,
                        "-> fixWrapHost: ${child.javaClass.simpleName} height -> MATCH_PARENT")
                    return
                }
            }
            fixWrapHeights(child)
        }
    }

    /**
     * mediaWrap 布局变化时按宽高比定高；定高成功后在信息面板上判断是否需要重排。
     */
    private class MediaLayoutChangeListener(
        private val ratio: Float,
        private val mediaWrap: View,
        private val infoPanel: ConstraintLayout,
        private val maxHeight: () -> Int,
        private val dialog: VideoDetailDialogAdFragment
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                     oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // RETRY keeps the listener for the next layout. SET_HEIGHT removes it and checks the
            // panel. SAME, including missing layout params, removes it without a panel check.
            when (adaptMediaHeight(mediaWrap, maxHeight, ratio)) {
                RESULT_RETRY -> return
                RESULT_SET_HEIGHT -> {
                    mediaWrap.removeOnLayoutChangeListener(this)
                    // Posted so the panel check sees heights after the new media height is laid
                    // out.
                    infoPanel.post { decidePanel(mediaWrap, infoPanel, dialog) }
                }
                else -> mediaWrap.removeOnLayoutChangeListener(this)
            }
        }
    }

    companion object {
        // adaptMediaHeight 返回码：RETRY=暂不可算；SAME=高度已是目标值；SET_HEIGHT=刚写入新高度。
        private const val RESULT_RETRY = 0
        private const val RESULT_SAME = 1
        private const val RESULT_SET_HEIGHT = 2

        private const val TAG = "VideoDetailDialog"
        private const val NATIVE_SCENE_ID = "VideoDetailDialogNativeScene"

        /**
         * 按 ratio 算 target = min(width/ratio, width, maxH) 并写入 mediaWrap 高度。
         */
        private fun adaptMediaHeight(mediaWrap: View, maxHeight: () -> Int, ratio: Float): Int {
            val w = mediaWrap.width
            val h = mediaWrap.height
            if (w <= 0) return RESULT_RETRY
            val maxH = maxHeight()
            if (maxH <= 0) return RESULT_RETRY
            // For example, w=1080 and ratio 1.78 gives 607. Ratios below 1 are capped at the
            // width: ratio 0.5 gives 2160, then 1080. The result is then capped by maxH.
            val target = (w / ratio).toInt().coerceAtMost(w).coerceAtMost(maxH)
            if (target <= 0) return RESULT_RETRY
            if (target == h) return RESULT_SAME
            // Without layout params the height cannot be written, so this is reported like SAME
            // and the listener is dropped.
            val lp = mediaWrap.layoutParams ?: return RESULT_SAME
            lp.height = target
            mediaWrap.layoutParams = lp
            AppLogger.log(TAG, "-> mediaAdaptive set height=$target ratio=$ratio maxH=$maxH")
            return RESULT_SET_HEIGHT
        }

        /** 面板所需高度超过实际高度时重排面板。 */
        private fun decidePanel(
            v: View, infoPanel: ConstraintLayout, dialog: VideoDetailDialogAdFragment
        ) {
            val mediaH = v.height
            val panelH = infoPanel.height
            // Skips the check before either view has a height.
            if (mediaH <= 0 || panelH <= 0) return
            // Int.MAX_VALUE from missing children always exceeds panelH. arrangeAdPanel then
            // returns early on those same missing children.
            val needed = measureAdPanelHeight(infoPanel)
            AppLogger.log(TAG, "-> mediaAdaptive decidePanel mediaH=$mediaH panelH=$panelH need=$needed")
            if (needed > panelH) {
                dialog.arrangeAdPanel(infoPanel)
            }
        }

        /**
         * 信息面板所需高度 = padding + 图标高 + 8dp + 标题一行 + 4dp + 描述行数 × 行高 + padding；
         * 缺少子 View 时返回 Int.MAX_VALUE。
         */
        private fun measureAdPanelHeight(infoPanel: ConstraintLayout): Int {
            val ic = infoPanel.findViewById<View>(R.id.native_ad_icon_card) ?: return Int.MAX_VALUE
            val titleTv = infoPanel.findViewById<TextView>(R.id.native_ad_title) ?: return Int.MAX_VALUE
            val descTv = infoPanel.findViewById<TextView>(R.id.native_ad_description) ?: return Int.MAX_VALUE
            // lineCount is 0 before the text is laid out, so at least one description line is
            // counted.
            val maxLines = descTv.lineCount.coerceAtLeast(1)
            // ascent is negative, so descent minus ascent gives the positive line height in
            // pixels.
            val titleLineH = titleTv.paint.fontMetrics?.run { descent - ascent } ?: DensityUtil.dp(18).toFloat()
            val descLineH = descTv.paint.fontMetrics?.run { descent - ascent } ?: DensityUtil.dp(14).toFloat()
            // Summed as a float, then truncated to Int.
            return (
                infoPanel.paddingTop +
                ic.height +
                DensityUtil.dp(8) +
                titleLineH +
                DensityUtil.dp(4) +
                maxLines * descLineH +
                infoPanel.paddingBottom
            ).toInt()
        }
    }
}
