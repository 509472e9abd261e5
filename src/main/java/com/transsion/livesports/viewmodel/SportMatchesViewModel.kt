/*
 * Keeps the season pills for one sport's matches screen. onSportSelected and refresh both go
 * through loadSeasons, which shows cached seasons at once and then revalidates them in a
 * coroutine. The coroutine applies the remote seasons only when they differ from the cached ones.
 * applySeasons rebuilds the tabs and picks the selection through resolveInitialIndex, and
 * emitState publishes a MatchesUiState built from sportId, seasonTabs and selectedIndex. The
 * synchronous path and the coroutine share seasons, seasonTabs and selectedIndex, and starting a
 * new load cancels the previous job.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.R
import com.transsion.livesports.data.matches.MatchSeasons
import com.transsion.livesports.data.matches.MatchesRepository
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import com.transsion.livesports.data.matches.MatchesResult
import com.transsion.livesports.ui.matches.MatchesUiState
import com.transsion.livesports.ui.matches.SeasonItem
import com.transsion.livesports.ui.matches.SeasonPillType
import `in`.Season
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import matchtabs.MatchTab
import matchtabs.MatchTabs

class SportMatchesViewModel(
    private val repository: MatchesRepository = MatchesRepositoryProvider.repository()
) : ViewModel() {

    private val mutableState = MutableLiveData<MatchesUiState>()
    val state: LiveData<MatchesUiState> = mutableState

    private var sportId: String = ""
    private var seasons: List<Season> = emptyList()
    var seasonTabs: List<MatchTab> = listOf(MatchTab.MyReminders)
        private set
    var selectedIndex: Int = 0
        private set
    private var hintConsumed = false
    /** The running season load; a newer load cancels it so its late result can't overwrite. */
    private var loadJob: Job? = null

    fun onSportSelected(sportId: String, initialTabHint: String?) {
        this.sportId = sportId
        // The initial tab hint is honoured only once.
        val hint = if (hintConsumed) null else initialTabHint.also { if (it != null) hintConsumed = true }
        // The first call, before any state exists, may show loading and does not try to keep a
        // selection. Later calls keep the selected season and never show the spinner.
        loadSeasons(
            preserveSelection = mutableState.value != null,
            showLoading = mutableState.value == null,
            initialTabHint = hint
        )
    }

    fun refresh() {
        // No sport has been chosen yet, so there is nothing to reload.
        if (sportId.isEmpty()) return
        loadSeasons(preserveSelection = true, showLoading = false, initialTabHint = null)
    }

    fun selectTab(index: Int) {
        // An out-of-range or unchanged index leaves the state untouched and emits nothing.
        if (index !in seasonTabs.indices || selectedIndex == index) return
        selectedIndex = index
        emitState()
    }

    private fun loadSeasons(
        preserveSelection: Boolean,
        showLoading: Boolean,
        initialTabHint: String?
    ) {
        // Only a SeasonTab gives an id. When MyReminders is selected this is null, so the
        // selection falls back to the hint or the default index.
        val previousSeasonId = if (preserveSelection) {
            (seasonTabs.getOrNull(selectedIndex) as? MatchTab.SeasonTab)?.season?.id
        } else null

        val cached = repository.peekCachedLeagueTab()?.let { MatchSeasons.seasonsFor(it, sportId) }.orEmpty()
        if (cached.isNotEmpty()) {
            applySeasons(cached, previousSeasonId, preserveSelection, initialTabHint)
        } else if (showLoading) {
            emitState(showLoading = true)
        }

        // Records the index shown after the cache was applied. The coroutine compares against it
        // to detect a tab the user picked during the fetch.
        val shownIndex = selectedIndex
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = repository.revalidateLeagueTab()) {
                is MatchesResult.Success -> {
                    val remote = MatchSeasons.seasonsFor(result.data, sportId)
                    if (cached.isNotEmpty() && MatchSeasons.sameSeasons(cached, remote)) {
                        if (showLoading && cached.isEmpty()) emitState()
                    } else {
                        // A season tab picked while the fetch ran wins over the one captured before.
                        val picked = if (selectedIndex != shownIndex) (seasonTabs.getOrNull(selectedIndex) as? MatchTab.SeasonTab)?.season?.id else null
                        // For example, if the user moved from tab 2 to tab 3 mid-fetch, picked is
                        // tab 3's season id. Forcing preserveSelection to true makes
                        // resolveInitialIndex look that season up in the new tabs.
                        applySeasons(remote, picked ?: previousSeasonId, preserveSelection || picked != null, initialTabHint)
                    }
                }
                is MatchesResult.Failure -> {
                    // When cached seasons are already on screen, a failed revalidation keeps them
                    // and shows no error. Otherwise the tabs drop back to MyReminders alone.
                    if (cached.isEmpty()) {
                        seasons = emptyList()
                        seasonTabs = listOf(MatchTab.MyReminders)
                        selectedIndex = 0
                        emitState(errorRes = R.string.ls_matches_seasons_load_error)
                    }
                }
            }
        }
    }

    private fun applySeasons(
        list: List<Season>,
        previousSeasonId: String?,
        preserveSelection: Boolean,
        initialTabHint: String?
    ) {
        seasons = list
        seasonTabs = MatchTabs.buildTabs(seasons)
        selectedIndex = resolveInitialIndex(previousSeasonId, preserveSelection, initialTabHint)
        emitState()
    }

    private fun resolveInitialIndex(
        previousSeasonId: String?,
        preserveSelection: Boolean,
        initialTabHint: String?
    ): Int {
        // Matching by season id rather than by position keeps the same season selected even if the
        // remote list reorders seasons or inserts new ones. If the id is gone, the lookup falls
        // through to the rules below.
        if (preserveSelection && previousSeasonId != null) {
            val byId = seasonTabs.indexOfFirst { tab ->
                (tab as? MatchTab.SeasonTab)?.season?.id == previousSeasonId
            }
            if (byId >= 0) return byId
        }
        // The hint is only checked when no preserved season matched.
        if (initialTabHint == "reminders") return 0
        return MatchTabs.defaultIndex(seasons.size)
    }

    private fun buildPills(selected: Int): List<SeasonItem> =
        seasonTabs.mapIndexed { index, tab ->
            when (tab) {
                MatchTab.MyReminders -> SeasonItem(
                    id = "my_reminders",
                    type = SeasonPillType.MY_REMINDERS,
                    isSelected = index == selected
                )
                is MatchTab.SeasonTab -> SeasonItem(
                    id = tab.season.id,
                    type = SeasonPillType.SEASON,
                    label = tab.season.name,
                    isSelected = index == selected
                )
            }
        }

    private fun emitState(
        showLoading: Boolean = false,
        errorRes: Int? = null,
    ) {
        // isLoading and errorRes default to off, so any later emit clears a spinner or error that
        // was shown before.
        mutableState.value = MatchesUiState(
            sportId = sportId,
            pills = buildPills(selectedIndex),
            selectedIndex = selectedIndex,
            isLoading = showLoading,
            errorRes = errorRes
        )
    }
}
