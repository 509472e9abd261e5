package com.transsion.livesports.ui.matches.host

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.transsion.livesports.ui.matches.reminders.RemindersTabFragment
import com.transsion.livesports.ui.matches.season.SeasonDisplayMode
import com.transsion.livesports.ui.matches.season.SeasonTabFragment
import matchtabs.MatchTab

/** The pages of one sport's matches: the Reminders tab, then one match list per season. */
class InnerPagerAdapter(
    fragment: Fragment,
    private val sportId: String,
    private val ops: String,
) : FragmentStateAdapter(fragment) {
    private var tabs: List<MatchTab> = emptyList()

    fun submitTabs(newTabs: List<MatchTab>) {
        tabs = newTabs
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tabs.size

    // Stable ids per tab, so a changed season list keeps the pages of the seasons that remain.
    override fun getItemId(position: Int): Long = keyOf(tabs[position]).hashCode().toLong()

    override fun containsItem(itemId: Long): Boolean = tabs.any { keyOf(it).hashCode().toLong() == itemId }

    override fun createFragment(position: Int): Fragment = when (val tab = tabs[position]) {
        MatchTab.MyReminders -> RemindersTabFragment.newInstance(sportId, ops)
        is MatchTab.SeasonTab -> SeasonTabFragment.newInstance(sportId, tab.season.id, SeasonDisplayMode.NESTED, ops)
    }

    private fun keyOf(tab: MatchTab): String = when (tab) {
        MatchTab.MyReminders -> "reminders"
        is MatchTab.SeasonTab -> "season:" + tab.season.id
    }
}
