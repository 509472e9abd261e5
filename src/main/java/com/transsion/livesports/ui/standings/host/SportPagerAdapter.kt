/*
 * Pages of a ViewPager2, one per sport name, with each name lower-cased using Locale.US when set.
 * Page ids come from each name's hash so pages survive list changes. Only the page whose
 * lower-cased name equals sportId receives initialTab; every page receives ops.
 */
package com.transsion.livesports.ui.standings.host

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.transsion.livesports.ui.standings.sport.SportStandingsFragment
import java.util.Locale

/**
 * One SportStandingsFragment per sport. The initial tab goes only to the page of the sport the
 * page was opened with.
 */
class SportPagerAdapter(
    fragment: Fragment,
    private val sportId: String?,
    private val initialTab: String?,
    private val ops: String,
) : FragmentStateAdapter(fragment) {
    private var sports: List<String> = emptyList()

    fun setSports(names: List<String>) {
        sports = names.map { it.lowercase(Locale.US) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = sports.size

    /**
     * getItemId and containsItem must use the same hash so the state adapter can keep or drop
     * fragments after setSports. Two names with equal hashes would share one id.
     */
    override fun getItemId(position: Int): Long = sports[position].hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = sports.any { it.hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment {
        val sport = sports[position]
        // sportId is compared unchanged against the lower-cased name, so it has to be lower case
        // already to match. For example, "Football" would never receive the initial tab.
        return SportStandingsFragment.newInstance(sport, initialTab.takeIf { sport == sportId }, ops)
    }
}
