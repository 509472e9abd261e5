/*
 * Drives the sport tabs and the sport pager from MatchesHostViewModel: lazyLoadData requests the
 * opening sport, and render turns each MatchesState into the spinner, an error view, or the tabs
 * and current page. The tab strip and the pager both report choices to selectTab, and render moves
 * the pager to the state's index with ignorePageChange set so that move is not reported back.
 * Pages and tabs are rebuilt only when the list of sport keys changes, and each rebuild writes the
 * load duration and ops into the view-tracking params.
 */
package com.transsion.livesports.ui.matches.host

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.ui.adapter.SportTabAdapter
import com.transsion.livesports.ui.matches.MatchesState
import com.transsion.livesports.ui.matches.sport.SportMatchesFragment
import com.transsion.livesports.viewmodel.MatchesHostViewModel
import databinding.MatchesHostBinding
import dn.AdRepository
import eo.BadgeManager
import formatter.SportNameFormatter
import qj.LogViewConfig
import th.AdManager
import util.FragmentViewInjector

/**
 * The matches page: back button, one tab per sport and a pager of SportMatchesFragment (season
 * pills, Reminders and season tabs). The sport it was opened with is selected first; the initial
 * tab goes to that sport's page only.
 */
class MatchesHostFragment : BaseFragment<MatchesHostBinding>() {

    private val viewModel by viewModels<MatchesHostViewModel>()
    /**
     * Read lazily from the arguments; a missing value becomes an empty string.
     */
    private val sport by lazy { requireArguments().getString(ARG_SPORT).orEmpty() }
    private val ops by lazy { requireArguments().getString(ARG_OPS).orEmpty() }
    private var sportTabAdapter: SportTabAdapter? = null
    private var pagerAdapter: SportPagerAdapter? = null
    /**
     * True only while render moves the pager itself, so onPageSelected does not send the state's
     * own index back to selectTab.
     */
    private var ignorePageChange = false
    /**
     * Compared by content in render, so an equal sport list does not recreate pages or tabs.
     */
    private var lastSports: List<String>? = null
    private var errorView: View? = null
    /**
     * Taken from elapsedRealtime in initView, so load_duration runs from view creation to the
     * render that sets the sport list and ignores wall-clock changes.
     */
    private var initTimeMillis = 0L

    override fun getViewBinding(inflater: LayoutInflater): MatchesHostBinding = MatchesHostBinding.inflate(inflater)

