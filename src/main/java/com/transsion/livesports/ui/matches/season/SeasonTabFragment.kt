/*
 * A match-list tab for one season whose data comes from a SeasonTabViewModel keyed by the sport
 * and season ids in its arguments, with rendering done through the base class hooks. Base class
 * callbacks for refresh, jump to current, paging up and down, and prepended rows are forwarded to
 * the view model. A day picked in the calendar sheet comes back as a fragment result and becomes a
 * date filter. In standalone mode the tab tells a parent ReadyListener once, on its first ready,
 * non-empty list.
 */
package com.transsion.livesports.ui.matches.season

import android.os.Bundle
import androidx.fragment.app.viewModels
import com.transsion.livesports.R
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.ui.matches.BaseMatchListTabFragment
import com.transsion.livesports.ui.matches.SeasonTabListState
import com.transsion.livesports.ui.matches.SeasonTabPhase
import com.transsion.livesports.ui.matches.calendar.CalendarArgs
import com.transsion.livesports.ui.matches.calendar.MatchCalendarBottomSheet
import com.transsion.livesports.ui.matches.sport.SportMatchesFragment
import com.transsion.livesports.ui.matches.util.MatchListEmptyStateBinder
import com.transsion.livesports.viewmodel.SeasonTabViewModel
import login.LoginGate
import java.time.LocalDate

/**
 * Match list tab for one season, with a calendar jump.
 */
class SeasonTabFragment : BaseMatchListTabFragment() {

    companion object {

        private const val ARG_SPORT_ID = "sportId"
        private const val ARG_SEASON_ID = "seasonId"
        private const val ARG_DISPLAY_MODE = "displayMode"
        private const val ARG_OPS = "ops"
        private const val TAG_CALENDAR_SHEET = "match_calendar_sheet"

        /**
         * The mode is stored by its enum name, and a null ops is stored as a null string.
         */
        fun newInstance(
            sportId: String,
            seasonId: String,
            mode: SeasonDisplayMode = SeasonDisplayMode.NESTED,
            ops: String? = null,
        ): SeasonTabFragment {
            return SeasonTabFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_SPORT_ID, sportId)
                    putString(ARG_SEASON_ID, seasonId)
                    putString(ARG_DISPLAY_MODE, mode.name)
                    putString(ARG_OPS, ops)
                }
            }
        }
    }

    /**
     * requireArguments throws if the fragment was built without arguments, while a missing key
     * only yields an empty id.
     */
    private val sportId: String by lazy {
        requireArguments().getString(ARG_SPORT_ID).orEmpty()
    }

    private val seasonId: String by lazy {
        requireArguments().getString(ARG_SEASON_ID).orEmpty()
    }

    /**
     * An absent or unknown name falls back to NESTED, since runCatching turns the exception from
     * valueOf into null.
     */
    private val displayMode: SeasonDisplayMode by lazy {
        requireArguments().getString(ARG_DISPLAY_MODE)
            ?.let { name -> runCatching { SeasonDisplayMode.valueOf(name) }.getOrNull() }
            ?: SeasonDisplayMode.NESTED
    }

    interface ReadyListener {

        /**
         * Called once when a standalone tab first shows a ready, non-empty list.
         */
        fun onReady()
    }

    private val viewModel: SeasonTabViewModel by viewModels {
        SeasonTabViewModel.ViewModelFactory(sportId, seasonId)
    }

    /**
     * This flag is a plain field and is not saved, so it resets whenever the fragment instance is
     * recreated.
     */
    private var readyNotified = false

    override fun bindViewModel() {
        // The listener sits on the child manager because the sheet is shown there. getLong returns
        // 0 for a missing key, which would filter to the epoch's first day.
        childFragmentManager.setFragmentResultListener(MatchCalendarBottomSheet.EXTRA_DATE_RESULT, viewLifecycleOwner) { _, bundle ->
            val epochDay = bundle.getLong(MatchCalendarBottomSheet.EXTRA_DATE_EPOCH_DAY)
            viewModel.filterByDate(LocalDate.ofEpochDay(epochDay))
        }
        viewModel.uiState.observe(viewLifecycleOwner) { state ->
            renderSeasonState(state)
        }
    }

    override fun lazyLoadData() {
        viewModel.loadIfEmpty()
    }

    override fun onCalendarRequested() {
        openCalendar()
    }

    fun openCalendar() {
        // The sheet opens only when the view model hands the arguments back through this callback.
        viewModel.prepareCalendarArgs { args ->
            showCalendarSheet(args)
        }
    }

    override fun hasCalendarFab(): Boolean = true

    override fun useProviderForEmpty(): Boolean = true

    override fun getEmptyTitleRes(scene: MatchListEmptyStateBinder.Scene): Int {
        return when (scene) {
            MatchListEmptyStateBinder.Scene.NO_MATCH_ON_DAY ->
                R.string.ls_matches_list_empty_day

            else -> super.getEmptyTitleRes(scene)
        }
    }

    override fun showsRefreshFab(): Boolean = true

    override fun showsToCurrentPill(): Boolean = true

    /**
     * A full refresh is delegated to the parent; when the parent is not a SportMatchesFragment,
     * nothing happens.
     */
    override fun onRefreshRequested() {
        (parentFragment as? SportMatchesFragment)?.reload()
    }

    override fun onRefreshSelectedDate() {
        viewModel.refreshSelectedDate()
    }

    override fun onScrollToCurrent() {
        viewModel.reload()
    }

    override fun onLoadMoreTop() {
        viewModel.loadOlder()
    }

    override fun onLoadMoreBottom() {
        viewModel.loadNewer()
    }

    override fun onSeasonChanged() {
        viewModel.clearSubscriptionMessage()
    }

    override fun onListUpdated() {
        viewModel.clearError()
    }

    /**
     * Both the pending scroll and the prepended-row count are cleared once the base class reports
     * rows inserted above.
     */
    override fun onRowsPrepended() {
        viewModel.clearPendingScroll()
        viewModel.clearPrependedRowCount()
    }

    override fun renderSeasonState(state: SeasonTabListState) {
        super.renderSeasonState(state)
        // Nested tabs never notify, and a standalone tab stops checking after its first
        // notification.
        if (displayMode != SeasonDisplayMode.STANDALONE || readyNotified) return
        if (state.phase == SeasonTabPhase.Ready && state.items.isNotEmpty()) {
            readyNotified = true
            (parentFragment as? ReadyListener)?.onReady()
        }
    }

    override fun onNotifyChanged(item: LiveListItem, subscribe: Boolean) {
        // A detached fragment has no activity, so the tap is dropped. The subscription toggles
        // only in LoginGate's success callback.
        val activity = activity ?: return
        LoginGate.requireLogin(
            context = activity,
            onSuccess = {
                viewModel.toggleSubscription(item, subscribe)
            },
            onCancel = {
                LoginGate.launchLogin(activity)
            },
        )
    }

    private fun showCalendarSheet(args: CalendarArgs) {
        // Guards against the callback arriving after the fragment has been removed.
        if (!isAdded) return
        // The tag check keeps a second sheet from stacking when the calendar is requested while
        // one is still open.
        if (childFragmentManager.findFragmentByTag(TAG_CALENDAR_SHEET) != null) return
        MatchCalendarBottomSheet.newInstance(args)
            .show(childFragmentManager, TAG_CALENDAR_SHEET)
    }
}
