/*
 * Picks a match's status text from its status string, its sport type and the server's texts.
 */
package eo

import android.content.Context
import com.transsion.livesports.R
import com.transsion.livesports.data.matches.model.TeamMatchInfo
import com.transsion.livesports.ui.util.MatchTimeDescDisplayScene

/** The status line of a match: the server's time text while live, FT when ended, empty before. */
object MatchDescFormatter {
    /**
     * Status is matched exactly, so any other value gives "". While live, an empty or null
     * timeDesc falls back by sport. For example, basketball with bktStatus "Q3" gives "Q3", and a
     * null fallback gives "".
     */
    @Suppress("UNUSED_PARAMETER")
    fun formatTimeDesc(
        sportType: String?,
        status: String,
        timeDesc: String?,
        ftStatus: String?,
        bktStatus: String?,
        ftKickoffTimestamp: Long?,
        teamMatchInfo1: TeamMatchInfo?,
        teamMatchInfo2: TeamMatchInfo?,
        displayScene: MatchTimeDescDisplayScene,
        context: Context,
    ): String = when (status) {
        "MatchIng" -> timeDesc?.takeIf { it.isNotEmpty() } ?: (if (sportType == "basketball") bktStatus else ftStatus).orEmpty()
        "MatchEnded" -> context.getString(R.string.ls_detail_full_time)
        else -> ""
    }
}
