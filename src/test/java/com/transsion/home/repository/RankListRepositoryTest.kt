/*
 * Robolectric tests of the play-list screen, run against a stub backend that is started once for
 * the whole class. Each test opens `PlayListActivity` from a route URL whose query picks the
 * category, label and tab. It then waits, through `idleUntil`, until the asynchronously loaded
 * rank list reaches the `OpMovieLandScapeAdapter` and its cards are laid out. The first test
 * checks the order of the cards, their text, the intent a tap starts and the error state. The
 * second test checks that a view holder that is rebound while a built-in cover is still loading
 * does not take that cover.
 */
package com.transsion.home.repository

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.JsonParser
import com.transsion.home.R
import com.transsion.home.adapter.trending.adapter.OpMovieLandScapeAdapter
import com.transsion.home.category.PlayListActivity
import com.transsion.livesports.ui.idleUntil
import com.transsion.player.longvideo.LongVodActivity
import com.transsion.livesports.ui.routeIntent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RankListRepositoryTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    /**
     * `setup()` drives the activity through create, start and resume before returning it, so its
     * views and adapter already exist.
     */
    private fun open(url: String) = Robolectric.buildActivity(PlayListActivity::class.java, routeIntent(url)).setup().get()

    @Test
    fun thePlayListShowsTheCategoryRankListInLandscapeCardsAndAFailedTabShowsTheError() {
        // The `label` query value becomes the page title, as the assertion on `play_list_title`
        // shows.
        val page = open("/home/play_list?category=movie&label=Top")
        val list = page.findViewById<RecyclerView>(R.id.play_list_recycler)
        val adapter = list.adapter as OpMovieLandScapeAdapter
        // The list loads asynchronously, so reading `adapter.data` before this wait would see an
        // empty list.
        idleUntil("the rank list") { adapter.data.isNotEmpty() }
        assertEquals("Top", page.findViewById<TextView>(R.id.play_list_title).text.toString())
        // The expected order 5, 2, 9 is not sorted, so the adapter must keep the order the backend
        // ranks the subjects in.
        assertEquals(listOf("Home pick 5", "Home pick 2", "Home pick 9"), adapter.data.map { it.title })
        // A view holder exists only after the RecyclerView has laid out that position; before
        // that, `findViewHolderForAdapterPosition` returns null.
        idleUntil("the first card") { list.findViewHolderForAdapterPosition(0) != null }
        val card = list.findViewHolderForAdapterPosition(0)!!.itemView
        // The next check turns 3725 s into 1 h (3600 s) plus 2 min (120 s), and the remaining 5 s
        // are dropped.
        assertEquals("Home pick 5", card.findViewById<TextView>(R.id.home_ugc_movie_rank_title).text.toString())
        // 3725 seconds: whole hours and minutes.
        assertEquals("1h 2m", card.findViewById<TextView>(R.id.home_ugc_movie_rank_time_text).text.toString())
        // The state view stays hidden while the list has data.
        assertFalse(page.findViewById<TextView>(R.id.play_list_state).isVisible)

        // A tap on a card opens its subject's play page.
        idleUntil("the second card") { list.findViewHolderForAdapterPosition(1) != null }
        // The second card holds subject `home-02`, "Home pick 2", which is what the intent extras
        // below must carry.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // `nextStartedActivity` takes the intent that the click recorded on the shadow
        // application, without launching the activity.
        val play = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LongVodActivity::class.java.name, play.component?.className)
        assertEquals("home-02", play.getStringExtra("subjectId"))
        assertEquals("Home pick 2", play.getStringExtra("title"))

        // Any code but "0" is a failure: an unknown tab shows the error state.
        val failed = open("/home/play_list?category=movie&label=Weekly&recType=weekly")
        val state = failed.findViewById<TextView>(R.id.play_list_state)
        idleUntil("the error state") { state.isVisible }
        // Comparing against the string resource keeps the test independent of the wording.
        assertEquals(failed.getString(R.string.play_list_error), state.text.toString())
    }

    @Test
    fun aCardReboundBeforeABuiltInCoverLoadsKeepsItsOwnCover() {
        // This adds a `builtin` category to the stub's shared JSON, with one ordinary subject and
        // one built-in subject whose cover is a relative path. No shown code removes it
        // afterwards.
        StubBackend.data.getAsJsonObject("home").getAsJsonObject("rankList").add("builtin", JsonParser.parseString(
            """{"top":{"tabId":"top","subjects":[{"subjectId":"home-01","title":"Home pick 1"},
            {"subjectId":"bi-01","title":"Built-in","builtIn":true,"cover":{"url":"builtin/ls_subject_cover.png"}}]}}"""))
        // `category=builtin` selects the entry added above.
        val list = open("/home/play_list?category=builtin&label=Top").findViewById<RecyclerView>(R.id.play_list_recycler)
        val adapter = list.adapter as OpMovieLandScapeAdapter
        // Returns null while the position has no laid-out holder.
        fun cover(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<ImageView>(R.id.home_ugc_movie_rank_image)
        // A `BitmapDrawable` at position 1 shows that the built-in cover has been decoded and set
        // on its own card.
        idleUntil("the built-in cover") { cover(1)?.drawable is BitmapDrawable }
        // The first card is bound to the built-in subject and back to its own before that cover is read.
        val holder = list.findViewHolderForAdapterPosition(0) as BaseViewHolder
        // Binding holder 0 to the built-in subject starts its cover load, and binding it back to
        // position 0 straight away supersedes that load before any result arrives.
        adapter.bindViewHolder(holder, 1)
        adapter.bindViewHolder(holder, 0)
        // Ten rounds move the looper clock by 100 ms each and sleep 50 ms of real time, about 1 s
        // and 0.5 s in all, so a late load has time to post its result.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50) }
        // Subject `home-01` has no cover in the JSON, so its image must stay empty; a bitmap here
        // would be the superseded built-in load written into the reused holder.
        assertNull(cover(0)!!.drawable)
    }
}
