package com.transsion.player.longvideo.ecommerce

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.scene.SceneLimits
import com.transsion.livesports.ui.idleUntil
import com.transsion.player.longvideo.R
import com.transsion.player.longvideo.ad.PlayPageHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ECommerceShopTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val host = PlayPageHost().also {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }
    private val launcher = ECommerceShopLauncher()

    private fun dialog() = host.childFragmentManager.findFragmentById(PlayPageHost.CONTAINER) as ECommerceShopDialog?

    private fun count(id: Int) = dialog()!!.requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Before
    fun setUp() {
        StubBackend.start()
        SceneConfigStore.update("""{"VideoDetailEcommerceScene":{"delayShow":2}}""")
    }

    @After
    fun tearDown() {
        SceneConfigStore.update(null)
        SceneLimits.dailyLimits.clear()
        SceneLimits.intervalSeconds.clear()
    }

    @Test
    fun theSheetShowsAfterTheDelayWithItsBlocksAndPagesTheRecommendations() {
        launcher.schedule(host, PlayPageHost.CONTAINER, "s100", "long_video", null)
        idleFor(1)
        assertNull(dialog())
        idleUntil("the shop sheet") { dialog()?.view != null }
        assertEquals(3, count(R.id.flash_recycler))
        assertEquals(2, count(R.id.top_recycler))
        assertEquals(4, count(R.id.recommend_recycler))
        // Each scroll to the end loads the next recommend page, until the last.
        val scroll = dialog()!!.requireView().findViewById<NestedScrollView>(R.id.nsv_content)
        idleUntil("every recommend page") {
            scroll.scrollTo(0, scroll.getChildAt(0).height)
            count(R.id.recommend_recycler) == 10
        }
    }

    @Test
    fun theDailyCapAndTheIntervalStopAnotherShow() {
        SceneLimits.dailyLimits["VideoDetailEcommerceScene"] = 2
        SceneLimits.intervalSeconds["VideoDetailEcommerceScene"] = 60
        launcher.schedule(host, PlayPageHost.CONTAINER, "s100", "long_video", null)
        idleUntil("the shop sheet") { dialog()?.view != null }
        dialog()!!.dismissDialog()
        idleFor(1)

        launcher.schedule(host, PlayPageHost.CONTAINER, "s100", "long_video", null)
        idleFor(5)
        assertNull("within the interval", dialog())

        SceneLimits.intervalSeconds.clear()
        SceneLimits.dailyLimits["VideoDetailEcommerceScene"] = 1
        launcher.schedule(host, PlayPageHost.CONTAINER, "s100", "long_video", null)
        idleFor(5)
        assertNull("over the daily cap", dialog())
    }

    @Test
    fun aSubjectWithoutProductsShowsNothing() {
        launcher.schedule(host, PlayPageHost.CONTAINER, "s200", "long_video", null)
        idleFor(3)
        Thread.sleep(1000)
        idleFor(1)
        assertNull(dialog())
    }
}
