/*
 * Tests the "For you" grid on the long-video page, which is fed from the play.forYou list of the
 * stub backend data. The first test checks the first page of cards and their corner tags, scrolls
 * until load-more reports the end, and taps a card to start that subject's page. The second test
 * marks one entry as built-in with a bundled cover, rebinds a view holder across that entry, and
 * checks that a late cover load does not land on the wrong card. Changed stub data is put back in
 * a finally block.
 */
package com.transsion.moviedetail.adapter

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.loadmore.LoadMoreStatus
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonParser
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
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ForYouGridTest {
    @Test
    fun thePagesForYouCardsShowTheirCornerTagsPageByPageAndACardOpensItsSubject() {
        StubBackend.start()
        // Opens the page for fy-01, whose grid then lists the other subjects.
        val page = PlayPages.open("fy-01").get()
        val grid = page.findViewById<RecyclerView>(com.transsion.player.longvideo.R.id.forYouList)
        // The adapter is set asynchronously, so the cast below must wait for it.
        waitUntil { grid.adapter != null }
        @Suppress("UNCHECKED_CAST")
        val adapter = grid.adapter as BaseQuickAdapter<Subject, *>
        // The first page holds six cards, and the third card must be bound before its tag is read.
        idleUntil("the first cards") { adapter.data.size == 6 && grid.findViewHolderForAdapterPosition(2) != null }
        // (2..7) maps to fy-02 to fy-07, so the opened subject fy-01 is not among the cards.
        assertEquals((2..7).map { "fy-0$it" }, adapter.data.map { it.subjectId })
        // Corner tags of the first three cards, which cover the three tag cases: icon, hidden,
        // text.
        val tags = (0..2).map { grid.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<CommonTagView>(R.id.common_tag_view) }
        assertTrue(tags[0].isVisible && tags[0].getIconView().isVisible)
        assertFalse(tags[1].isVisible)
        assertEquals("HOT", tags[2].getTextView().text.toString())
        assertEquals("For you 2", grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.tv_title).text.toString())

        // Each poll scrolls to the last card to trigger load-more, until the list reaches 8
        // entries, two more than the first page.
        idleUntil("every page") {
            grid.scrollToPosition(adapter.itemCount - 1)
            adapter.data.size == 8
        }
        // End status means no further page will be requested.
        assertEquals(LoadMoreStatus.End, adapter.loadMoreModule.loadMoreStatus)

        grid.scrollToPosition(0)
        idleUntil("the first card") { grid.findViewHolderForAdapterPosition(0) != null }
        // The tap must start the long-video page with the card's subject id.
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("fy-02", PlayPages.started().intent.getStringExtra("subjectId"))
    }

    @Test
    fun aCardReboundBeforeABuiltInCoverLoadsKeepsItsOwnCover() {
        StubBackend.start()
        val play = StubBackend.data.getAsJsonObject("play")
        // A deep copy is kept because the entry below is changed in place; the finally block puts
        // the copy back as the whole list.
        val saved = play.getAsJsonArray("forYou").deepCopy()
        // Index 2 of the stub list appears at grid position 1 as fy-03, which is the card whose
        // built-in cover is awaited.
        play.getAsJsonArray("forYou")[2].asJsonObject.apply {
            addProperty("builtIn", true)
            add("cover", JsonParser.parseString("""{"url":"builtin/ls_subject_cover.png"}"""))
        }
        try {
            val grid = PlayPages.open("fy-01").get().findViewById<RecyclerView>(com.transsion.player.longvideo.R.id.forYouList)
            waitUntil { grid.adapter != null }
            @Suppress("UNCHECKED_CAST")
            val adapter = grid.adapter as BaseQuickAdapter<Subject, BaseViewHolder>
            fun cover(position: Int) = grid.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<ImageView>(R.id.iv_cover)
            // A BitmapDrawable in the image view shows that the built-in cover has loaded at
            // position 1.
            idleUntil("the built-in cover of fy-03") { cover(1)?.drawable is BitmapDrawable }
            // The first card is bound to the built-in subject and back to its own before that cover is read.
            val holder = grid.findViewHolderForAdapterPosition(0) as BaseViewHolder
            // Binding holder 0 to the built-in entry starts its cover load, and binding it back to
            // position 0 must make that load stale.
            adapter.bindViewHolder(holder, 1)
            adapter.bindViewHolder(holder, 0)
            // About 1 s of looper time (10 × 100 ms) and 500 ms of wall time give the stale load
            // the chance to finish.
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
            // The rebound card must keep its own cover instead of the built-in bitmap.
            assertFalse(cover(0)!!.drawable is BitmapDrawable)
        } finally {
            play.add("forYou", saved)
        }
    }
}
