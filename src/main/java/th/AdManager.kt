/*
 * Registration seeds the online flag from the current connection state before the default-network
 * callback starts, so the callback reports only changes from then on; listeners hear one connect
 * per offline-to-online change and a disconnect for each lost network.
 */
package th

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import com.blankj.utilcode.util.Utils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's network-state monitor: answers whether the device is online and feeds the registered
 * [NetworkListener]s from a ConnectivityManager default-network callback (started on the first
 * registration with the application's connectivity service), on the main thread.
 */
object AdManager {
    private val listeners = CopyOnWriteArrayList<NetworkListener>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var registeredWith: ConnectivityManager? = null
    private var online = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // Ignored while already online, so repeated capability updates on the same network
            // raise no second connect; a network without internet capability never counts as a
            // connection.
            if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) || online) return
            online = true
            // Both overloads are called for each listener; the no-argument one does nothing unless
            // the listener overrides it.
            mainHandler.post { listeners.forEach { it.onConnected(); it.onConnected(network, capabilities) } }
        }

        override fun onLost(network: Network) {
            online = false
            mainHandler.post { listeners.forEach { it.onDisconnected() } }
        }
    }

    private fun connectivity(): ConnectivityManager =
        Utils.getApp().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Suppress("DEPRECATION")
    fun isConnected(): Boolean = connectivity().activeNetworkInfo?.isConnected == true

    @Synchronized
    fun register(listener: NetworkListener?) {
        listener ?: return
        val cm = connectivity()
        // The callback is registered only when the manager differs from the one it was last
        // registered with, so a second register with the same manager does not add it twice.
        if (registeredWith !== cm) {
            registeredWith = cm
            online = isConnected()
            cm.registerDefaultNetworkCallback(callback)
        }
        // addIfAbsent keeps a listener registered twice from being notified twice.
        listeners.addIfAbsent(listener)
    }

    fun unregister(listener: NetworkListener?) {
        listener?.let { listeners.remove(it) }
    }
}
