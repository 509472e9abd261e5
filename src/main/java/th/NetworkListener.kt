package th

import android.net.Network
import android.net.NetworkCapabilities

/** Network-state callbacks delivered by [AdManager] on the main thread. */
interface NetworkListener {
    fun onConnected() {}

    fun onConnected(network: Network, networkCapabilities: NetworkCapabilities)

    fun onDisconnected()
}
