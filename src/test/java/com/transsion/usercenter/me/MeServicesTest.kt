/*
 * Checks the Me tab's services grid against the stub backend. Ten services plus one ad cell, whose
 * position comes from the UserCenterMoreServiceNativeScene index. The grid shows eight items
 * collapsed and eleven expanded. The tests also cover refreshing the ad on click, opening a
 * service through its route, and binding an ad whose slot sits past the collapsed cells.
 * clearConfig resets the scene config after each test, so an index set in one test does not reach
 * the next.
 */
package com.transsion.usercenter.me

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.view.native_ad.NativeWrapperAdView
import com.transsion.subroom.R
import com.transsion.subroom.activity.MainActivity
import com.transsion.usercenter.kids.ManageProfilesActivity
import com.transsion.usercenter.me.adapter.ServiceGridAdapter
import com.transsion.usercenter.me.adapter.ServiceGridItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MeServicesTest {

    /**
     * The same polling as elsewhere: 60 rounds of a 50 ms looper step and a 50 ms sleep, then an
     * AssertionError naming the step.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    @After
    fun clearConfig() = SceneConfigStore.update(null)

    @Test
    fun meTabShowsTheServicesGridWithItsAdCellExpandsAndOpensAService() {
        StubBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the Me tab creates the services grid; its adapter appears only once loading has
        // finished, hence the wait below.
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_bar).selectedItemId = R.id.main_tab_me

        waitFor("the services grid") { activity.findViewById<RecyclerView>(R.id.serviceGrid)?.adapter != null }
        val grid = activity.findViewById<RecyclerView>(R.id.serviceGrid)
        val adapter = grid.adapter as ServiceGridAdapter
        // Ten services and the ad (scene index 0: first cell); collapsed the grid holds eight.
        waitFor("the ad cell") {
            grid.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.ad_icon) != null
        }
        assertEquals(ServiceGridItem.AdItem, adapter.data[0])
        // Eight is the collapsed size, taken from the eleven items: the ad at 0 and the first
        // seven services.
        assertEquals(8, adapter.itemCount)
        val toggle = activity.findViewById<TextView>(R.id.serviceToggleBtn)
        assertEquals("Expand", toggle.text)

        toggle.performClick()
        // Expanded, the adapter reports all eleven items.
        assertEquals(11, adapter.itemCount)
        assertEquals("Collapse", toggle.text)
        toggle.performClick()
        assertEquals(8, adapter.itemCount)

        // A click on the ad loads a new one, bound in the same cell.
        waitFor("the collapsed grid laid out") { grid.findViewHolderForAdapterPosition(1) != null }
        val adView = grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<NativeWrapperAdView>(R.id.nativeAdView)
        // The old creative's view is kept so that the refresh can be detected by identity, even if
        // the new ad's content looks the same.
        val firstCreative = adView.findViewById<View>(R.id.ad_icon)
        adView.performClick()
        waitFor("the refreshed ad") { adView.findViewById<View>(R.id.ad_icon).let { it != null && it !== firstCreative } }

        // The first service is "Manage profiles": its route opens the profiles page.
        val cell = grid.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Manage profiles", cell.findViewById<TextView>(R.id.serviceTitle).text)
        cell.performClick()
        var started: android.content.Intent? = null
        // The started intent is captured inside the condition, because nextStartedActivity hands
        // each intent out only once.
        waitFor("the service page") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { started = it } != null }
        assertNotNull(started)
        assertTrue(started!!.component?.className == ManageProfilesActivity::class.java.name)
    }

    @Test
    fun anAdSlotBeyondTheCollapsedCellsIsBoundWhenTheGridExpands() {
        // Index 9 places the ad slot past the eight collapsed cells. It is set before the backend
        // and the activity start, so the grid is built with it.
        SceneConfigStore.update("""{"UserCenterMoreServiceNativeScene":{"index":9}}""")
        StubBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.main_bottom_bar).selectedItemId = R.id.main_tab_me
        waitFor("the services grid") { activity.findViewById<RecyclerView>(R.id.serviceGrid)?.adapter != null }
        // The ad loads while its slot lies past the eight collapsed cells.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val grid = activity.findViewById<RecyclerView>(R.id.serviceGrid)

        activity.findViewById<TextView>(R.id.serviceToggleBtn).performClick()
        // The slot is already in the data at index 9, before it is shown.
        assertEquals(ServiceGridItem.AdItem, (grid.adapter as ServiceGridAdapter).data[9])
        // The ad is bound into the cell only once expanding brings position 9 into the grid.
        waitFor("the ad bound in its cell") {
            grid.findViewHolderForAdapterPosition(9)?.itemView?.findViewById<View>(R.id.ad_icon) != null
        }
    }
}
