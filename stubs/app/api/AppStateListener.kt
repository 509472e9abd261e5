// Stand-in for the host's app foreground/background listener type (outside service).
package api

interface AppStateListener {
    fun onAppForeground()
    fun onAppBackground()
}
