package eo

import com.transsion.livesports.data.matches.model.TeamMatchInfo
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Texts of the match detail: kick-off date and time, score lines and vote counts. */
object MatchTimeFormatter {
    fun formatDate(timeMs: Long): String = SimpleDateFormat("EEE, dd MMM", Locale.getDefault()).format(Date(timeMs))

    fun formatTime(timeMs: Long): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMs))

    /** Football and basketball: the total score; cricket: "runs/wickets (overs)". Empty when unknown. */
    fun formatScoreLine(sportType: String, info: TeamMatchInfo?): String {
        info ?: return ""
        return when (sportType) {
            "cricket" -> info.crtRunsScored?.let { runs ->
                val overs = info.crtOvers?.let { " ($it)" }.orEmpty()
                "$runs/${info.crtWicketsLost ?: "0"}$overs"
            }.orEmpty()
            "basketball" -> info.bktScores?.let { (it + info.bktOtScores.orEmpty()).sum().toString() }.orEmpty()
            else -> info.ftScores?.sum()?.toString().orEmpty()
        }
    }

    /** 999 stays as is, then 1.2K and 3.4M. */
    fun formatVoteCount(count: Long): String = when {
        count >= 1_000_000 -> String.format(Locale.US, "%.1fM", count / 1_000_000.0)
        count >= 1_000 -> String.format(Locale.US, "%.1fK", count / 1_000.0)
        else -> count.toString()
    }
}
