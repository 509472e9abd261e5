package tracking

/** What a match-card click reports: where the card was and which match it showed. */
data class MatchEventParams(
    val channelId: Int,
    val postItemType: String,
    val opId: String?,
    val ops: String?,
    val matchId: String?,
    val leagueId: String?,
)
