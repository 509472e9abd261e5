/*
 * Shows a sport's seasons as a horizontal row of pills above a non-swipeable ViewPager2 of
 * standings pages, driven by the LiveData state of SportMatchesViewModel. onViewCreated wires the
 * pills, the pager and the observer, and only then asks the view model to load the sport. Each
 * state emission shows or hides the loader, an error overlay, an empty overlay, or the pill list
 * and pages. Pill taps, the pager callback and showSeasonMatches all feed the selection back
 * through viewModel.selectTab. The updatingSelection flag mutes the pager callback while the
 * fragment moves the pager itself.
 */
package com.transsion.livesports.ui.standings.sport

import analytics.SeasonTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import dn.AdRepository
import com.transsion.livesports.R
import com.transsion.livesports.ui.adapter.SeasonPillAdapter
import com.transsion.livesports.ui.matches.MatchesUiState
import com.transsion.livesports.ui.standings.host.StandingsPagerAdapter
import com.transsion.livesports.viewmodel.SportMatchesViewModel
import th.AdManager
import dn.StateViewFactory
import eo.BadgeManager

class SportStandingsFragment : Fragment() {

    private val viewModel: SportMatchesViewModel by viewModels()

    /**
     * A pill tap only moves the pager; onPageSelected then updates the view model, scrolls the
     * pills and reports the click.
     */
    private val seasonAdapter = SeasonPillAdapter { innerIndex ->
        syncInnerPagerPosition(innerIndex)
    }

    private lateinit var seasonPillRecycler: RecyclerView
    private lateinit var innerPager: ViewPager2
    private lateinit var innerLoading: View
    private lateinit var innerAdapter: StandingsPagerAdapter
    /**
     * The adapter is assigned once per view, on the first non-empty projection. setupPager resets
     * this flag so a recreated view attaches the adapter again.
     */
    private var adapterAttached = false
    /**
     * Set while showSeasonMatches changes the page, so onPageSelected does not select again or
     * report a click.
     */
    private var updatingSelection = false
    /**
     * Holds the joined season labels last handed to the pager; handleSeasonsState compares against
     * it.
     */
    private var lastSeasonKey: String? = null
    private var errorView: View? = null
    /**
     * The overlay runnable posted by showErrorState, kept so removeErrorView can cancel it before
     * it runs.
     */
    private var pendingErrorView: Runnable? = null

