package com.transsion.livesports.ui.matches

/** The row the list should scroll to once (the anchor row, or the first match of a picked day). */
data class ScrollPosition(val row: Int)

/**
 * The state of a match-list tab (a season's timeline or the reminders list): its rows, paging in
 * both directions, the picked day ([anchorTime], an epoch day), the match whose reminder toggle is
 * in flight and the last subscription outcome to show.
 */
data class SeasonTabListState(
    val phase: SeasonTabPhase = SeasonTabPhase.InitialLoading,
    val items: List<ListRow> = emptyList(),
    val footer: ListRow? = null,
    val hasMoreOlder: Boolean = false,
    val hasMoreNewer: Boolean = false,
    val isSubmitting: Boolean = false,
    val appendRowCount: Int = 0,
    val prependedRowCount: Int = 0,
    val pendingScrollRow: ScrollPosition? = null,
    val errorMessageRes: Int? = null,
    val isLoadingMore: Boolean = false,
    val isLoadingNewer: Boolean = false,
    val isLoadingOlder: Boolean = false,
    val hasLoaded: Boolean = false,
    val anchorTime: Long? = null,
    val selectedMatchId: String? = null,
    val outcomeText: String? = null,
    val outcomeMessage: String? = null,
)
