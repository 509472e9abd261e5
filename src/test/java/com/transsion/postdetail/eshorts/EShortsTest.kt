package com.transsion.postdetail.eshorts

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.transsion.livesports.R
import com.transsion.livesports.ui.idleUntil
import com.transsion.moviedetailapi.bean.PostSubjectItem
import com.transsion.postdetail.ui.ImmersiveVideoActivity
import com.transsion.subroom.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EShortsTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            stubs.backend.StubBackend.start()
        }
    }

    private fun openShorts(): RecyclerView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(com.transsion.home.R.id.shortsTab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById(R.id.eshortsList)
    }

    private fun ids(adapter: Any?) = (adapter as BaseQuickAdapter<*, *>).data.map { (it as PostSubjectItem).subject?.subjectId }

    /** Clicks the feed's post at [position] and pages the immersive page it opens to its end. */
    private fun openAndPage(list: RecyclerView, position: Int, firstPage: Int): List<String?> {
        idleUntil("post $position") { list.scrollToPosition(position); list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        val intent = shadowOf(list.context as Activity).nextStartedActivity
        val page = Robolectric.buildActivity(ImmersiveVideoActivity::class.java, intent).setup().get()
        val pager = page.findViewById<ViewPager2>(R.id.immersivePager)
        idleUntil("the first videos") { ids(pager.adapter).size == firstPage }
        // The video shown plays through the video engine.
        idleUntil("playback") { page.player.isPlaying }
        pager.setCurrentItem(firstPage - 1, false)
        idleUntil("the next videos") { ids(pager.adapter).size > firstPage }
        return ids(pager.adapter)
    }

    @Test
    fun shortsTabPagesTheFeedShowsProductsAndOpensTheImmersiveVideos() {
        val list = openShorts()
        val adapter = list.adapter as BaseQuickAdapter<*, *>
        idleUntil("the first page") { adapter.data.size == 10 }
        // The e-commerce posts show the products loaded for them.
        idleUntil("the products") {
            list.scrollToPosition(7)
            list.findViewHolderForAdapterPosition(7)?.itemView?.findViewById<TextView>(R.id.eshortsProduct)
                ?.text?.toString() == "Denim jacket · $20.99"
        }
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(6)!!.itemView.findViewById<View>(R.id.eshortsProduct).visibility)
        // Scrolling to the end loads the next page, until the feed has no more.
        idleUntil("every page") { list.scrollToPosition(adapter.itemCount - 1); adapter.data.size == 14 }
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)

        // An e-commerce post opens the e-commerce videos with its own first, paged by page number.
        assertEquals((1..10).map { "sp-%02d".format(it) }, openAndPage(list, 2, 8))
        // Another short opens the short videos with it first; the next ones come after the last shown.
        val shorts = listOf(5, 1, 2, 3, 4, 6, 7, 8, 9, 10, 11).map { "short-%02d".format(it) }
        assertEquals(shorts, openAndPage(list, 5, 8))

        // The Shorts page opened again shows the first page kept from the last load at once.
        assertEquals(10, (openShorts().adapter as BaseQuickAdapter<*, *>).data.size)
    }
}
