package com.transsion.livesports.viewmodel

import com.transsion.livesports.bean.LeagueStandingsRespData

/** The standings table of one season: loading, loaded, failed, and the last standings. */
data class SeasonStandingsUiState(
    val loading: Boolean = false,
    val loaded: Boolean = false,
    val error: Boolean = false,
    val standings: LeagueStandingsRespData? = null,
)
