package com.transsion.home.repository

import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.transsion.home.R
import com.transsion.home.adapter.trending.adapter.OpMovieLandScapeAdapter
import com.transsion.home.category.PlayListActivity
import com.transsion.livesports.ui.idleUntil
import com.transsion.player.longvideo.LongVodActivity
import com.transsion.livesports.ui.routeIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class RankListRepositoryTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun open(url: String) = Robolectric.buildActivity(PlayListActivity::class.java, routeIntent(url)).setup().get()

    @Test
    fun thePlayListShowsTheCategoryRankListInLandscapeCardsAndAFailedTabShowsTheError() {
        val page = open("/home/play_list?category=movie&label=Top")
        val list = page.findViewById<RecyclerView>(R.id.play_list_recycler)
        val adapter = list.adapter as OpMovieLandScapeAdapter
        idleUntil("the rank list") { adapter.data.isNotEmpty() }
        assertEquals("Top", page.findViewById<TextView>(R.id.play_list_title).text.toString())
        assertEquals(listOf("Home pick 5", "Home pick 2", "Home pick 9"), adapter.data.map { it.title })
        idleUntil("the first card") { list.findViewHolderForAdapterPosition(0) != null }
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Home pick 5", card.findViewById<TextView>(R.id.home_ugc_movie_rank_title).text.toString())
        // 3725 seconds: whole hours and minutes.
        assertEquals("1h 2m", card.findViewById<TextView>(R.id.home_ugc_movie_rank_time_text).text.toString())
        assertFalse(page.findViewById<TextView>(R.id.play_list_state).isVisible)

        // A tap on a card opens its subject's play page.
        idleUntil("the second card") { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val play = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LongVodActivity::class.java.name, play.component?.className)
        assertEquals("home-02", play.getStringExtra("subjectId"))
        assertEquals("Home pick 2", play.getStringExtra("title"))

        // Any code but "0" is a failure: an unknown tab shows the error state.
        val failed = open("/home/play_list?category=movie&label=Weekly&recType=weekly")
        val state = failed.findViewById<TextView>(R.id.play_list_state)
        idleUntil("the error state") { state.isVisible }
        assertEquals(failed.getString(R.string.play_list_error), state.text.toString())
    }
}
