package matchtabs

import `in`.Season

/** A tab of a sport's matches page: the Reminders tab or one season. */
sealed class MatchTab {
    object MyReminders : MatchTab()

    data class SeasonTab(val season: Season) : MatchTab()
}

object MatchTabs {
    /** Reminders first, then the seasons in server order. */
    fun buildTabs(seasons: List<Season>): List<MatchTab> =
        listOf(MatchTab.MyReminders) + seasons.map { MatchTab.SeasonTab(it) }

    /** The first season when there is one, otherwise Reminders. */
    fun defaultIndex(seasonCount: Int): Int = if (seasonCount > 0) 1 else 0
}
