package com.transsion.livesports.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.transsion.livesports.base.utils.LiveSportsDeviceKeyMonitor
import androidx.viewbinding.ViewBinding
import qj.LogViewConfig
import qj.PageLogReporter
import th.AdManager
import th.NetworkListener

/**
 * ViewBinding-based Fragment base.
 *
 * Lifecycle behaviour this class provides to every concrete Fragment under it:
 *  1. The first [onResume] after each [onCreate] runs [lazyLoadData] once.
 *  2. [getLogViewConfig] / [pauseLogReport] / [resumeLogReport] are the page-exposure
 *     log hooks; subclasses override [newLogViewConfig] to participate.
 *  3. Optional physical-button monitor (HOME / RECENTS), enabled through
 *     [shouldMonitorDeviceKey].
 */
abstract class BaseFragment<T : ViewBinding> : Fragment(),
    PageLogReporter, LiveSportsDeviceKeyMonitor.KeyListener {

    /**
     * newLogViewConfig is called at most once per instance, on the first getLogViewConfig, and
     * later returns reuse that result.
     */
    private val logViewConfigLazy by lazy { newLogViewConfig() }
    protected var viewBinding: T? = null
        private set
    protected val mViewBinding: T? get() = viewBinding
    protected var netListener: NetworkListener? = null

    private var deviceKeyMonitor: LiveSportsDeviceKeyMonitor? = null

    /**
     * Reset on every onCreate and consumed by the next onResume, so
     * [lazyLoadData] runs once per onCreate.
     */
    private var needsLazyLoad: Boolean = true

    abstract fun getViewBinding(inflater: LayoutInflater): T?

    abstract fun initView(view: View, savedInstanceState: Bundle?)

    abstract fun lazyLoadData()

    /**
     * LOG system hook. Default returns null.
     */
    open fun newLogViewConfig(): LogViewConfig? {
        return null
    }

    open fun initData(view: View, savedInstanceState: Bundle?) {}

    open fun initListener() {}

    /**
     * Per-Fragment opt-in to wire the [LiveSportsDeviceKeyMonitor]. Defaults to
     * false.
     */
    open fun shouldMonitorDeviceKey(): Boolean = false

    open fun pauseLogReport() {
        super.onPauseLog()
    }

    open fun resumeLogReport() {
        super.onResumeLog()
    }

    override fun getLogViewConfig(): LogViewConfig? {
        return logViewConfigLazy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needsLazyLoad = true
        if (shouldMonitorDeviceKey()) {
            // With no context yet, no monitor is created and the release in onDestroy does
            // nothing.
            context?.let { deviceKeyMonitor = LiveSportsDeviceKeyMonitor(it, this) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A null binding means no view, and then onViewCreated is not called, so no init hooks or
        // net listener run.
        viewBinding = getViewBinding(inflater)
        return viewBinding?.root
    }

    override fun onPause() {
        super.onPause()
        pauseLogReport()
    }

    override fun onResume() {
        super.onResume()
        resumeLogReport()
        lazyLoadDataIfNeeded()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view, savedInstanceState)
        initData(view, savedInstanceState)
        initListener()
        // Registers whatever listener is set at this point, so netListener must be set before the
        // view is created.
        attachNetListener()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // viewBinding is null from here until the next onCreateView.
        viewBinding = null
        detachNetListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        deviceKeyMonitor?.release()
    }

    /**
     * Default no-ops for [LiveSportsDeviceKeyMonitor.KeyListener]. Concrete
     * Fragments that want to react override these.
     */
    override fun onHomeClick() {}
    override fun onRecentClick() {}

    private fun attachNetListener() {
        AdManager.register(netListener)
    }

    private fun detachNetListener() {
        // Unregisters the current value, so the listener should stay unchanged between view
        // creation and onDestroyView.
        AdManager.unregister(netListener)
    }

    private fun lazyLoadDataIfNeeded() {
        if (needsLazyLoad) {
            // The flag is cleared before the call, so a throwing lazyLoadData is not retried on a
            // later resume.
            needsLazyLoad = false
            lazyLoadData()
        }
    }
}
