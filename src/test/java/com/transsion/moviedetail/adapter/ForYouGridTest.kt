package com.transsion.moviedetail.adapter

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.transsion.baseui.widget.CommonTagView
import com.transsion.livesports.bean.Subject
import com.transsion.livesports.detail.DetailPages.waitUntil
import com.transsion.livesports.ui.idleUntil
import com.transsion.moviedetail.R
import com.transsion.player.longvideo.PlayPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class ForYouGridTest {
    @Test
    fun thePagesForYouCardsShowTheirCornerTagsPageByPageAndACardOpensItsSubject() {
        StubBackend.start()
        val page = PlayPages.open("fy-01").get()
        val grid = page.findViewById<RecyclerView>(com.transsion.player.longvideo.R.id.forYouList)
        waitUntil { grid.adapter != null }
        @Suppress("UNCHECKED_CAST")
        val adapter = grid.adapter as BaseQuickAdapter<Subject, *>
        idleUntil("the first cards") { adapter.data.size == 6 && grid.findViewHolderForAdapterPosition(2) != null }
        assertEquals((2..7).map { "fy-0$it" }, adapter.data.map { it.subjectId })
        val tags = (0..2).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CommonTagView>(R.id.common_tag_view) }
        assertTrue(tags[0].isVisible && tags[0].getIconView().isVisible)
        assertFalse(tags[1].isVisible)
        assertEquals("HOT", tags[2].getTextView().text.toString())
        assertEquals("For you 2", grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString())

        idleUntil("every page") {
            grid.scrollToPosition(adapter.itemCount - 1)
            adapter.data.size == 8
        }
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)

        grid.scrollToPosition(0)
        idleUntil("the first card") { grid.findViewHolderForAdapterPosition(0) != null }
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("fy-02", PlayPages.started().intent.getStringExtra("subjectId"))
    }
}
