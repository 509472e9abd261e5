package com.transsion.baseui.activity

import android.os.Bundle
import androidx.core.view.WindowCompat
import androidx.viewbinding.ViewBinding

/** A page built from its view binding; the status bar icons follow [isStatusDark]. */
abstract class BaseActivity<VB : ViewBinding> : BaseCommonActivity() {

    lateinit var mViewBinding: VB

    abstract fun getViewBinding(): VB

    /** True for dark status bar icons (a light page). */
    open fun isStatusDark(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = getViewBinding()
        setContentView(mViewBinding.root)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = isStatusDark()
    }
}
