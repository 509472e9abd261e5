/*
 * Shows a horizontal pager of sports with a custom tab strip, driven by the sports state from
 * MatchesHostViewModel. lazyLoadData asks the view model for a sport, and every emitted state goes
 * through handleState. handleState toggles the loading indicator and tab strip, toasts new errors,
 * rebuilds the tabs when the sport names change and moves the pager to the selected index. Tab
 * clicks and page selections both end in viewModel.selectTab, and ignorePageChange keeps
 * programmatic pager moves from echoing back. When loading fails with no sports, a retryable error
 * or offline view is added next to the pager.
 */
package com.transsion.livesports.ui.standings.host

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.transsion.livesports.R
import com.transsion.livesports.base.BaseFragment
import com.transsion.livesports.ui.adapter.SportTabAdapter
import com.transsion.livesports.ui.matches.MatchesState
import com.transsion.livesports.ui.matches.SportItem
import com.transsion.livesports.viewmodel.MatchesHostViewModel
import tracking.TabTracker
import eo.BadgeManager
import util.FragmentViewInjector
import dn.AdRepository
import databinding.MatchesHostBinding
import qj.LogViewConfig
import th.AdManager
import dn.StateViewFactory
import formatter.SportNameFormatter

class StandingsHostFragment : BaseFragment<MatchesHostBinding>() {

    private lateinit var sportPager: ViewPager2
    private lateinit var hostLoading: View
    private lateinit var sportTabContainer: LinearLayout
    /**
     * Assigned in setupSportPager, and handleState uses it, so state must not be observed before
     * initView has run.
     */
    private lateinit var sportOuterAdapter: SportPagerAdapter
    private var sportTabAdapter: SportTabAdapter? = null
    // Set while the pager is moved programmatically so onPageSelected does not react to it
    private var ignorePageChange = false
    /**
     * Stops the same error from being toasted on every emission. It is never cleared, so error A,
     * then no error, then A again shows only one toast.
     */
    private var lastErrorRes: Int? = null
    /**
     * Added to the pager's parent by attachEmptyState and removed by clearEmptyState.
     */
    private var emptyStateView: View? = null
    /**
     * The joined, unlocalized sport names from the last tab rebuild, used to detect a changed set
     * of sports.
     */
    private var lastTabNames: String? = null
    /**
     * Ensures the load duration is reported once per fragment instance.
     */
    private var loadLogged = false
    private var initTimeMillis: Long = 0

    private val viewModel by viewModels<MatchesHostViewModel>()

    /**
     * Falls back to an empty string when the argument is missing, so it can go straight into the
     * log params.
     */
    private val ops by lazy {
        arguments?.getString(ARG_OPS) ?: ""
    }

