/*
 * Loads standings for a single league and exposes them as observable UI state. load does nothing
 * while a request is in flight, and after a result unless forced; refresh always forces a reload.
 * Each finished request, whether it succeeds or fails, replaces the state with a new one marked
 * loaded. The nested factory supplies the league id and repository, with the shared provider as
 * the default.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.data.matches.MatchesRepository
import com.transsion.livesports.data.matches.MatchesRepositoryProvider
import com.transsion.livesports.data.matches.MatchesResult
import kotlinx.coroutines.launch

class SeasonStandingsViewModel(
    private val leagueId: String,
    private val repository: MatchesRepository
) : ViewModel() {

    private val _state = MutableLiveData(SeasonStandingsUiState())
    val stateLiveData: LiveData<SeasonStandingsUiState> = _state

    fun load(force: Boolean = false) {
        val current = _state.value ?: SeasonStandingsUiState()
        // This guard prevents overlapping requests and repeated loads when the view re-subscribes.
        if (current.loading || (!force && current.loaded)) return

        // A blank id fails at once without calling the repository.
        if (leagueId.isBlank()) {
            _state.value = SeasonStandingsUiState(loaded = true, error = true)
            return
        }

        // copy keeps the earlier standings and loaded flag while the forced reload runs.
        _state.value = current.copy(loading = true, error = false)

        viewModelScope.launch {
            when (val result = repository.getLeagueStandings(leagueId)) {
                is MatchesResult.Success -> {
                    _state.value = SeasonStandingsUiState(
                        loaded = true,
                        standings = result.data
                    )
                }
                is MatchesResult.Failure -> {
                    // A new state is built here, so standings from an earlier success are replaced
                    // by the defaults.
                    _state.value = SeasonStandingsUiState(loaded = true, error = true)
                }
            }
        }
    }

    fun refresh() {
        load(force = true)
    }

    class SeasonStandingsViewModelFactory(
        private val leagueId: String,
        private val repository: MatchesRepository = MatchesRepositoryProvider.repository()
    ) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return SeasonStandingsViewModel(leagueId, repository) as T
        }
    }
}
