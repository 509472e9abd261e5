package subscriptions

import java.util.concurrent.ConcurrentHashMap

/** The ids of the matches subscribed on this device, as the server last confirmed or the user last set. */
object MatchIdValidator {
    private val subscribed = ConcurrentHashMap.newKeySet<String>()

    fun updateSubscribed(matchId: String, isSubscribed: Boolean) {
        if (isSubscribed) subscribed.add(matchId) else subscribed.remove(matchId)
    }

    /** Whether [matchId] is subscribed. */
    fun isValid(matchId: String): Boolean = matchId in subscribed
}
