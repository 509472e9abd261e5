/*
 * Maps a list of tab specs to the fragments of the detail page's ViewPager2. Each position's
 * TabType picks which tab fragment to create, and that fragment gets its share of the match fields
 * this adapter holds. The number and order of pages come only from the tabs list, so the tab
 * strip's labels must be built from the same list.
 */
package com.transsion.livesports.detail.ui.adapter

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.transsion.livesports.R
import com.transsion.livesports.detail.ui.tab.LiveSportsBetFragment
import com.transsion.livesports.detail.ui.tab.LiveSportsCommentaryFragment
import com.transsion.livesports.detail.ui.tab.LiveSportsNewsFragment
import com.transsion.livesports.detail.ui.tab.LiveSportsVideosFragment

/** The detail page's tabs. */
class LiveSportsDetailPagerAdapter(
    fragment: Fragment,
    private val tabs: List<TabSpec>,
    private val matchId: String,
    private val sportType: String,
    private val homeName: String,
    private val homeLogo: String,
    private val awayName: String,
    private val awayLogo: String,
    private val leagueId: String,
    private val betFrom: String,
) : FragmentStateAdapter(fragment) {
    data class TabSpec(val labelResId: Int, val type: TabType)

    enum class TabType { BET, COMMENTARY, VIDEOS, NEWS }

    override fun getItemCount(): Int = tabs.size

    /**
     * Called by FragmentStateAdapter when a page is first needed; it keeps and restores the
     * fragment's state afterwards. The position indexes tabs directly, so it must be below
     * tabs.size.
     */
    override fun createFragment(position: Int): Fragment = when (tabs[position].type) {
        TabType.BET -> LiveSportsBetFragment.newInstance(matchId, leagueId, betFrom)
        TabType.COMMENTARY -> LiveSportsCommentaryFragment.newInstance(matchId, sportType)
        TabType.VIDEOS -> LiveSportsVideosFragment.newInstance(matchId)
        TabType.NEWS -> LiveSportsNewsFragment.newInstance(matchId)
    }

    companion object {
        /**
         * Commentary first, then Videos and News, for three tabs in all. Neither list built here
         * contains BET.
         */
        fun commentaryTabs(): List<TabSpec> = listOf(
            TabSpec(R.string.ls_detail_tab_commentary, TabType.COMMENTARY),
        ) + defaultTabs()

        fun defaultTabs(): List<TabSpec> = listOf(
            TabSpec(R.string.ls_detail_tab_videos, TabType.VIDEOS),
            TabSpec(R.string.ls_detail_tab_news, TabType.NEWS),
        )
    }
}
