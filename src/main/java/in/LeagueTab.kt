package `in`

/** The league tab: each sport with its seasons, in server order. */
data class LeagueTab(val sports: List<LeagueSport>)

/** One sport of the league tab; [name] is its sport type as the server sends it. */
data class LeagueSport(val name: String, val seasons: List<Season>)

/** One season (league edition); start and end are epoch ms when the server gives them. */
data class Season(
    val id: String,
    val name: String,
    val sportType: String,
    val startTime: Long?,
    val endTime: Long?,
)
