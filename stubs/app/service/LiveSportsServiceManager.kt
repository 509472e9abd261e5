// Stand-in for the host's service registry of the sports module: the app-state monitor and the
// picture-in-picture service.
package service

import api.AppStateListener
import java.util.concurrent.CopyOnWriteArrayList
import pip.PipManager

object LiveSportsServiceManager {
    class AppStateMonitor {
        val listeners = CopyOnWriteArrayList<AppStateListener>()
        fun addListener(listener: AppStateListener) = listeners.addIfAbsent(listener)
        fun removeListener(listener: AppStateListener) = listeners.remove(listener)
    }

    class Service {
        private val monitor = AppStateMonitor()
        private val pip = PipManager()
        fun getAppStateMonitor(): AppStateMonitor? = monitor
        fun getPipApi(): Any? = pip
    }

    private val service = Service()

    fun getService(): Service? = service
}
