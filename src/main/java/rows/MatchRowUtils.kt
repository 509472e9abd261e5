package rows

import com.transsion.livesports.data.matches.model.MatchItem
import java.time.ZoneId

object MatchRowUtils {
    /**
     * The match a fresh list opens at: the first live or not yet started one, else the last.
     * Always a valid index of a non-empty [matches].
     */
    fun anchorIndex(matches: List<MatchItem>, zoneId: ZoneId, now: Long = System.currentTimeMillis()): Int {
        val index = matches.indexOfFirst { it.statusLive == "Living" || it.startTime >= now }
        return if (index >= 0) index else matches.lastIndex.coerceAtLeast(0)
    }
}
