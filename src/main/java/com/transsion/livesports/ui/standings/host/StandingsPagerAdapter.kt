/*
 * Pages of a ViewPager2, one per season. Each page's id is its season id's hash, matched again in
 * containsItem. Every page is a standings fragment for the sport, that season and the fixed
 * standings page path.
 */
package com.transsion.livesports.ui.standings.host

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.transsion.livesports.ui.matches.season.SeasonStandingsFragment
import com.transsion.livesports.ui.standings.sport.SeasonStandings

/** One SeasonStandingsFragment per season of a sport. */
class StandingsPagerAdapter(fragment: Fragment, private val sportId: String) : FragmentStateAdapter(fragment) {
    private var items: List<SeasonStandings.SeasonRef> = emptyList()

    fun setItems(seasons: List<SeasonStandings.SeasonRef>) {
        items = seasons
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    /**
     * getItemId and containsItem must use the same id so the state adapter can keep existing pages
     * across setItems; equal hashes would collide.
     */
    override fun getItemId(position: Int): Long = items[position].id.hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = items.any { it.id.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment =
        SeasonStandingsFragment.newInstance(sportId, items[position].id, PAGE_PATH)

    private companion object {
        const val PAGE_PATH = "/sport/standings"
    }
}
