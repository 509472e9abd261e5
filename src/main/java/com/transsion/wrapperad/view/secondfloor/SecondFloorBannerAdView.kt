/*
 * Shows a native banner ad for one fixed scene inside a frame layout, with a close button whose
 * visibility flag comes from the scene configuration. loadAd creates a fresh BiddingNativeManager
 * wired to a shared listener and starts its load in the activity's lifecycle scope. The listener
 * stores the returned material and reports success or failure through loadCallback. showAd then
 * binds the manager, a lazily created renderer and the stored material to the native view. The
 * flags isLoading and isAdShown block repeated loads and binds; clearAdData resets them so a new
 * load can run, and destroy also drops the callback and renderer.
 */
package com.transsion.wrapperad.view.secondfloor

import adlistener.BiddingListenerAdapter
import adrender.AdRendererFactory
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.hisavana.common.bean.TAdErrorCode
import com.transsion.ad.bidding.base.AdRenderer
import com.transsion.ad.bidding.base.BiddingIntermediateMaterialBean
import com.transsion.ad.bidding.nativead.BiddingNativeManager
import com.transsion.ad.scene.SceneConfigStore
import databinding.SecondFloorBannerAdViewBinding
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * 后置 Banner 广告视图（配置驱动）。
 *
 * - 使用 [BiddingNativeManager] 拉取广告
 * - 场景名为 TrendingTwoLevelNativeBannerScene
 * - 支持配置驱动的关闭按钮（showClose）
 *
 * 生命周期流程：
 *   [loadAd] → BiddingNativeManager.loadAd → onBiddingLoad → biddingMaterial
 *   [showAd] → binding.nativeBiddingView.bindNativeView
 *   [clearAdData] → releaseBiddingManager + 重置状态
 *   [destroy] → clearAdData + 清理 loadCallback
 */
class SecondFloorBannerAdView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding: SecondFloorBannerAdViewBinding =
        SecondFloorBannerAdViewBinding.inflate(LayoutInflater.from(context), this, true)

    /** 广告场景名。 */
    private val sceneName = "TrendingTwoLevelNativeBannerScene"

    private var biddingManager: BiddingNativeManager? = null
    private var biddingMaterial: BiddingIntermediateMaterialBean? = null
    private var adRenderer: AdRenderer? = null

    /** 关闭按钮容器，宿主可通过此引用设置顶部 margin（如安全区偏移）。 */
    val closeButtonContainer: FrameLayout = binding.closeButtonContainer

    /** 是否显示中央关闭按钮（由场景配置 showClose 决定）。 */
    val showClose: Boolean by lazy {
        // Read once on first access; a missing scene config or missing key gives false, and later
        // config changes are not seen.
        SceneConfigStore.getSceneConfig(sceneName)?.get("showClose")?.asBoolean ?: false
    }

    /**
     * 关闭按钮点击回调（由 [setOnCloseClickListener] 设置）。
     */
    var onCloseClickListener: (() -> Unit)? = null
        /**
         * Callers can read it, but only setOnCloseClickListener can change it.
         */
        private set

    init {
        // The field is read at click time, so a callback set later, or cleared to null, takes
        // effect without registering the click listener again.
        closeButtonContainer.setOnClickListener {
            onCloseClickListener?.invoke()
        }
    }

    /**
     * 设置关闭按钮点击回调。
     */
    fun setOnCloseClickListener(callback: (() -> Unit)?) {
        onCloseClickListener = callback
    }

    private var loadCallback: ((Boolean) -> Unit)? = null
    private var isLoading = false
    private var isAdShown = false

    /**
     * Both callbacks clear isLoading before notifying, so the callback can call loadAd again at
     * once; on error the material is nulled so hasAd returns false.
     */
    private val biddingListener = object : BiddingListenerAdapter() {
        override fun onBiddingError(code: TAdErrorCode?) {
            super.onBiddingError(code)
            biddingMaterial = null
            isLoading = false
            AppLogger.info("SecondFloorBannerAdView", "onBiddingError: $code")
            loadCallback?.invoke(false)
        }

        override fun onBiddingLoad(bean: BiddingIntermediateMaterialBean?) {
            super.onBiddingLoad(bean)
            biddingMaterial = bean
            isLoading = false
            AppLogger.info("SecondFloorBannerAdView", "onBiddingLoad success")
            loadCallback?.invoke(true)
        }
    }

    // ---- 公共状态验证 API ----

    /**
     * 是否持有有效广告（biddingMaterial != null）。
     */
    fun hasAd(): Boolean = biddingMaterial != null

    /**
     * 设置广告加载完成回调。
     */
    fun setLoadCallback(callback: ((Boolean) -> Unit)?) {
        loadCallback = callback
    }

    /**
     * 发起广告拉取（需要 context 为 AppCompatActivity）。
     */
    fun loadAd() {
        // A call is skipped while a request is pending or material is already held, so clearAdData
        // must run first to force a reload.
        if (isLoading || hasAd()) {
                AppLogger.info("SecondFloorBannerAdView", "loadAd skip: isAdLoading=$isLoading hasAd=${hasAd()}")
            return
        }
        isLoading = true
        isAdShown = false
        // Any previous manager is destroyed so that only the newest manager is kept in
        // biddingManager.
        releaseBiddingManager()
        val manager = BiddingNativeManager().apply {
            setSceneId(sceneName)
            setListener(biddingListener)
        }
        biddingManager = manager

        (context as? AppCompatActivity)?.lifecycleScope?.launch {
            // The field is read inside the coroutine, so if clearAdData runs before the coroutine
            // starts, it finds null and no load is made.
            biddingManager?.loadAd()
        } ?: run {
            // Reached when the safe cast of context to AppCompatActivity gives null; the failure
            // is reported synchronously through loadCallback.
            AppLogger.warn("SecondFloorBannerAdView", "loadAd skipped: context is not AppCompatActivity, context=$context")
            isLoading = false
            loadCallback?.invoke(false)
        }
    }

    /**
     * 释放广告对象但保留容器。
     */
    fun clearAdData() {
        // The renderer is kept so showAd can reuse it after a reload; only destroy drops it.
        releaseBiddingManager()
        biddingMaterial = null
        isAdShown = false
        isLoading = false
    }

    /**
     * 彻底销毁广告资源和回调引用。
     */
    fun destroy() {
        clearAdData()
        loadCallback = null
        adRenderer = null
    }

    /**
     * 设置关闭按钮容器的顶部 margin（仅当其 layoutParams 为 MarginLayoutParams 时生效）。
     */
    fun setCloseButtonTopMargin(topPx: Int) {
        // Returns silently when the params are absent or not margin-based; assigning the params
        // back makes the change take effect.
        val params = closeButtonContainer.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = topPx
        closeButtonContainer.layoutParams = params
    }

    // ---- 展示 ----

    /**
     * 将已加载的广告渲染到 [binding.nativeBiddingView]。
     *
     * 使用 bindNativeView 绑定广告素材。
     */
    fun showAd() {
        // isAdShown is set before binding and is only reset by loadAd or clearAdData, so later
        // calls do nothing until the next load.
        if (isAdShown) {
            return
        }
        isAdShown = true

        if (adRenderer == null) {
            adRenderer = AdRendererFactory.create(context, sceneName)
        }

        binding.nativeBiddingView.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.nativeBiddingView.bindNativeView(
            biddingManager,
            adRenderer,
            biddingMaterial
        )
    }

    private fun releaseBiddingManager() {
        biddingManager?.destroy()
        biddingManager = null
    }
}
