/*
 * Drives one season's match list tab: loads a first page of matches, pages older and newer results
 * around it, or switches to a single calendar day, and publishes each step as a SeasonTabListState
 * through LiveData. Every load runs in viewModelScope under one mutex, so a reset, a day filter
 * and a page merge never interleave on the shared MatchListTimeline, which turns the pages into
 * rows. Day mode is marked by a non-null timeline.anchorTime, and while it is set loadNewer and
 * loadOlder return at once. Subscription changes from the hub patch rows in place without a
 * reload.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.R
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.MatchSubscriptionChange
import com.transsion.livesports.data.matches.MatchListTimeline
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.data.matches.MatchesRepository
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import com.transsion.livesports.data.matches.MatchesResult
import com.transsion.livesports.data.matches.model.MatchListDirection
import com.transsion.livesports.ui.matches.ListRow
import com.transsion.livesports.ui.matches.ScrollPosition
import com.transsion.livesports.ui.matches.SeasonTabPhase
import com.transsion.livesports.ui.matches.SeasonTabListState
import com.transsion.livesports.ui.matches.calendar.CalendarArgs
import `in`.MatchDayRequest
import `in`.MatchListRequest
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Keeps the timeline and the published state in step; state is rebuilt from timeline snapshots
 * after every load, merge or subscription update.
 */
