/*
 * Base activity that inflates its ViewBinding, sets it as content, then calls initView. When
 * isMonitorNetworkState returns true, the activity registers itself with AdManager as a
 * NetworkListener in onCreate and unregisters in onDestroy. The network callbacks do nothing by
 * default.
 */
package com.transsion.livesports.base

import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.viewbinding.ViewBinding
import th.AdManager
import th.NetworkListener

abstract class BaseActivity<T : ViewBinding> : LocaleAwareActivity(), NetworkListener {

    abstract fun getViewBinding(): T

    protected abstract fun initView()

    open fun isMonitorNetworkState() = true

    lateinit var mViewBinding: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isMonitorNetworkState()) {
            AdManager.register(this)
        }
        // mViewBinding is assigned here, so reading it before onCreate throws.
        mViewBinding = getViewBinding()
        setContentView(mViewBinding.root)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isMonitorNetworkState is read again here, so it must return the same value as in
        // onCreate for registration and unregistration to pair.
        if (isMonitorNetworkState()) {
            AdManager.unregister(this)
        }
    }

    override fun onConnected() {
        super.onConnected()
    }

    override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {
    }

    override fun onDisconnected() {
    }
}
