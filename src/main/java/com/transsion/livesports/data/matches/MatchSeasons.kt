package com.transsion.livesports.data.matches

import `in`.LeagueTab
import `in`.Season

/** Season lookups on the league tab. */
object MatchSeasons {
    /** The seasons of one sport (matched by its name, ignoring case), in server order. */
    fun seasonsFor(tab: LeagueTab, sportId: String): List<Season> =
        tab.sports.firstOrNull { it.name.equals(sportId, ignoreCase = true) }?.seasons.orEmpty()

    fun sameSeasons(a: List<Season>, b: List<Season>): Boolean = a == b
}

/** Whether two league tabs would show the same tabs and seasons. */
object MatchChangeUtils {
    fun isSame(cached: LeagueTab, fresh: LeagueTab): Boolean = cached == fresh
}
