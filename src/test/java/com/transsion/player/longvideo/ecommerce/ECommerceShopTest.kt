/*
 * Tests the e-commerce shop sheet on the long-video page: it shows after the configured delay with
 * its flash, top and recommend blocks, and it pages more recommendations as it is scrolled. Daily
 * cap and interval limits, and a subject without products, keep it from showing. setUp gives the
 * scene a 2 s delay, and tearDown clears the shared config and limit maps so that tests do not
 * affect each other.
 */
package com.transsion.player.longvideo.ecommerce

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.ad.scene.SceneConfigStore
import com.transsion.ad.scene.SceneLimits
import com.transsion.livesports.ui.idleUntil
import com.transsion.player.longvideo.LongVodActivity
import com.transsion.player.longvideo.PlayPages
import com.transsion.player.longvideo.PlayPages.dialog
import com.transsion.player.longvideo.PlayPages.idleFor
import com.transsion.player.longvideo.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class ECommerceShopTest {
    /**
     * Null while the page's bottom dialog is absent or is not the shop sheet.
     */
    private fun LongVodActivity.sheet() = dialog as ECommerceShopDialog?

    private fun LongVodActivity.count(id: Int) = sheet()!!.requireView().findViewById<RecyclerView>(id).adapter?.itemCount ?: 0

    /**
     * Every test starts with the shop scene configured to show after 2 s.
     */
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
        val page = PlayPages.open("s100").get()
        // At 1 s of the 2 s delay the sheet must not exist yet.
        idleFor(1)
        assertNull(page.sheet())
        idleUntil("the shop sheet") { page.sheet()?.view != null }
        // Item counts of the three blocks after the first load; count returns 0 for a list without
        // an adapter.
        assertEquals(3, page.count(R.id.flash_recycler))
        assertEquals(2, page.count(R.id.top_recycler))
        assertEquals(4, page.count(R.id.recommend_recycler))
        // Each scroll to the end loads the next recommend page, until the last.
        val scroll = page.sheet()!!.requireView().findViewById<NestedScrollView>(R.id.nsv_content)
        // Each poll scrolls the content to its bottom, which loads the next recommend page, until
        // all 10 items are loaded.
        idleUntil("every recommend page") {
            scroll.scrollTo(0, scroll.getChildAt(0).height)
            page.count(R.id.recommend_recycler) == 10
        }
    }

    @Test
    fun theDailyCapAndTheIntervalStopAnotherShow() {
        // Allows two shows a day with at least 60 s between them.
        SceneLimits.dailyLimits["VideoDetailEcommerceScene"] = 2
        SceneLimits.intervalSeconds["VideoDetailEcommerceScene"] = 60
        val first = PlayPages.open("s100").get()
        idleUntil("the shop sheet") { first.sheet()?.view != null }
        // Dismissing the first sheet leaves one show counted against both limits.
        first.sheet()!!.dismissDialog()
        idleFor(1)

        // The second open comes within 60 s, so the interval blocks it even though the daily cap
        // allows a second show.
        val second = PlayPages.open("s100").get()
        idleFor(5)
        assertNull("within the interval", second.sheet())

        // Without the interval, a cap of 1 is already used up by the first show, so the third open
        // is blocked too.
        SceneLimits.intervalSeconds.clear()
        SceneLimits.dailyLimits["VideoDetailEcommerceScene"] = 1
        val third = PlayPages.open("s100").get()
        idleFor(5)
        assertNull("over the daily cap", third.sheet())
    }

    @Test
    fun aSubjectWithoutProductsShowsNothing() {
        // s200 has no products. 3 s of looper time passes the 2 s delay, and the 1 s wall sleep
        // and a further idle let background loading finish before the sheet's absence is checked.
        val page = PlayPages.open("s200").get()
        idleFor(3)
        Thread.sleep(1000)
        idleFor(1)
        assertNull(page.sheet())
    }
}
