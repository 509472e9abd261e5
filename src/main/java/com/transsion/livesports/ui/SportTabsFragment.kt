/*
 * Pairs a ViewPager2 of OperateFragment pages with a TabLayout. TabLayoutMediator labels each tab
 * from the same TABS list the pager adapter indexes, so tabs and pages share order and count. Each
 * page receives its sport's tab id.
 */
package com.transsion.livesports.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.transsion.livesports.R

/** The launcher's Sports tab: one [OperateFragment] per sport under a tab strip. */
class SportTabsFragment : Fragment(R.layout.ls_fragment_sport_tabs) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = view.findViewById<ViewPager2>(R.id.ls_sport_pager)
        // Built on this fragment, so the pages are child fragments whose state
        // FragmentStateAdapter keeps and restores.
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = TABS.size
            override fun createFragment(position: Int) = OperateFragment.newInstance(TABS[position].first)
        }
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.ls_sport_tabs), pager) { tab, position ->
            tab.setText(TABS[position].second)
        }.attach()
    }

    companion object {
        /** Tab id and name of each sport. */
        val TABS = listOf(33 to R.string.ls_sport_football, 43 to R.string.ls_sport_basketball, 32 to R.string.ls_sport_cricket)
    }
}