class SeasonTabViewModel(
    private val sportId: String,
    private val seasonId: String,
    private val repository: MatchesRepository
) : ViewModel() {

    /**
     * Written only through publishState; the LiveData starts with a default SeasonTabListState, so
     * readers that use `?: return` go on only if a null value has been set.
     */
    private val stateLiveData = MutableLiveData(SeasonTabListState())
    val uiState: LiveData<SeasonTabListState> = stateLiveData

    /**
     * Holds the merged rows, the edge start times used as paging cursors and anchorTime, the
     * selected day as an epoch day count.
     */
    private val timeline = MatchListTimeline()
    /**
     * Serialises the coroutine loads; the clear methods, toggleSubscription and
     * applyTimelineUpdate write state without taking it.
     */
    private val mutex = Mutex()
    /**
     * Performs the actual subscribe or unsubscribe call for toggleSubscription.
     */
    private val subscriptionController = MatchSubscriptionHub.controller()

    init {
        // Registered once for the life of the ViewModel; every change is routed through
        // applyTimelineUpdate.
        observeMatchSubscriptionChanges { handleSubscriptionChange(it) }
    }

    /**
     * Repeats whichever load produced the current list: the selected day if one is set, otherwise
     * the paged list from the start.
     */
    fun refreshSelectedDate() {
        val anchor = timeline.anchorTime
        if (anchor != null) {
            filterByDate(LocalDate.ofEpochDay(anchor))
        } else {
            loadInitial()
        }
    }

    fun reload() {
        loadInitial()
    }

    /**
     * selectedMatchId marks the match whose request is running, so repeated taps on that same
     * match are ignored until the outcome is published.
     */
    fun toggleSubscription(item: LiveListItem, subscribe: Boolean) {
        val id = item.matchId.orEmpty()
        if (id.isEmpty()) return
        val current = stateLiveData.value ?: return
        if (current.selectedMatchId == id) return
        viewModelScope.launch {
            publishState(
                current.copy(selectedMatchId = id).clearSubscriptionMessage()
            )
            val outcome = subscriptionController.setSubscribed(item, subscribe)
            // Re-read after the suspend because loads or other updates may have published newer
            // state meanwhile; copying the stale `current` would drop them.
            val latest = stateLiveData.value ?: current
            publishState(
                latest.copy(selectedMatchId = null)
                    .withSubscriptionOutcome(outcome)
            )
        }
    }

    /**
     * Replaces the list with the matches of one day in the device's time zone, starting from a
     * fresh state rather than copying the old one.
     */
    fun filterByDate(date: LocalDate) {
        viewModelScope.launch {
            mutex.withLock {
                timeline.reset()
                val anchorTime = date.toEpochDay()
                // Stored as epoch days; for example 2 January 1970 is 1, and refreshSelectedDate
                // turns it back with LocalDate.ofEpochDay.
                timeline.anchorTime = anchorTime
                publishState(SeasonTabListState(phase = SeasonTabPhase.InitialLoading))
                val zone = ZoneId.systemDefault()
                when (val result = repository.getMatchRangeList(MatchDayRequest.create(seasonId, date, zone))) {
                    is MatchesResult.Success -> {
                        // The day result is one complete page, so hasMore is forced false before
                        // the timeline sees it and both paging flags below stay false.
                        val page = result.data.copy(hasMore = false)
                        val snapshot = timeline.replacePage(page)
                        if (snapshot.rows.isEmpty()) {
                            publishState(
                                SeasonTabListState(
                                    phase = SeasonTabPhase.Empty,
                                    hasLoaded = true,
                                    anchorTime = anchorTime
                                )
                            )
                        } else {
                            // Scrolls to the first match row, past any leading header rows: for
                            // rows [header, match, match] the index is 1. indexOfFirst gives -1
                            // when there is no match row, which takeIf turns into no scroll.
                            val pendingScrollRow = snapshot.rows
                                .indexOfFirst { it is ListRow.MatchItemRow }
                                .takeIf { it >= 0 }
                                ?.let { ScrollPosition(row = it) }
                            publishState(
                                SeasonTabListState(
                                    phase = SeasonTabPhase.Ready,
                                    items = snapshot.rows,
                                    pendingScrollRow = pendingScrollRow,
                                    hasMoreOlder = false,
                                    hasMoreNewer = false,
                                    hasLoaded = true,
                                    anchorTime = anchorTime
                                )
                            )
                        }
                    }
                    is MatchesResult.Failure -> {
                        publishState(
                            SeasonTabListState(
                                phase = SeasonTabPhase.Error,
                                errorMessageRes = R.string.ls_matches_list_load_error,
                                hasLoaded = true,
                                anchorTime = anchorTime
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Skips the fetch once the timeline reports it is ready, so returning to the tab keeps the
     * loaded list.
     */
    fun loadIfEmpty() {
        if (timeline.isReady) return
        loadInitial()
    }

    fun loadInitial() {
        viewModelScope.launch {
            mutex.withLock {
                timeline.reset()
                // Copies the previous state, so its items and flags stay in place while the phase
                // shows loading; it falls back to the default state only if the value is null.
                publishState(stateLiveData.value?.copy(phase = SeasonTabPhase.InitialLoading) ?: SeasonTabListState())
                when (val result = repository.getMatchListPage(buildRequest())) {
                    is MatchesResult.Success -> {
                        val snapshot = timeline.replacePage(result.data)
                        if (snapshot.rows.isEmpty()) {
                            publishState(SeasonTabListState(phase = SeasonTabPhase.Empty))
                        } else {
                            // Scrolls to the timeline's anchor row when it has one; with no anchor
                            // the list opens without a scroll request.
                            val pending = snapshot.anchorRowIndex?.let { ScrollPosition(it) }
                            publishState(
                                SeasonTabListState(
                                    phase = SeasonTabPhase.Ready,
                                    items = snapshot.rows,
                                    pendingScrollRow = pending,
                                    hasLoaded = true,
                                    anchorTime = null,
                                    hasMoreOlder = snapshot.hasMoreOlder,
                                    hasMoreNewer = snapshot.hasMoreNewer
                                )
                            )
                        }
                    }
                    is MatchesResult.Failure -> {
                        publishState(
                            SeasonTabListState(
                                phase = SeasonTabPhase.Error
                            )
                        )
                    }
                }
            }
        }
    }

    fun loadNewer() {
        // No paging while a specific date is selected.
        if (timeline.anchorTime != null) return
        // Cheap check outside the lock so that taps while loading or at the end of the list launch
        // nothing.
        val current = stateLiveData.value ?: return
        if (current.phase != SeasonTabPhase.Ready || current.isLoadingNewer || !current.hasMoreNewer) return
        // The latest start time in the timeline is the cursor for the forward request; with no
        // rows to take it from there is nothing to page.
        val timestamp = timeline.getLatestStartTime() ?: return
        viewModelScope.launch {
            mutex.withLock {
                val state = stateLiveData.value ?: return@withLock
                // Checked again under the lock because another coroutine may have started or
                // finished a newer load while this one waited.
                if (state.isLoadingNewer || !state.hasMoreNewer) return@withLock
                // Appending at the bottom shifts no rows above the viewport, so any leftover
                // prepended count is cleared here.
                publishState(state.copy(isLoadingNewer = true, prependedRowCount = 0))
                when (val result = repository.getMatchListPage(
                    buildRequest(timestamp, MatchListDirection.FORWARD)
                )) {
                    is MatchesResult.Success -> {
                        val page = result.data
                        // An empty page ends forward paging: hasMoreNewer goes false and later
                        // calls stop at the early checks.
                        if (page.items.isEmpty()) {
                            publishState(
                                (stateLiveData.value ?: state).copy(
                                    isLoadingNewer = false,
                                    hasMoreNewer = false,
                                    errorMessageRes = null
                                )
                            )
                        } else {
                            val snapshot = timeline.mergeNewerPage(page)
                            publishState(
                                (stateLiveData.value ?: state).copy(
                                    phase = SeasonTabPhase.Ready,
                                    items = snapshot.rows,
                                    hasMoreOlder = snapshot.hasMoreOlder,
                                    hasMoreNewer = snapshot.hasMoreNewer,
                                    isLoadingNewer = false,
                                    errorMessageRes = null
                                )
                            )
                        }
                    }
                    is MatchesResult.Failure -> {
                        // A failed page keeps the rows and hasMoreNewer, so the user can retry;
                        // only the loading flag and the error message change.
                        publishState(
                            (stateLiveData.value ?: state).copy(
                                isLoadingNewer = false,
                                errorMessageRes = R.string.ls_matches_list_load_error
                            )
                        )
                    }
                }
            }
        }
    }

    fun loadOlder() {
        // No paging while a specific date is selected.
        if (timeline.anchorTime != null) return
        val current = stateLiveData.value ?: return
        if (current.phase != SeasonTabPhase.Ready || current.isLoadingOlder || !current.hasMoreOlder) return
        // The earliest start time is the cursor for the backward request.
        val timestamp = timeline.getEarliestStartTime() ?: return
        viewModelScope.launch {
            mutex.withLock {
                val state = stateLiveData.value ?: return@withLock
                if (state.isLoadingOlder || !state.hasMoreOlder) return@withLock
                publishState(state.copy(isLoadingOlder = true, prependedRowCount = 0))
                when (val result = repository.getMatchListPage(
                    buildRequest(timestamp, MatchListDirection.BACKWARD)
                )) {
                    is MatchesResult.Success -> {
                        val page = result.data
                        if (page.items.isEmpty()) {
                            publishState(
                                (stateLiveData.value ?: state).copy(
                                    isLoadingOlder = false,
                                    hasMoreOlder = false,
                                    errorMessageRes = null
                                )
                            )
                        } else {
                            val snapshot = timeline.mergeOlderPage(page)
                            publishState(
                                (stateLiveData.value ?: state).copy(
                                    phase = SeasonTabPhase.Ready,
                                    items = snapshot.rows,
                                    hasMoreOlder = snapshot.hasMoreOlder,
                                    hasMoreNewer = snapshot.hasMoreNewer,
                                    prependedRowCount = snapshot.prependRowCount,
                                    isLoadingOlder = false,
                                    errorMessageRes = null
                                )
                            )
                        }
                    }
                    is MatchesResult.Failure -> {
                        publishState(
                            (stateLiveData.value ?: state).copy(
                                isLoadingOlder = false,
                                errorMessageRes = R.string.ls_matches_list_load_error
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Each clear method publishes only when the field is set, so observers get no repeat emission
     * of an unchanged state.
     */
    fun clearPrependedRowCount() {
        val state = stateLiveData.value ?: return
        if (state.prependedRowCount != 0) {
            publishState(state.copy(prependedRowCount = 0))
        }
    }

    fun clearError() {
        val state = stateLiveData.value ?: return
        if (state.errorMessageRes != null) {
            publishState(state.copy(errorMessageRes = null))
        }
    }

    fun clearPendingScroll() {
        val state = stateLiveData.value ?: return
        if (state.pendingScrollRow != null) {
            publishState(state.copy(pendingScrollRow = null))
        }
    }

    fun clearSubscriptionMessage() {
        val state = stateLiveData.value ?: return
        if (state.outcomeText != null) {
            publishState(state.clearSubscriptionMessage())
        }
    }

    /**
     * Runs in a coroutine because the season bounds may need a repository call; onReady is invoked
     * once with the result.
     */
    fun prepareCalendarArgs(onReady: (CalendarArgs) -> Unit) {
        viewModelScope.launch {
            val (minDate, maxDate) = resolveSeasonBounds()
            val anchorDay = timeline.anchorTime
            // Opens on the selected day, or on today, clamped into the season; coerceIn throws if
            // min is after max, which resolveSeasonBounds never returns.
            val initialDate = (anchorDay?.let { LocalDate.ofEpochDay(it) }
                ?: LocalDate.now(ZoneId.systemDefault()))
                .coerceIn(minDate, maxDate)
            onReady(
                CalendarArgs(
                    minDate = minDate,
                    maxDate = maxDate,
                    initialDate = initialDate
                )
            )
        }
    }

    /**
     * Each side falls back on its own to 90 days before or after today when the season or that
     * time is missing; a failed lookup uses both fallbacks.
     */
    private suspend fun resolveSeasonBounds(): Pair<LocalDate, LocalDate> {
        val zone = ZoneId.systemDefault()
        val fallbackMin = LocalDate.now(zone).minusDays(90)
        val fallbackMax = LocalDate.now(zone).plusDays(90)
        return when (val result = repository.getSeasonById(seasonId)) {
            is MatchesResult.Success -> {
                val season = result.data
                val minDate = season.startTime?.let { epochMillisToDate(it, zone) } ?: fallbackMin
                val maxDate = season.endTime?.let { epochMillisToDate(it, zone) } ?: fallbackMax
                // Mixed bounds can invert: with no start time and an end 200 days ago, min is
                // today minus 90 days, which is after max, so both fallbacks are used instead.
                if (minDate.isAfter(maxDate)) {
                    fallbackMin to fallbackMax
                } else {
                    minDate to maxDate
                }
            }
            is MatchesResult.Failure -> fallbackMin to fallbackMax
        }
    }

    /**
     * Called with no arguments for the first page, with null cursor and direction; paging passes
     * an edge start time and a direction. The season id is sent as the league.
     */
    private fun buildRequest(
        sortStartTime: Long? = null,
        direction: MatchListDirection? = null,
        count: Int = 15
    ) = MatchListRequest(
        league = seasonId,
        pageSize = count,
        sortStartTime = sortStartTime,
        direction = direction
    )

    /**
     * Converts in the zone passed in, which is the system zone here, so a season edge near
     * midnight UTC can land on a different local day.
     */
    private fun epochMillisToDate(millis: Long, zone: ZoneId): LocalDate =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate()

    /**
     * Hub changes only flip the subscription flag; rows are never removed, since
     * removeIfUnsubscribed is false.
     */
    private fun handleSubscriptionChange(change: MatchSubscriptionChange) {
        applyTimelineUpdate(
            matchId = change.matchId,
            subscribed = change.subscribed,
            removeIfUnsubscribed = false
        )
    }

    private fun applyTimelineUpdate(
        matchId: String,
        subscribed: Boolean,
        removeIfUnsubscribed: Boolean
    ) {
        val state = stateLiveData.value ?: return
        // Updates only a ready list; during loading, errors or the empty state the change is
        // dropped, and the next load fetches fresh rows.
        if (state.phase != SeasonTabPhase.Ready) return
        val snapshot = if (!subscribed && removeIfUnsubscribed) {
            timeline.removeMatch(matchId)
        } else {
            timeline.updateSubscription(matchId, subscribed)
        } ?: return
        publishState(
            state.copy(
                phase = if (snapshot.rows.isEmpty()) SeasonTabPhase.Empty else SeasonTabPhase.Ready,
                items = snapshot.rows,
                hasMoreOlder = snapshot.hasMoreOlder,
                hasMoreNewer = snapshot.hasMoreNewer
            )
        )
    }

    private fun publishState(state: SeasonTabListState) {
        // Sets the value directly, so callers must be on the main thread; viewModelScope
        // dispatches on the main thread.
        stateLiveData.value = state
    }

    /**
     * The repository defaults to the shared provider, so screens need only pass the two ids.
     */
    class ViewModelFactory(
        private val sportId: String,
        private val seasonId: String,
        private val repository: MatchesRepository = MatchesRepositoryProvider.repository()
    ) : ViewModelProvider.Factory {

        /**
         * The cast is unchecked: the factory builds a SeasonTabViewModel whatever modelClass is
         * asked for.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            SeasonTabViewModel(
                sportId = sportId,
                seasonId = seasonId,
                repository = repository
            ) as T
    }
}
