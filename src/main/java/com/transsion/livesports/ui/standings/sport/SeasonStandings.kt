package com.transsion.livesports.ui.standings.sport

import com.transsion.livesports.ui.matches.SeasonItem
import com.transsion.livesports.ui.matches.SeasonPillType
import matchtabs.MatchTab

/** The season tabs of a sport without the Reminders tab, as the standings page shows them. */
object SeasonStandings {
    data class SeasonRef(val id: String, val label: String)

    /** One season page: its pill, its season and its index among the view model's tabs. */
    data class Season(val pill: SeasonItem, val season: SeasonRef, val tabIndex: Int)

    /** [selectedIndex] is the page of the selected tab, or 0 when Reminders is selected. */
    data class Projection(val seasons: List<Season>, val selectedIndex: Int)

    fun create(tabs: List<MatchTab>, selectedIndex: Int): Projection {
        val seasons = tabs.mapIndexedNotNull { index, tab ->
            val season = (tab as? MatchTab.SeasonTab)?.season ?: return@mapIndexedNotNull null
            Season(
                pill = SeasonItem(season.id, SeasonPillType.SEASON, season.name, false),
                season = SeasonRef(season.id, season.name),
                tabIndex = index,
            )
        }
        val selectedPage = seasons.indexOfFirst { it.tabIndex == selectedIndex }.coerceAtLeast(0)
        return Projection(
            seasons.mapIndexed { page, item -> item.copy(pill = item.pill.copy(isSelected = page == selectedPage)) },
            selectedPage,
        )
    }
}
