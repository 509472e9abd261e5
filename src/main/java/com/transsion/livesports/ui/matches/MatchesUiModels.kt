package com.transsion.livesports.ui.matches

/** One sport tab of a matches or standings page: its display name and its lower-case slug. */
data class SportItem(val name: String, val key: String)

/** The sport tabs of a host page (MatchesHostViewModel). */
data class MatchesState(
    val loading: Boolean = false,
    val errorRes: Int? = null,
    val sports: List<SportItem> = emptyList(),
    val selectedIndex: Int = 0,
)

/** A season pill: the Reminders pill or one season. */
data class SeasonItem(
    val id: String,
    val type: SeasonPillType,
    val label: String? = null,
    val isSelected: Boolean,
)

/** The season tabs of one sport (SportMatchesViewModel). */
data class MatchesUiState(
    val sportId: String,
    val pills: List<SeasonItem>,
    val selectedIndex: Int,
    val isLoading: Boolean,
    val errorRes: Int?,
)
