/*
 * A ConstraintLayout that inflates the intercept-ad layout into itself and hands player and page
 * lifecycle events to a PlaybackInterceptionAdHelper built on the same binding. setPlayBean gives
 * the helper its data and parent binding and wires the two click targets. initAdHelper then
 * decides whether the view shows at all. The view itself only toggles its own visibility and the
 * loading container: a helper load shows both, and readiness, start or completion hides the
 * container before the caller is notified.
 */
package com.transsion.player.longvideo.intercept

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import cj.MatchesRepository
import com.transsion.player.longvideo.ui.LongVodUiType
import logging.AppLogger
import views.ViewExtensions
import vp.PlaybackInterceptBean
import wp.PlaybackInterceptAdBinding as InterceptAdBinding
import wp.LongVodBinding as ParentBinding

/**
 * 播放拦截广告视图，负责承载和控制拦截广告。
 *
 * 包括广告的展示（开头、中插、结束）、UI状态同步以及播放状态同步。
 */
class PlaybackInterceptAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /** 广告视图绑定对象，用于访问视图组件 */
    val binding: InterceptAdBinding =
        InterceptAdBinding.inflate(LayoutInflater.from(context), this, true)

    /** 拦截广告处理的核心工具类 */
    private val helper = PlaybackInterceptionAdHelper(binding)

    /**
     * Prefix for the debug lines logged under the "premium_p" tag.
     */
    private val classTag:String = PlaybackInterceptAdView::class.java.simpleName

    init {
        // Whenever the helper reports a load, the whole view and its loading spinner become
        // visible; they stay up until a readiness, start or completion callback hides the
        // container.
        helper.onLoaded {
            visibility = VISIBLE
            binding.flLoadingContainer.visibility = VISIBLE
        }
    }

    /**
     * 检查并展示中插广告。
     *
     * @param progress 当前播放进度
     * @param callback 检查完成后的回调
     */
    fun checkShowInterpolateAd(progress: Long, callback: () -> Unit) {
        helper.checkInterpolateAd(progress, callback)
    }

    /** 销毁广告资源 */
    fun destroy() {
        helper.release()
    }

    /**
     * 处理暂停状态变化，同步广告播放状态。
     *
     * @param isHandPaused 是否为手动暂停状态
     */
    fun handlePause(isHandPaused: Boolean) {
        helper.handlePause(isHandPaused)
    }

    /**
     * 初始化广告逻辑，并根据结果显示或隐藏视图。
     *
     * @param genre 内容类型
     * @param callback 广告是否就绪的回调
     */
    fun initAdHelper(genre: String?, callback: (Boolean) -> Unit) {

        // The caller is told the result before visibility changes. Not ready means GONE, so the
        // view takes no layout space. The loading container is hidden in both branches.
        helper.showAdByScene(genre) { isReady ->
            if (isReady) {
                callback(true)
                visibility = VISIBLE
            } else {
                callback(false)

                visibility = GONE
            }
            ViewExtensions.hide(binding.flLoadingContainer)
        }
    }

    /** 通知广告当前播放结束，触发对应逻辑 */
    fun onCompletion(callback: InterceptCallback? = null) {
        AppLogger.logD("premium_p", "$classTag --> showEndAd() --> set visible before helper load")
        // The container is hidden first, so the callback runs with the spinner already gone.
        helper.onCompletion {
            ViewExtensions.hide(binding.flLoadingContainer)
            AppLogger.logD("premium_p", "$classTag --> showEndAd() --> helper complete, hide container")
            callback?.onComplete()
        }
    }

    /** 重置广告播放器状态 */
    fun onPlayerReset() {
        // Unlike reset(), this asks the helper to release ad resources rather than only clearing
        // the callback.
        helper.releaseAdResources()
    }

    /**
     * 当播放 UI 类型发生变化时调用，用于调整广告显示状态
     * @param uiType 当前播放界面类型
     * @param viewBinding 主控件绑定对象，可能为空
     */
    fun onUiTypeChanged(uiType: LongVodUiType, viewBinding: ParentBinding?) {
        helper.updateForUiType(uiType, viewBinding)
    }

    /** 通知广告正片播放开始 */
    fun onVideoStart() {
        helper.resumeAd()
    }

    /** 页面暂停时调用 */
    fun onViewPause() {
        helper.stopAdPlayback()
    }

    /** 页面恢复时调用 */
    fun onViewResume() {
        helper.restoreAd()
    }

    /** 重置广告视图的状态 */
    fun reset() {
        helper.clearAdCallback()
    }

    /**
     * 设置广告数据并建立交互逻辑，包括两个点击回调。
     *
     * @param bean 广告的数据模型
     * @param callback 广告点击时的回调
     * @param parentBinding 父视图控制对象
     * @param manager 点击入口时通知的管理对象
     */
    fun setPlayBean(
        bean: PlaybackInterceptBean,
        callback: InterceptCallback? = null,
        parentBinding: ParentBinding,
        manager: SeasonTabState? = null
    ) {
        // Each call replaces both click listeners, so only the latest callback and manager are
        // used.
        helper.setLongVodPlayerBean(bean, parentBinding, manager)

        binding.actionButton.setOnClickListener {
            // With no manager the button click does nothing; otherwise the entry click is reported
            // with this view's name as its source and the repository's current value.
            manager?.onEntryClick(
                true,
                "PlaybackInterceptAdView",
                MatchesRepository.current()
            )
        }


        binding.adClickView.setOnClickListener {
            // With no callback the click is ignored.
            callback?.onClick()
        }
    }

    /**
     *  播放拦截框的展示打开或关闭
     *
     */
    fun setPlaybackInterceptShowing(isShowing: Boolean) {
        helper.setShowAdFlag(isShowing)
    }

    /** 展示开头广告 */
    fun showStartAd(callback: InterceptCallback? = null) {

        // Mirrors onCompletion: the spinner is hidden first, then the optional callback completes.
        helper.showStart {
            ViewExtensions.hide(binding.flLoadingContainer)
            AppLogger.logD("premium_p", "$classTag --> showStartAd() --> helper complete, hide container")
            callback?.onComplete()
        }
    }
}
