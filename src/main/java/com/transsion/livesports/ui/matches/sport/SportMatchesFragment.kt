package com.transsion.livesports.ui.matches.sport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.transsion.livesports.R
import com.transsion.livesports.ui.adapter.SeasonPillAdapter
import com.transsion.livesports.ui.matches.MatchesUiState
import com.transsion.livesports.ui.matches.host.InnerPagerAdapter
import com.transsion.livesports.ui.matches.season.DirectionAwareHorizontalScrollView
import com.transsion.livesports.viewmodel.SportMatchesViewModel
import matchtabs.MatchTab
import analytics.AnalyticsTracker
import eo.BadgeManager
import th.AdManager
import dn.AdRepository

/**
 * A single sport's matches: season-pill strip plus the inner season-tab pager for that sport.
 *
 * The season tabs come from the ViewModel; this fragment mirrors [SportMatchesViewModel.state]
 * into the pill strip and renders the tabs the ViewModel hands back.
 *
 * The inner [ViewPager2] uses `isUserInputEnabled = false`, so tab switching is driven
 * exclusively by taps on the [SeasonPillAdapter] strip.
 */
class SportMatchesFragment : Fragment() {

    private val viewModel: SportMatchesViewModel by viewModels()

    /**
     * A missing argument becomes an empty string rather than null.
     */
    private val ops: String by lazy { requireArguments().getString(ARG_OPS).orEmpty() }

    private lateinit var seasonPillRecycler: RecyclerView
    private lateinit var innerPager: ViewPager2
    private lateinit var innerLoading: View
    private lateinit var innerAdapter: InnerPagerAdapter
    private var adapterAttached = false

    /** `true` while [renderTabs] is programmatically moving the pager, so the page-selection callback ignores it. */
    private var updatingPager = false

    // ── last rendered state ───────────────────────────────────────────────────

    /** Tracks the last tab label set submitted to renderTabs, for duplicate detection. */
    private var lastTabLabel: String? = null

    /** Tracks the last error message shown, so the same error is not toasted again. */
    private var lastErrorCode: Int? = null

    // ── season pill strip ─────────────────────────────────────────────────────

