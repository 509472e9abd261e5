/*
 * Tests the Home trending list against the stub backend. The first row binds its title and a line
 * with year, country and genre, and the item at position 3 is an ECOMMERCE zone bound with its
 * title and two products. Scrolling to the end keeps loading pages until the load-more module
 * reports End. Each idleUntil names what it waits for, and rows are scrolled into place before
 * their view holders are read.
 */
package com.transsion.home.fragment.home

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.transsion.home.R
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.ui.idleUntil
import com.transsion.subroom.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class HomeTrendingTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun launcherHomeTabShowsTheTrendingSubjectsPageByPage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = activity.findViewById<RecyclerView>(R.id.trendingList)
        // The cast fails if the list's adapter is not HomeFragment.TrendingAdapter.
        val adapter = list.adapter as HomeFragment.TrendingAdapter
        idleUntil("the first trending page") { adapter.data.isNotEmpty() }
        assertEquals("Home pick 1", (adapter.data.first() as OperateItem).feedsSubject?.title)
        // Data can be present before layout, so the test also waits for row 0 to have a view
        // holder.
        idleUntil("the first row bound") { list.findViewHolderForAdapterPosition(0) != null }
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Home pick 1", first.findViewById<TextView>(R.id.tv_subject).text.toString())
        // The year of the release date, the country and the genre.
        assertEquals("2011 • India • Comedy", first.findViewById<TextView>(R.id.tv_subject_year).text.toString())

        // The shopping row binds the zone the backend gives: its name and its products.
        assertEquals("ECOMMERCE", (adapter.data[3] as OperateItem).type)
        // Scrolls on every check, so row 3 gets a view holder, and waits until the zone title is
        // bound on it.
        idleUntil("the shopping zone") {
            list.scrollToPosition(3)
            list.findViewHolderForAdapterPosition(3)?.itemView
                ?.findViewById<TextView>(R.id.ecommerce_title)?.text?.toString() == "Shop the look"
        }
        // The zone's products sit in a nested list: two products here.
        val skus = list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<RecyclerView>(R.id.ecommerce_recycle)
        assertEquals(2, skus.adapter!!.itemCount)

        // Scrolling to the end loads the next page, until the backend has no more.
        idleUntil("every page") {
            // Each check scrolls to the current last item, which leads to the next page. The wait
            // ends once at least 14 items are loaded.
            list.scrollToPosition(adapter.itemCount - 1)
            adapter.data.size >= 14
        }
        // Only the 13 subject titles are counted, in order; mapNotNull skips any item whose
        // subject or title is null.
        assertEquals((1..13).map { "Home pick $it" }, adapter.data.mapNotNull { (it as OperateItem).feedsSubject?.title })
        // End means the load-more module has no further page to request.
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)
    }
}