    companion object {
        private const val ARG_SPORT_ID = "sportId"
        private const val ARG_INITIAL_TAB = "initialTab"
        private const val ARG_OPS = "ops"

        fun newInstance(sportId: String?, initialTab: String?, ops: String?): StandingsHostFragment {
            return StandingsHostFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SPORT_ID, sportId)
                    putString(ARG_INITIAL_TAB, initialTab)
                    putString(ARG_OPS, ops)
                }
            }
        }
    }

    override fun getViewBinding(inflater: LayoutInflater): MatchesHostBinding = MatchesHostBinding.inflate(inflater)

    override fun initView(view: View, savedInstanceState: Bundle?) {
        FragmentViewInjector.inject(this, view)
        val titleBar = view.findViewById<View>(R.id.ls_matches_title_bar)
        titleBar.findViewById<ImageView>(R.id.ls_iv_matches_back).setOnClickListener { onBackClicked(it) }
        sportTabContainer = titleBar.findViewById(R.id.ls_ll_matches_sport_tabs)
        hostLoading = view.findViewById(R.id.ls_pb_matches_host_loading)
        setupSportTabs()
        setupSportPager(view.findViewById(R.id.ls_vp_matches_sport))
        // Taken after the views are set up, so the load duration measures the time from here to
        // the first non-empty sports list.
        initTimeMillis = SystemClock.elapsedRealtime()
    }

    override fun initData(view: View, savedInstanceState: Bundle?) {
        observeViewModel()
    }

    override fun lazyLoadData() {
        viewModel.selectSport(arguments?.getString(ARG_SPORT_ID))
    }

    /**
     * Releases the tab adapter and resets tab tracking before the base class tears down the view.
     */
    override fun onDestroyView() {
        sportTabAdapter?.release()
        sportTabAdapter = null
        TabTracker.reset()
        super.onDestroyView()
    }

    override fun newLogViewConfig(): LogViewConfig = LogViewConfig("/sport/standings")

    private fun onBackClicked(view: View) {
        requireActivity().finish()
    }

    private fun observeViewModel() {
        viewModel.stateLiveData.observe(viewLifecycleOwner) { handleState(it) }
    }

    private fun handleState(state: MatchesState) {
        hostLoading.visibility = if (state.loading) View.VISIBLE else View.GONE
        // The tab strip is shown only once loading has finished and at least one sport exists.
        sportTabContainer.visibility = if (!state.loading && state.sports.isNotEmpty()) View.VISIBLE else View.GONE

        // The empty state needs a load error; empty sports without one fall through.
        if (!state.loading && state.sports.isEmpty() && state.errorRes != null) {
            showEmptyState()
            return
        }

        // Every state that is not the error-with-no-sports case removes a shown empty view,
        // including a loading state after a retry.
        clearEmptyState()
        state.errorRes?.let { errorRes ->
            if (errorRes != lastErrorRes) {
                lastErrorRes = errorRes
                BadgeManager.showToast(requireContext(), errorRes)
            }
        }
        if (state.sports.isNotEmpty()) {
            val localizedItems = state.sports.map {
                it.copy(name = SportNameFormatter.format(requireContext(), it.name))
            }
            // An out-of-range selectedIndex gives null from getOrNull, so page_tab_name is left
            // unchanged.
            localizedItems.getOrNull(state.selectedIndex)
                ?.key
                ?.let { logViewConfig?.params?.put("page_tab_name", it) }
            // Tabs are only rebuilt when the set of sports actually changes
            val tabNames = state.sports.joinToString { tabName(it) }
            if (tabNames != lastTabNames) {
                lastTabNames = tabNames
                sportTabAdapter?.update(localizedItems, state.selectedIndex)
                // The pager receives the raw names while the tab strip shows the localized ones.
                sportOuterAdapter.setSports(state.sports.map { it.name })
                localizedItems.forEachIndexed { index, item ->
                    TabTracker.report("", item.key, 1, index)
                }
            } else {
                sportTabAdapter?.select(state.selectedIndex)
            }
            reportLoadDuration()
        }
        // The flag wraps this move so that onPageSelected does not call selectTab again for a
        // change the view model already made.
        if (!state.loading && state.sports.isNotEmpty() &&
            sportPager.currentItem != state.selectedIndex) {
            ignorePageChange = true
            sportPager.setCurrentItem(state.selectedIndex, false)
            ignorePageChange = false
        }
    }

    private fun tabName(item: SportItem): CharSequence = item.name

    private fun setupSportTabs() {
        sportTabAdapter = SportTabAdapter(::selectSportTab).apply { attach(sportTabContainer) }
    }

    /**
     * Re-clicking the current tab does nothing. Otherwise the pager moves without animation, the
     * view model and tab highlight are updated under the flag, and the view is logged afterwards.
     */
    private fun selectSportTab(index: Int) {
        if (sportPager.currentItem == index) return
        ignorePageChange = true
        sportPager.setCurrentItem(index, false)
        viewModel.selectTab(index)
        sportTabAdapter?.select(index)
        ignorePageChange = false
        logTabView(index)
    }

    private fun logTabView(index: Int) {
        // Reads the latest state, so nothing is logged before the first state arrives or when the
        // index has no sport.
        val state = viewModel.stateLiveData.value ?: return
        val item = state.sports.getOrNull(index) ?: return
        TabTracker.logTab("", SportNameFormatter.format(requireContext(), item.name), 1, index)
    }

    private fun setupSportPager(viewPager: ViewPager2) {
        sportPager = viewPager
        sportOuterAdapter = SportPagerAdapter(this, arguments?.getString(ARG_SPORT_ID), arguments?.getString(ARG_INITIAL_TAB), ops)
        viewPager.adapter = sportOuterAdapter
        // With swiping disabled, the page changes only through the tab strip or handleState.
        viewPager.isUserInputEnabled = false
        viewPager.offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Only page changes made outside the flagged sections reach here, and they are
                // mirrored exactly like a tab click.
                if (ignorePageChange) return
                viewModel.selectTab(position)
                sportTabAdapter?.select(position)
                logTabView(position)
            }
        })
    }

    /**
     * The pager and loading indicator are hidden first. Without a view factory, a toast is the
     * only feedback.
     */
    private fun showEmptyState() {
        clearEmptyState()
        sportPager.visibility = View.GONE
        hostLoading.visibility = View.GONE
        val viewFactory = AdRepository.viewFactory
        if (viewFactory == null) {
            BadgeManager.showToast(requireContext(), R.string.ls_matches_seasons_load_error)
            return
        }
        // If the pager has no ViewGroup parent, nothing is attached.
        val container = sportPager.parent as? ViewGroup ?: return
        sportPager.post { attachEmptyState(viewFactory, container) }
    }

    private fun attachEmptyState(viewFactory: StateViewFactory, container: ViewGroup) {
        // The attach runs later via post, so the fragment may have been detached in between.
        if (!isAdded || context == null) return
        val onRetry: () -> Unit = { retryLoad() }
        // Whether the error view or the offline view is used depends on connectivity when the
        // attach actually runs.
        val stateView = if (isNetworkAvailable()) {
            viewFactory.createErrorView(requireContext(), onRetry = onRetry)
        } else {
            viewFactory.createOfflineView(requireContext(), onRetry = onRetry)
        }
        emptyStateView = stateView
        container.addView(stateView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }

    /**
     * Requests the original sport again, and the resulting loading state removes the empty view
     * through handleState.
     */
    private fun retryLoad() {
        viewModel.selectSport(arguments?.getString(ARG_SPORT_ID))
    }

    /**
     * A missing context counts as connected.
     */
    private fun isNetworkAvailable(): Boolean {
        context ?: return true
        return AdManager.isConnected()
    }

    private fun clearEmptyState() {
        // The isInitialized check lets this run before setupSportPager has assigned the pager.
        emptyStateView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        emptyStateView = null
        if (::sportPager.isInitialized) sportPager.visibility = View.VISIBLE
    }

    private fun reportLoadDuration() {
        if (loadLogged) return
        loadLogged = true
        logViewConfig?.apply {
            // For example, an init time of 1000 ms and a first sports list at 1450 ms give "450".
            params["load_duration"] = (SystemClock.elapsedRealtime() - initTimeMillis).toString()
            params["ops"] = ops
            setReported(true)
        }
    }
}
