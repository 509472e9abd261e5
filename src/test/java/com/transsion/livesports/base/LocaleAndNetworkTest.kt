/*
 * Robolectric tests of two app-wide behaviours: an activity recreating itself when the app locale
 * changed while it was stopped, and `AdManager` passing ConnectivityManager callbacks on to
 * registered `NetworkListener`s. The locale test drives one `ActivityController` through
 * stop/start cycles and compares activity instances. The network test takes the single callback
 * registered with the shadow ConnectivityManager and invokes it by hand. Listener events reach the
 * test only after the main looper is idled.
 */
package com.transsion.livesports.base

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import com.transsion.livesports.ui.standings.StandingsContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities
import th.AdManager
import th.NetworkListener

@RunWith(RobolectricTestRunner::class)
class LocaleAndNetworkTest {
    /**
     * `setApplicationLocales` is process-wide state, so it is reset after every test to keep the
     * French locale from leaking into other tests.
     */
    @After
    fun resetLocale() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    /** C7: an activity recreates itself when the app locale changed while it was stopped. */
    @Test
    fun changedLocaleRecreatesOnStart() {
        val controller = Robolectric.buildActivity(StandingsContainerActivity::class.java).setup()
        val first = controller.get()
        // A stop/start cycle with no locale change in between must keep the same instance.
        controller.pause().stop()
        controller.start()
        assertSame("unchanged locale keeps the activity", first, controller.get())

        controller.stop()
        // The locale is changed only while the activity is stopped, which is the case the next
        // `start()` must detect.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("fr"))
        controller.start()
        // Pending main-looper work is run before the check, so a recreation that was posted there
        // has taken place.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(first, controller.get())
        assertEquals("fr", controller.get().resources.configuration.locales[0].language)
    }

    /** C7: registered listeners hear the system's network callbacks on the main thread. */
    @Test
    fun listenersFollowTheNetworkCallback() {
        val events = mutableListOf<String>()
        // Records the events in arrival order, so the assertion below checks both their count and
        // their order.
        val listener = object : NetworkListener {
            override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {
                events += "connected"
            }

            override fun onDisconnected() {
                events += "disconnected"
            }
        }
        AdManager.register(listener)
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // `single()` throws unless exactly one network callback was registered after
        // `AdManager.register`.
        val callback = shadowOf(cm).networkCallbacks.single()
        val network = ShadowNetwork.newInstance(1)
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        // Loss is reported first, then two identical INTERNET capability changes for the same
        // network. Only one "connected" is expected, so the repeat must not be reported again.
        callback.onLost(network)
        callback.onCapabilitiesChanged(network, internet)
        callback.onCapabilitiesChanged(network, internet)
        // The listeners are called only once the main looper runs, so the events are checked after
        // this idle.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("disconnected", "connected"), events)

        AdManager.unregister(listener)
        // Once the listener is unregistered, a loss must add nothing, and the count stays at 2.
        callback.onLost(network)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, events.size)
    }
}
