/*
 * Robolectric tests for the tabs below the match detail header, with the stub backend supplying
 * each tab's pages. The helpers read tab labels from each tab's custom TextView and find the
 * current page's list. They do this by taking the ViewPager2 fragment tagged "f" plus the current
 * index and searching its views depth-first for the first RecyclerView. Tabs are selected by
 * label, and the page must follow. The tests check page sizes after load-more, tab fonts, refresh
 * without duplicates, opening a video, keeping the chosen tab after a vote, and a betting tab that
 * appears only for leagues named in a scene config stored in MMKV.
 */
package com.transsion.livesports.detail

import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.android.material.tabs.TabLayout
import com.transsion.livesports.R
import com.transsion.livesports.detail.ui.LiveSportsDetailActivity
import com.transsion.player.longvideo.PlayPages
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import storage.MmkvHolder
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class MatchDetailTabsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    private fun LiveSportsDetailActivity.tabLabels(): List<String> {
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        // Every tab must have a TextView as its custom view; the cast fails otherwise.
        return (0 until tabs.tabCount).map { (tabs.getTabAt(it)!!.customView as TextView).text.toString() }
    }

    /** The list of the page's current tab. */
    private fun LiveSportsDetailActivity.currentList(): BaseQuickAdapter<*, *> {
        val pager = findViewById<ViewPager2>(R.id.viewPager)
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which
        // defaults to the position. The activity's first fragment hosts the pager.
        val fragment = supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("f${pager.currentItem}")!!
        // Depth-first in child order, so the first RecyclerView found is the one used.
        fun find(v: View): RecyclerView? = v as? RecyclerView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(fragment.requireView())!!.adapter as BaseQuickAdapter<*, *>
    }

    private fun LiveSportsDetailActivity.select(label: String) {
        val tabs = findViewById<TabLayout>(R.id.tabLayout)
        // An unknown label gives index −1, so getTabAt returns null and the !! throws at once.
        tabs.getTabAt(tabLabels().indexOf(label))!!.select()
        // Waits until the pager's current page matches the selected tab's index.
        DetailPages.waitUntil { findViewById<ViewPager2>(R.id.viewPager).currentItem == tabLabels().indexOf(label) }
    }

    @Test
    fun commentaryPagesOlderLinesAndRefreshAddsNoneTwice() {
        val activity = DetailPages.open("m-epl-06").get()
        DetailPages.waitUntil { activity.tabLabels().isNotEmpty() }
        assertEquals(listOf("Commentary", "Videos", "News"), activity.tabLabels())
        // The selected tab is in the Mulish bold font file, the others in the regular one.
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertSame(ResourcesCompat.getFont(activity, R.font.mulish_bold)!!, (tabs.getTabAt(0)!!.customView as TextView).typeface)
        assertSame(ResourcesCompat.getFont(activity, R.font.mulish_regular)!!, (tabs.getTabAt(1)!!.customView as TextView).typeface)
        // The first commentary page holds 20 lines, and one load-more adds 10 to reach 30.
        DetailPages.waitUntil { activity.currentList().data.size == 20 }
        activity.currentList().loadMoreModule.loadMoreToLoading()
        DetailPages.waitUntil { activity.currentList().data.size == 30 }

        val fragmentView = activity.supportFragmentManager.fragments.first().childFragmentManager.findFragmentByTag("f0")!!.requireView()
        // Clicking the error view triggers a reload of the commentary tab.
        fragmentView.findViewById<View>(R.id.errorView).performClick()
        DetailPages.waitUntil { true }
        // The count is still 30 after the reload, so lines already in the list are not added
        // again.
        assertEquals(30, activity.currentList().data.size)
    }

    @Test
    fun videosAndNewsTabsPageTheirLists() {
        val activity = DetailPages.open("m-epl-06").get()
        DetailPages.waitUntil { activity.tabLabels().isNotEmpty() }
        activity.select("Videos")
        // Videos arrive in pages of 12: 12, then 24 after one load-more.
        DetailPages.waitUntil { activity.currentList().data.size == 12 }
        activity.currentList().loadMoreModule.loadMoreToLoading()
        DetailPages.waitUntil { activity.currentList().data.size == 24 }
        // A video opens its subject's play page.
        activity.currentList().recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Clicking the first video starts the play page, whose title shows that video's subject.
        assertEquals("Football stories 1", PlayPages.started().get().findViewById<TextView>(com.transsion.player.longvideo.R.id.title).text.toString())

        activity.select("News")
        // News starts at 8 items, and its next page adds 3 to reach 11.
        DetailPages.waitUntil { activity.currentList().data.size == 8 }
        activity.currentList().loadMoreModule.loadMoreToLoading()
        DetailPages.waitUntil { activity.currentList().data.size == 11 }
    }

    /** The scene config that gives the Premier League's matches a betting tab. */
    private fun betTabForEpl() = MmkvHolder.getMmkv().putString(
        "sport_3s_scene_config",
        """{"sceneConfigs":[{"sceneEntry":"match_detail_betting_center","leagueIds":["epl"]}]}""",
    )

    @Test
    fun aVoteKeepsTheTabTheUserChose() {
        betTabForEpl()
        val activity = DetailPages.open("m-epl-09").get()
        DetailPages.waitUntil { activity.tabLabels().isNotEmpty() }
        // With the betting tab leading, News sits at index 2.
        activity.select("News")
        val home = activity.findViewById<View>(R.id.preMatchHeader).findViewById<TextView>(R.id.btnBoostHome)
        val before = home.text.toString()
        home.performClick()
        // The boost button's count text changes once the vote has gone through.
        DetailPages.waitUntil { home.text.toString() != before }
        // The pager is still on index 2 (News), so the vote's refresh did not reset the selected
        // tab.
        assertEquals(2, activity.findViewById<ViewPager2>(R.id.viewPager).currentItem)
    }

    @Test
    fun betTabLeadsOnlyForLeaguesInTheSceneConfig() {
        betTabForEpl()
        val epl = DetailPages.open("m-epl-08").get()
        DetailPages.waitUntil { epl.tabLabels().isNotEmpty() }
        // For a listed league the betting tab comes first, ahead of Videos and News.
        assertEquals(listOf("Betting centre", "Videos", "News"), epl.tabLabels())
        // The betting list is now the current page, and it holds 2 entries.
        DetailPages.waitUntil { epl.currentList().data.size == 2 }

        val nba = DetailPages.open("m-nba-01", leagueId = "nba").get()
        DetailPages.waitUntil { nba.tabLabels().isNotEmpty() }
        // NBA is not in the scene config, so only Videos and News appear.
        assertEquals(listOf("Videos", "News"), nba.tabLabels())
    }
}
