package `in`

import com.transsion.livesports.data.matches.model.MatchListDirection

/** A page of one season's matches (the season id is sent as the league), from a start-time cursor. */
data class MatchListRequest(
    val league: String,
    val pageSize: Int = 15,
    val sortStartTime: Long? = null,
    val direction: MatchListDirection? = null,
)

/** A page of the subscribed (reminder) matches of a sport; an empty cursor asks for the first page. */
data class MatchListRequest2(
    val sport: String,
    val sortStartTime: String,
    val pageSize: Int,
)
