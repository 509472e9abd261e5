/*
 * Keeps the paged list state for one sport's reminders tab and publishes it through LiveData.
 * Pages come from the repository's getMatchSubListPage call and are merged into a
 * MatchListTimeline. The initial load and refresh reset the timeline and fetch starting from an
 * empty sortStartTime. loadMore then continues from the cursor saved with the last successful
 * page. Every page fetch runs while holding one mutex, so loads never interleave. Subscription
 * changes pushed from elsewhere update or drop rows in place, and toggles go through the hub's
 * controller outside the mutex.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.R
import com.transsion.livesports.bean.LiveListItem
import com.transsion.livesports.data.matches.MatchListTimeline
import com.transsion.livesports.data.matches.MatchSubscriptionHub
import com.transsion.livesports.data.matches.MatchesRepository
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import com.transsion.livesports.data.matches.MatchesResult
import com.transsion.livesports.ui.matches.SeasonTabListState
import com.transsion.livesports.ui.matches.SeasonTabPhase
import `in`.MatchListRequest2
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.Locale

class RemindersTabViewModel(
    sportId: String,
    private val repository: MatchesRepository,
) : ViewModel() {
    /**
     * Lowercased with Locale.US so the sport sent in each request does not depend on the device
     * locale's casing rules.
     */
    private val sportId: String = sportId.lowercase(Locale.US)
    private val state = MutableLiveData(SeasonTabListState())

    val uiState: LiveData<SeasonTabListState> = state

    private val timeline = MatchListTimeline(unsorted = true)
    private val subscriptionController = MatchSubscriptionHub.controller()
    /**
     * Cursor returned with the most recent page. It is null before the first page and after a
     * reset, and while null, loadMore does nothing.
     */
    private var nextSortStartTime: String? = null
    private val mutex = Mutex()
    private var loading = false


    init {
        // Each subscription change reported for a match is applied to the timeline through
        // applyMatchChange.
        observeMatchSubscriptionChanges { change ->
            applyMatchChange(change.matchId, change.subscribed)
        }
    }

    /**
     * Changes arriving while the tab is loading or in error are ignored. A subscribe updates the
     * row's flag, while an unsubscribe removes the row. A null result from the timeline leaves the
     * state untouched.
     */
    private fun applyMatchChange(matchId: String, subscribed: Boolean) {
        val current = state.value ?: return
        if (current.phase != SeasonTabPhase.Ready && current.phase != SeasonTabPhase.Empty) return
        val updated = if (subscribed) {
            timeline.updateSubscription(matchId, isSubscribed = true)
        } else {
            timeline.removeMatch(matchId)
        } ?: return
        setState(
            current.copy(
                phase = if (updated.rows.isEmpty()) {
                    SeasonTabPhase.Empty
                } else {
                    SeasonTabPhase.Ready
                },
                items = updated.rows,
                footer = null,
                hasMoreOlder = updated.hasMoreOlder,
                isSubmitting = false,
                appendRowCount = 0,
            ),
        )
    }

    /**
     * Every request asks for 20 items. An empty sortStartTime is what the initial load sends to
     * get the first page.
     */
    private fun newRequest(sortStartTime: String) =
        MatchListRequest2(sport = sportId, sortStartTime = sortStartTime, pageSize = 20)

    fun loadInitialIfNeeded() {
        // This check reads the timeline outside the mutex; loadInitial repeats it under the lock.
        if (timeline.isReady) return
        loadInitial()
    }

    /**
     * Unlike loadInitial, this reloads even when the timeline is already ready.
     */
    fun refresh() {
        viewModelScope.launch {
            mutex.withLock {
                if (loading) return@withLock
                nextSortStartTime = null
                timeline.reset()
                loadInitialLocked()
            }
        }
    }

    private fun loadInitial() {
        viewModelScope.launch {
            mutex.withLock {
                if (timeline.isReady || loading) return@withLock
                nextSortStartTime = null
                timeline.reset()
                loadInitialLocked()
            }
        }
    }

    /**
     * Must be called while holding the mutex. Copying the current state into InitialLoading keeps
     * existing fields during the fetch. A success then replaces the whole state, dropping any
     * message or selection.
     */
    private suspend fun loadInitialLocked() {
        loading = true
        try {
            setState(state.value?.copy(phase = SeasonTabPhase.InitialLoading) ?: SeasonTabListState())
            when (val result = repository.getMatchSubListPage(newRequest(sortStartTime = ""))) {
                is MatchesResult.Success -> {
                    val page = result.data
                    nextSortStartTime = page.nextSortStartTime
                    val merged = timeline.replacePage(page)
                    if (merged.rows.isEmpty()) {
                        setState(SeasonTabListState(phase = SeasonTabPhase.Empty))
                    } else {
                        setState(
                            SeasonTabListState(
                                phase = SeasonTabPhase.Ready,
                                items = merged.rows,
                                footer = null,
                                hasMoreOlder = merged.hasMoreOlder,
                                isSubmitting = false,
                                appendRowCount = 0,
                                errorMessageRes = null,
                            ),
                        )
                    }
                }

                is MatchesResult.Failure -> {
                    // The whole state is replaced, so rows from earlier pages are cleared on
                    // failure.
                    setState(SeasonTabListState(phase = SeasonTabPhase.Error))
                }
            }
        } finally {
            // Runs even if the fetch throws or the coroutine is cancelled, so the flag never stays
            // set.
            loading = false
        }
    }

    fun loadMore() {
        val current = state.value ?: return
        // Only a Ready list that is not already loading and still has older pages may page
        // further.
        if (current.phase != SeasonTabPhase.Ready || current.isLoadingMore || !current.hasMoreOlder) return
        // The cursor is captured before launching; a null cursor means there is nothing further to
        // request.
        val cursor = nextSortStartTime ?: return

        viewModelScope.launch {
            mutex.withLock {
                // Every state below is copied from the live value, so rows removed and messages
                // set meanwhile stay; the snapshot taken before launch is only the fallback.
                setState((state.value ?: current).copy(isLoadingMore = true, appendRowCount = 0))

                when (val result = repository.getMatchSubListPage(newRequest(cursor))) {
                    is MatchesResult.Success -> {
                        val page = result.data
                        nextSortStartTime = page.nextSortStartTime
                        // An empty page ends paging by setting hasMoreOlder to false and leaving
                        // the rows unchanged.
                        if (page.items.isEmpty()) {
                            setState(
                                (state.value ?: current).copy(
                                    isLoadingMore = false,
                                    hasMoreOlder = false,
                                    errorMessageRes = null,
                                ),
                            )
                            // Returning from launch also leaves withLock, which releases the
                            // mutex.
                            return@launch
                        }
                        // appendRowCount comes from this merge and stays set until clearError
                        // resets it to 0.
                        val merged = timeline.mergeOlderPage(page)
                        setState(
                            (state.value ?: current).copy(
                                phase = SeasonTabPhase.Ready,
                                items = merged.rows,
                                isLoadingMore = false,
                                hasMoreOlder = merged.hasMoreOlder,
                                isSubmitting = false,
                                appendRowCount = merged.appendRowCount,
                                errorMessageRes = null,
                            ),
                        )
                    }

                    is MatchesResult.Failure -> {
                        // Rows and nextSortStartTime are untouched on failure, so the next
                        // loadMore retries with the same cursor.
                        setState(
                            (state.value ?: current).copy(
                                isLoadingMore = false,
                                errorMessageRes = R.string.ls_matches_list_load_error,
                            ),
                        )
                    }
                }
            }
        }
    }

    fun clearError() {
        val current = state.value ?: return
        // Resets both one-shot fields, and skips the update when both are already clear so no
        // redundant emission reaches observers.
        if (current.appendRowCount != 0 || current.errorMessageRes != null) {
            setState(current.copy(appendRowCount = 0, errorMessageRes = null))
        }
    }

    fun dismissSubscriptionMessage() {
        val current = state.value ?: return
        if (current.outcomeText != null) {
            setState(current.clearSubscriptionMessage())
        }
    }

    /**
     * An empty match id is ignored. A repeated toggle for the match already pending is dropped,
     * because selectedMatchId holds a single id.
     */
    fun toggleSubscription(item: LiveListItem, subscribed: Boolean) {
        val id = item.matchId.orEmpty()
        if (id.isEmpty()) return
        val current = state.value ?: return
        if (current.selectedMatchId == id) return

        viewModelScope.launch {
            val pending = current
                .copy(selectedMatchId = id)
                .clearSubscriptionMessage()
            setState(pending)

            val outcome = subscriptionController.setSubscribed(item, subscribed)
            // The state is read again after the network call, since rows or paging may have
            // changed while it ran.
            val afterNetwork = state.value ?: current
            val updated = afterNetwork.copy(selectedMatchId = null)
            setState(updated.withSubscriptionOutcome(outcome))
        }
    }

    private fun setState(value: SeasonTabListState) {
        // Assigning value requires the main thread. Each caller here runs either directly from the
        // UI or inside viewModelScope, which dispatches on the main thread.
        state.value = value
    }

    class Factory(
        private val sportId: String,
        private val repository: MatchesRepository = MatchesRepositoryProvider.repository(),
    ) : ViewModelProvider.Factory {
        /**
         * Whatever modelClass is requested, this returns a RemindersTabViewModel cast to T.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return RemindersTabViewModel(sportId, repository) as T
        }
    }
}