    override fun newLogViewConfig(): LogViewConfig = LogViewConfig("/sport/matches")

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val b = viewBinding ?: return
        FragmentViewInjector.inject(this, view)
        initTimeMillis = SystemClock.elapsedRealtime()
        b.lsIvMatchesBack.setOnClickListener { requireActivity().finish() }
        sportTabAdapter = SportTabAdapter(::selectSport).apply { attach(b.lsLlMatchesSportTabs) }
        pagerAdapter = SportPagerAdapter(this)
        b.lsVpMatchesSport.adapter = pagerAdapter
        // Sports change through the tab strip only.
        b.lsVpMatchesSport.isUserInputEnabled = false
        b.lsVpMatchesSport.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (!ignorePageChange) viewModel.selectTab(position)
            }
        })
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        viewModel.stateLiveData.observe(viewLifecycleOwner, ::render)
    }

    override fun lazyLoadData() {
        viewModel.selectSport(sport)
    }

    override fun onDestroyView() {
        // The tab adapter holds the tab row; releasing it empties the row and drops the reference
        // together with the view.
        sportTabAdapter?.release()
        sportTabAdapter = null
        super.onDestroyView()
    }

    private fun selectSport(index: Int) {
        viewModel.selectTab(index)
    }

    private fun render(state: MatchesState) {
        val b = viewBinding ?: return
        b.lsPbMatchesHostLoading.visibility = if (state.loading) View.VISIBLE else View.GONE
        // Each render starts with no error view, so a state that clears the error also removes it.
        removeErrorView()
        // The full-page error needs a finished load with no sports; an error that arrives with
        // sports present leaves the tabs shown.
        if (!state.loading && state.sports.isEmpty() && state.errorRes != null) {
            showError(b, state.errorRes)
            return
        }
        if (state.sports.isEmpty()) return
        val keys = state.sports.map { it.key }
        if (keys != lastSports) {
            lastSports = keys
            pagerAdapter?.setSports(keys)
            // Tab names go through SportNameFormatter for display, while the pages stay keyed by
            // the raw key.
            sportTabAdapter?.update(state.sports.map { it.copy(name = SportNameFormatter.format(requireContext(), it.name)) }, state.selectedIndex)
            logViewConfig?.apply {
                params["load_duration"] = (SystemClock.elapsedRealtime() - initTimeMillis).toString()
                params["ops"] = ops
                setReported(true)
            }
        }
        // Runs on every render, because the selected index can change while the sport list stays
        // the same.
        sportTabAdapter?.select(state.selectedIndex)
        state.sports.getOrNull(state.selectedIndex)?.let { logViewConfig?.params?.put("page_tab_name", it.key) }
        // For example, state index 2 while the pager shows 0 moves it to 2 without animation, and
        // the flag stops the onPageSelected this triggers from calling selectTab.
        if (b.lsVpMatchesSport.currentItem != state.selectedIndex) {
            ignorePageChange = true
            b.lsVpMatchesSport.setCurrentItem(state.selectedIndex, false)
            ignorePageChange = false
        }
    }

    private fun showError(b: MatchesHostBinding, errorRes: Int) {
        // With no view factory the error is only a toast; otherwise a full-size error or offline
        // view, chosen by current connectivity, is added to the pager's parent.
        val factory = AdRepository.viewFactory
        if (factory == null) {
            BadgeManager.showToast(requireContext(), errorRes)
            return
        }
        // Retry repeats the request for the sport the page was opened with, not the one selected
        // now.
        val retry = { viewModel.selectSport(sport) }
        val view = if (AdManager.isConnected()) factory.createErrorView(requireContext(), retry)
        else factory.createOfflineView(requireContext(), retry)
        errorView = view
        (b.lsVpMatchesSport.parent as ViewGroup).addView(
            view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    private fun removeErrorView() {
        errorView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        errorView = null
    }

    /** One SportMatchesFragment per sport; the initial tab goes to the sport the page opened with. */
    private inner class SportPagerAdapter(fragment: Fragment) : FragmentStateAdapter(fragment) {
        private var sports: List<String> = emptyList()

        fun setSports(keys: List<String>) {
            sports = keys
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = sports.size

        /**
         * Ids come from the key's hash so pages survive a reordered or shorter sport list;
         * containsItem has to agree with getItemId for FragmentStateAdapter to drop the pages of
         * removed sports.
         */
        override fun getItemId(position: Int): Long = sports[position].hashCode().toLong()

        override fun containsItem(itemId: Long): Boolean = sports.any { it.hashCode().toLong() == itemId }

        override fun createFragment(position: Int): Fragment {
            val key = sports[position]
            // Only the opening sport's page gets the ARG_TAB value; every other sport gets null.
            val tab = requireArguments().getString(ARG_TAB).takeIf { key == sport }
            return SportMatchesFragment.newInstance(key, tab, ops)
        }
    }

    companion object {
        private const val ARG_SPORT = "sport"
        private const val ARG_TAB = "tab"
        private const val ARG_OPS = "ops"

        /**
         * ops may be null, in which case the lazy ops field reads an empty string.
         */
        fun newInstance(sport: String, tab: String, ops: String?): MatchesHostFragment =
            MatchesHostFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SPORT, sport)
                    putString(ARG_TAB, tab)
                    putString(ARG_OPS, ops)
                }
            }
    }
}