    private val seasonPillAdapter = SeasonPillAdapter { position ->
        if (innerPager.visibility == View.VISIBLE && innerPager.currentItem != position) {
            // Jumps without animation. onPageSelected then syncs the ViewModel and scrolls the
            // pill strip.
            innerPager.setCurrentItem(position, false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(R.layout.ls_fragment_sport_matches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sportId = requireArguments().getString(ARG_SPORT_ID).orEmpty()
        seasonPillRecycler = view.findViewById(R.id.ls_rv_matches_season_pills)
        // The pills' scroller reports a swipe toward more seasons under this page's name.
        view.findViewById<DirectionAwareHorizontalScrollView>(R.id.ls_hsv_matches_season_pills).trackingPageName = PAGE_NAME
        innerLoading = view.findViewById(R.id.ls_pb_sport_matches_loading)
        setupSeasonPills(seasonPillRecycler)
        setupPager(view.findViewById(R.id.ls_vp_matches_inner), sportId)
        observeState()
        readArgumentsAndLoad()
    }

    // ── overlay management ────────────────────────────────────────────────────

    /** The currently visible overlay, or `null` when none is shown. */
    private var overlayView: View? = null

    /** The posted overlay creation that has not run yet, or `null`. */
    private var pendingOverlay: Runnable? = null

    private fun showErrorState() {
        // Clearing the previous overlay first keeps repeated error states from stacking overlays
        // in the same parent.
        removeOverlay()
        innerPager.isVisible = false
        innerLoading.isVisible = false
        val viewFactory = AdRepository.viewFactory
        // With no provider or view factory, a toast is the only error feedback and no retry
        // overlay exists.
        if (viewFactory == null) {
            BadgeManager.showToast(requireContext(), R.string.ls_matches_seasons_load_error)
            return
        }
        // Without a ViewGroup parent no overlay is shown and no toast is raised, so the area stays
        // blank.
        val parent = innerPager.parent as? ViewGroup ?: return
        // Overlay creation is deferred to a later frame. The fragment may be detached by then,
        // hence the isAdded and context check.
        innerPager.post(Runnable {
            if (isAdded && context != null) {
                val ctx = requireContext()
                val ov = if (isNetworkAvailable()) {
                    viewFactory.createErrorView(ctx) { reload() }
                } else {
                    viewFactory.createOfflineView(ctx) { reload() }
                }.also { overlayView = it }
                parent.addView(ov, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
        }.also { pendingOverlay = it })
    }

    private fun removeOverlay() {
        // Cancels an overlay still waiting to be added, then detaches from whatever parent the
        // overlay currently has. Calling this with no overlay does nothing.
        pendingOverlay?.let { innerPager.removeCallbacks(it) }
        pendingOverlay = null
        overlayView?.let { (it.parent as? ViewGroup)?.removeView(it) }
        overlayView = null
    }

    /** Chooses between the two overlay variants; `true` when no context is attached. */
    private fun isNetworkAvailable(): Boolean {
        // With no context this returns true, so the primary view is chosen.
        context ?: return true
        return AdManager.isConnected()
    }

    /**
     * Renders the pill strip and the inner pager, or the overlay on error, based on [MatchesUiState].
     *
     * The inner tabs are rebuilt only when the tab labels change, no adapter is attached yet or
     * the pager is hidden.
     */
    private fun observeState() {
        viewModel.state.observe(viewLifecycleOwner) { state ->
            applyLoadingState(state)
            // While loading, the current content stays on screen. applyLoadingState hides it only
            // when there are no pills yet.
            if (state.isLoading) return@observe

            if (state.errorRes != null) {
                showErrorState()
                return@observe
            }
            removeOverlay()
            state.errorRes?.let { code ->
                val newCode = code != lastErrorCode
                if (newCode) {
                    lastErrorCode = code
                    BadgeManager.showToast(requireContext(), code)
                }
            }
            seasonPillRecycler.isVisible = true
            seasonPillAdapter.submitList(state.pills)
            // The key is the joined tab ids, e.g. "reminders, s1, s2". It uses joinToString's
            // default ", " separator, so order changes also count as a change.
            val tabLabel = viewModel.seasonTabs.joinToString { tab ->
                when (tab) {
                    MatchTab.MyReminders -> "reminders"
                    is MatchTab.SeasonTab -> tab.season.id
                }
            }
            // Rebuilding only on a changed label set keeps ViewModel updates that touch just the
            // pills from resetting the pager and re-reporting every tab.
            if (tabLabel != lastTabLabel || !adapterAttached || !innerPager.isVisible) {
                lastTabLabel = tabLabel
                renderTabs()
            }
        }
    }

    private fun applyLoadingState(state: MatchesUiState) {
        val hasPillData = state.pills.isNotEmpty()
        // The spinner replaces content only on a first load. A refresh that already has pills
        // keeps the strip and pager visible.
        val showDefault = state.isLoading && !hasPillData
        innerLoading.isVisible = showDefault
        if (showDefault) {
            seasonPillRecycler.isVisible = false
            innerPager.isVisible = false
        }
    }

    /**
     * Hands the ViewModel's tabs to the inner adapter and moves the pager to the ViewModel's
     * current [SportMatchesViewModel.selectedIndex].
     */
    private fun renderTabs() {
        val tabs = viewModel.seasonTabs
        if (tabs.isEmpty()) return
        innerAdapter.submitTabs(tabs)
        updateOffscreenLimit()
        // coerceIn throws when the upper bound is below zero, so this relies on the adapter
        // holding at least one page once a non-empty tab list has been submitted.
        val position = viewModel.selectedIndex.coerceIn(0, innerAdapter.itemCount - 1)
        // Move the pager without triggering the listener back into the ViewModel.
        updatingPager = true
        // The adapter is attached once per view. Later tab changes go through submitTabs on the
        // same adapter instance.
        if (!adapterAttached) {
            innerPager.adapter = innerAdapter
            adapterAttached = true
        }
        // Attaching the adapter and setCurrentItem can both fire onPageSelected, which is why
        // updatingPager is raised before either happens.
        innerPager.setCurrentItem(position, false)
        // Writes the clamped position back, so the ViewModel never keeps an index outside the
        // current tab range.
        viewModel.selectTab(position)
        updatingPager = false
        innerPager.isVisible = true
        innerLoading.isVisible = false
        // Report every rendered tab.

        val state = viewModel.state.value
        tabs.forEachIndexed { i, tab ->
            val group = state?.pills?.getOrNull(i)
            val pillLabel = group?.label ?: ""
            when (tab) {
                MatchTab.MyReminders -> AnalyticsTracker.reportTabShown("reminders", pillLabel, 2, i)
                is MatchTab.SeasonTab -> AnalyticsTracker.reportTabShown(tab.season.id, tab.season.name, 2, i)
            }
        }
    }

    /**
     * Sets up the inner [ViewPager2] and forwards page selections to the ViewModel.
     *
     * [ViewPager2.isUserInputEnabled] is set to `false`; tab switching is driven
     * solely by pill taps ([SeasonPillAdapter]).
     */
    private fun setupPager(viewPager: ViewPager2, sportId: String) {
        innerPager = viewPager
        innerAdapter = InnerPagerAdapter(this, sportId, ops)
        adapterAttached = false
        // offscreenPageLimit is reapplied in renderTabs() once the number of
        // tab fragments is known (see updateOffscreenLimit).

        // Disable user-driven swipe — tab switching is driven solely by taps on the pill adapter.
        viewPager.isUserInputEnabled = false

        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Ignore programmatic moves driven by renderTabs.
                if (updatingPager) return
                viewModel.selectTab(position)
                // Keeps the tapped pill in view after the pager changes page.
                seasonPillRecycler.smoothScrollToPosition(position)

                trackTabSelection(position)
            }
        })
        // `viewPager.adapter` is attached later in [renderTabs], once tabs are available.
    }

    /**
     * Sets [ViewPager2.offscreenPageLimit] from the number of tabs; a single tab keeps
     * [ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT].
     */
    private fun updateOffscreenLimit() {
        val itemCount = innerAdapter.itemCount
        innerPager.offscreenPageLimit = if (itemCount <= 1) {
            ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
        } else {
            // With 5 tabs the limit is 4, so every other page stays alive. With 2 tabs it is
            // maxOf(1, 2) = 2.
            maxOf(itemCount - 1, 2)
        }
    }

    /**
     * Reports the selection of the tab at [position].
     */
    private fun trackTabSelection(position: Int) {
        val state = viewModel.state.value ?: return
        val tab = viewModel.seasonTabs.getOrNull(position) ?: return
        val group = state.pills.getOrNull(position)
        val pillLabel = group?.label ?: ""
        when (tab) {
            MatchTab.MyReminders -> AnalyticsTracker.reportTabSelected("reminders", pillLabel, 2, position)
            is MatchTab.SeasonTab -> AnalyticsTracker.reportTabSelected(tab.season.id, tab.season.name, 2, position)
        }
    }

    /**
     * Sets up the season-pill strip.
     *
     * Uses a horizontal [LinearLayoutManager].
     */
    private fun setupSeasonPills(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false,
        )
        recyclerView.adapter = seasonPillAdapter
    }

    /**
     * Reads the fragment arguments and asks the ViewModel to load this sport. The initial tab
     * is consumed once, so it is not applied again.
     */
    private fun readArgumentsAndLoad() {
        val args = requireArguments()
        val sportId = args.getString(ARG_SPORT_ID).orEmpty()
        val initialTab = args.getString(ARG_INITIAL_TAB)
        if (initialTab != null) {
            // Arguments are restored when the fragment is recreated. Removing the key stops a
            // recreated fragment from forcing the initial tab again.
            args.remove(ARG_INITIAL_TAB)
        }
        viewModel.onSportSelected(sportId, initialTab)
    }

    /** Asks the ViewModel to reload this sport; used as the overlay's retry action. */
    fun reload() {
        viewModel.refresh()
    }

    companion object {
        private const val ARG_SPORT_ID = "sportId"
        private const val ARG_INITIAL_TAB = "initialTab"
        private const val ARG_OPS = "ops"
        private const val PAGE_NAME = "/sport/matches"

        fun newInstance(sportId: String, initialTab: String?, ops: String?): SportMatchesFragment =
            SportMatchesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SPORT_ID, sportId)
                    if (initialTab != null) {
                        putString(ARG_INITIAL_TAB, initialTab)
                    }
                    // ops may be null here. The lazy reader turns it into an empty string.
                    putString(ARG_OPS, ops)
                }
            }
    }
}