    companion object {
        /**
         * The competition id is stored under "initialTab" only when it is non-null; ops is stored
         * even when null.
         */
        fun newInstance(sportId: String, competitionId: String?, ops: String?): SportStandingsFragment {
            val fragment = SportStandingsFragment()
            val args = Bundle()
            args.putString("sportId", sportId)
            competitionId?.let { args.putString("initialTab", it) }
            args.putString("ops", ops)
            fragment.arguments = args
            return fragment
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
        // A missing sportId becomes an empty string rather than failing.
        val sportId = requireArguments().getString("sportId").orEmpty()

        seasonPillRecycler = view.findViewById(R.id.ls_rv_matches_season_pills)
        innerLoading = view.findViewById(R.id.ls_pb_sport_matches_loading)

        setupSeasonPills(seasonPillRecycler)
        setupPager(view.findViewById(R.id.ls_vp_matches_inner), sportId)
        observeSeasons()
        // This runs after the observer is registered, so the state that follows the selection
        // reaches handleSeasonsState.
        readInitialArguments()
    }

    /**
     * Also passed as the retry action of the error, offline and empty overlays.
     */
    fun refreshSeasons() {
        viewModel.refresh()
    }

    /**
     * Rebuilt on every call from the view model's current tabs and selected index, so each caller
     * sees the latest selection.
     */
    private fun buildProjection(): SeasonStandings.Projection =
        SeasonStandings.create(viewModel.seasonTabs, viewModel.selectedIndex)

    private fun readInitialArguments() {
        val args = requireArguments()
        val initialTab = args.getString("initialTab")
        // The initial tab is applied only once.
        initialTab?.let { args.remove("initialTab") }
        val sportId = args.getString("sportId").orEmpty()
        viewModel.onSportSelected(sportId, initialTab)
    }

    private fun observeSeasons() {
        viewModel.state.observe(viewLifecycleOwner) { state ->
            handleSeasonsState(state)
        }
    }

    private fun handleSeasonsState(state: MatchesUiState) {
        // This runs before the early returns, so the loader is also cleared when the state carries
        // an error.
        updateLoadingState(state)

        when {
            // While a reload runs with seasons already present, the pills and pages stay as they
            // are.
            state.isLoading -> return
            state.errorRes != null -> {
                showErrorState()
                return
            }
        }
        removeErrorView()
        val projection = buildProjection()
        if (projection.seasons.isEmpty()) {
            seasonPillRecycler.isVisible = false
            innerPager.isVisible = false
            showEmptyState()
            return
        }

        seasonPillRecycler.isVisible = true
        seasonAdapter.submitList(projection.seasons.map { it.pill })

        // Pages are rebuilt only when the set of seasons changes or the pager is hidden.
        val seasonKey = projection.seasons.joinToString { it.season.label }
        if (seasonKey != lastSeasonKey || !adapterAttached || !innerPager.isVisible) {
            lastSeasonKey = seasonKey
            showSeasonMatches(projection)
        }
    }

    private fun updateLoadingState(state: MatchesUiState) {
        val currentProjection = buildProjection()
        // The loader is shown only when nothing is on screen yet; a refresh with seasons loaded
        // keeps the old content visible.
        val showInnerLoader = state.isLoading && currentProjection.seasons.isEmpty()
        if (showInnerLoader) {
            seasonPillRecycler.isVisible = false
            innerPager.isVisible = false
            innerLoading.isVisible = true
        } else {
            innerLoading.isVisible = false
        }
    }

    private fun trackSeasonSelected(innerIndex: Int, item: SeasonStandings.Season) {
        val seasonTab = item.season
        SeasonTracker.reportClick(
            seasonTab.label,
            seasonTab.id,
            2,
            innerIndex
        )
    }

    private fun showSeasonMatches(projection: SeasonStandings.Projection) {
        val seasonItems = projection.seasons
        if (seasonItems.isEmpty()) return
        innerAdapter.setItems(seasonItems.map { it.season })
        // One page keeps the default; otherwise the limit is pages minus one, capped at 2: two
        // pages give 1, three or more give 2.
        innerPager.offscreenPageLimit = when (innerAdapter.itemCount) {
            0, 1 -> ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
            else -> (innerAdapter.itemCount - 1).coerceAtMost(2)
        }
        // A stale selected index is clamped to the last page, e.g. index 5 with 3 pages becomes 2.
        val targetIndex = projection.selectedIndex.coerceIn(0, innerAdapter.itemCount - 1)
        updatingSelection = true
        if (!adapterAttached) {
            innerPager.adapter = innerAdapter
            adapterAttached = true
        }
        innerPager.setCurrentItem(targetIndex, false)
        // The view model is told the tab behind the clamped page, so its selection matches what is
        // shown.
        viewModel.selectTab(seasonItems[targetIndex].tabIndex)
        updatingSelection = false
        innerPager.isVisible = true
        innerLoading.isVisible = false
        // Every rebuild reports a show event for each season, with its position in the list.
        seasonItems.forEachIndexed { index, seasonItem ->
            val seasonTab = seasonItem.season
            SeasonTracker.reportShow(
                seasonTab.label,
                seasonTab.id,
                2,
                index
            )
        }
    }

    private fun syncInnerPagerPosition(innerIndex: Int) {
        // Taps are ignored while the pager is hidden, and a tap on the current page does nothing.
        if (innerPager.isVisible && innerPager.currentItem != innerIndex) {
            innerPager.setCurrentItem(innerIndex, false)
        }
    }

    private fun setupPager(viewPager: ViewPager2, sportId: String) {
        innerPager = viewPager
        innerAdapter = StandingsPagerAdapter(this, sportId)
        adapterAttached = false
        // Swiping is off, so pages change only through pill taps or showSeasonMatches.
        viewPager.isUserInputEnabled = false
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                if (updatingSelection) return
                // A position beyond the current projection is ignored rather than selecting a
                // wrong tab.
                val item = buildProjection().seasons.getOrNull(position) ?: return
                viewModel.selectTab(item.tabIndex)
                seasonPillRecycler.smoothScrollToPosition(position)
                trackSeasonSelected(position, item)
            }
        })
    }

    private fun setupSeasonPills(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        recyclerView.adapter = seasonAdapter
    }

    private fun showEmptyState() {
        removeErrorView()
        innerPager.isVisible = false
        innerLoading.isVisible = false
        // Without a factory the empty state leaves only the hidden pager and loader.
        val factory = AdRepository.viewFactory
        if (factory != null) {
            // The empty overlay is added at once, unlike the posted error overlay, and sits in the
            // pager's parent at full size.
            val parent = innerPager.parent as? ViewGroup ?: return
            val view = factory.createErrorView(requireContext(), onRetry = ::refreshSeasons)
            errorView = view
            parent.addView(
                view,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
        }
    }

    private fun showErrorState() {
        removeErrorView()
        innerPager.isVisible = false
        innerLoading.isVisible = false
        val factory = AdRepository.viewFactory
        if (factory == null) {
            // Without a factory a toast is shown instead of an overlay.
            BadgeManager.showToast(requireContext(), R.string.ls_matches_seasons_load_error)
            return
        }
        val parent = innerPager.parent as? ViewGroup ?: return
        // The overlay is added on a later frame, so addErrorView must recheck that the fragment is
        // still attached. removeErrorView cancels it if it has not run yet.
        innerPager.post(Runnable { addErrorView(factory, parent) }.also { pendingErrorView = it })
    }

    private fun addErrorView(
        factory: StateViewFactory,
        parent: ViewGroup
    ) {
        if (!isAdded || context == null) {
            return
        }
        // The network check chooses the offline view over the generic error view.
        val view = if (isNetworkAvailable()) {
            factory.createErrorView(requireContext(), onRetry = ::refreshSeasons)
        } else {
            factory.createOfflineView(requireContext(), onRetry = ::refreshSeasons)
        }
        errorView = view
        parent.addView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
    }

    private fun removeErrorView() {
        // The pending runnable is cancelled first, so an overlay posted earlier cannot appear over
        // content shown later.
        pendingErrorView?.let { innerPager.removeCallbacks(it) }
        pendingErrorView = null
        errorView?.let { view ->
            val parent = view.parent as? ViewGroup
            parent?.removeView(view)
        }
        errorView = null
    }

    private fun isNetworkAvailable(): Boolean {
        // Without a context this reports connected, so the generic error view is chosen.
        context ?: return true
        return AdManager.isConnected()
    }
}
