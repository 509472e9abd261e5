/*
 * Holds the sports tab bar state for the matches screen. Choosing a sport shows any cached league
 * data from the repository at once, then revalidates it and applies the fresh data only when it
 * differs from the cache. League data becomes a list of sport tabs keyed by their lower-cased
 * names. The selected index is either matched to the requested sport or carried over from the
 * current state. An error state appears only when nothing was cached and the fetch fails.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.R
import com.transsion.livesports.data.matches.MatchChangeUtils
import com.transsion.livesports.data.matches.MatchesRepository
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import com.transsion.livesports.data.matches.MatchesResult
import com.transsion.livesports.ui.matches.MatchesState
import com.transsion.livesports.ui.matches.SportItem
import `in`.LeagueTab
import kotlinx.coroutines.launch
import java.util.Locale

class MatchesHostViewModel(
    private val repository: MatchesRepository = MatchesRepositoryProvider.repository()
) : ViewModel() {

    private val _state = MutableLiveData(MatchesState())
    val stateLiveData: LiveData<MatchesState> = _state

    /**
     * The lower-cased sport from the last selectSport call, used to pick a tab only when the tab
     * list is built from scratch.
     */
    private var currentSport: String? = null

    fun selectSport(sportName: String?) {
        val normalized = normalizeSport(sportName)
        currentSport = normalized
        loadLeagueTab()
    }

    fun selectTab(index: Int) {
        val currentState = _state.value ?: return
        val tabs = currentState.sports
        // Out-of-range or unchanged indices are ignored, so observers are never notified without a
        // real change.
        if (index !in tabs.indices) return
        if (currentState.selectedIndex == index) return
        _state.value = currentState.copy(selectedIndex = index)
    }

    private fun loadLeagueTab() {
        val cached = repository.peekCachedLeagueTab()
        if (cached != null) {
            // The requested sport is honoured only when no tabs are showing yet; otherwise the
            // current tab index is kept.
            val hasVisibleTabs = _state.value?.sports?.isNotEmpty() == true
            applyLeagueData(cached, resetToSport = !hasVisibleTabs)
        } else {
            // With no cache, the whole state is replaced, so any earlier tabs are cleared while
            // the fetch runs.
            _state.value = MatchesState(loading = true)
        }

        viewModelScope.launch {
            when (val result = repository.revalidateLeagueTab()) {
                is MatchesResult.Success -> {
                    // Identical fresh data is not re-applied. When a cache was already shown, the
                    // user's current index is kept instead of jumping to the requested sport.
                    if (cached == null || !MatchChangeUtils.isSame(cached, result.data)) {
                        applyLeagueData(result.data, resetToSport = cached == null)
                    }
                }
                is MatchesResult.Failure -> {
                    // A failed refresh after cached data was shown leaves the cached tabs in
                    // place.
                    if (cached == null) {
                        _state.value = MatchesState(
                            loading = false,
                            errorRes = R.string.ls_matches_seasons_load_error,
                            sports = emptyList(),
                            selectedIndex = 0
                        )
                    }
                }
            }
        }
    }

    private fun applyLeagueData(
        data: LeagueTab,
        resetToSport: Boolean
    ) {
        val tabs = data.sports.map { SportItem(it.name, it.name.lowercase(Locale.US)) }
        val selectedIndex = if (resetToSport) {
            findTabIndex(tabs, currentSport)
        } else {
            (_state.value?.selectedIndex ?: 0).coerceIn(0, (tabs.size - 1).coerceAtLeast(0))
        }
        _state.value = MatchesState(
            loading = false,
            sports = tabs,
            selectedIndex = selectedIndex
        )
    }

    private fun normalizeSport(name: String?): String? {
        return name?.lowercase(Locale.US)
    }

    /**
     * Falls back to 0 for an empty list, a null sport, or a sport with no matching key.
     */
    private fun findTabIndex(tabs: List<SportItem>, sport: String?): Int {
        if (tabs.isEmpty()) return 0
        if (sport == null) return 0
        val target = sport.lowercase(Locale.US)
        val index = tabs.indexOfFirst { it.key == target }
        return if (index >= 0) index else 0
    }
}
