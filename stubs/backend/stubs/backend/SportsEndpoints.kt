package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The sports endpoints (league tab, match pages, one day, standings, subscriptions) from the
 * data file's "sports" section. Match and season times there are minutes from the moment the
 * backend starts, so matches are always upcoming, live or finished; subscriptions are remembered.
 */
internal object SportsEndpoints {
    private const val MINUTE = 60_000L
    private const val MATCH_LENGTH = 120 * MINUTE

    private class Match(val json: JsonObject, val season: String, val sport: String, val start: Long)

    /** Whether a match is subscribed now; the detail endpoints answer with it too. */
    var isSubscribed: (String) -> Boolean = { false }
        private set

    fun install(backend: StubBackend) {
        val sports = backend.data.getAsJsonObject("sports") ?: return
        val now = System.currentTimeMillis()
        fun at(minutes: JsonObject, key: String) = now + minutes.get(key).asLong * MINUTE
        val matches = sports.getAsJsonArray("matches").map { it.asJsonObject }.map {
            Match(it, it.get("seasonId").asString, it.get("type").asString, at(it, "startMinutes"))
        }.sortedBy { it.start }
        val subscribed = matches.filter { it.json.get("isCollect")?.asBoolean == true }.map { it.json.get("id").asString }
            .toMutableSet()
        isSubscribed = { id -> synchronized(subscribed) { id in subscribed } }

        fun item(m: Match): JsonObject = m.json.deepCopy().apply {
            remove("startMinutes")
            addProperty("startTime", m.start.toString())
            addProperty("endTime", (m.start + MATCH_LENGTH).toString())
            val live = now >= m.start && now < m.start + MATCH_LENGTH
            addProperty("statusLive", if (live) "Living" else "UnLive")
            addProperty("status", if (live) "live" else if (now < m.start) "upcoming" else "finished")
            synchronized(subscribed) { addProperty("isCollect", get("id").asString in subscribed) }
        }
        fun page(list: List<Match>, hasMore: Boolean, cursor: Long?) =
            mapOf("hasMore" to hasMore, "nextSortStartTime" to cursor?.toString(), "list" to list.map(::item))
        fun need(req: StubRequest, key: String) =
            req.query[key]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException("$key required")
        fun matchId(req: StubRequest): String {
            val id = req.body?.get("matchId")?.asString ?: throw IllegalArgumentException("matchId required")
            require(matches.any { it.json.get("id").asString == id }) { "no match $id" }
            return id
        }

        backend.route("/sport/league-tab") {
            mapOf("list" to sports.getAsJsonArray("leagueTab").map { g ->
                g.asJsonObject.deepCopy().apply {
                    val leagues = JsonArray()
                    getAsJsonArray("list").forEach { l ->
                        leagues.add(l.asJsonObject.deepCopy().apply {
                            addProperty("startTime", at(this, "startMinutes").toString())
                            addProperty("endTime", at(this, "endMinutes").toString())
                            remove("startMinutes"); remove("endMinutes")
                        })
                    }
                    add("list", leagues)
                }
            })
        }
        // direction 2 = newer than the cursor, 1 = older; no cursor starts a day before now, going newer.
        backend.route("/sport/match-list") { req ->
            val season = matches.filter { it.season == need(req, "league") }
            val num = need(req, "num").toInt()
            val cursor = req.query["sortStartTime"]?.toLongOrNull()
            if (cursor != null && req.query["direction"] == "1") {
                val older = season.filter { it.start < cursor }
                val list = older.takeLast(num)
                page(list, older.size > list.size, list.firstOrNull()?.start)
            } else {
                val newer = season.filter { if (cursor == null) it.start >= now - 1440 * MINUTE else it.start > cursor }
                val list = newer.take(num)
                page(list, newer.size > list.size, list.lastOrNull()?.start)
            }
        }
        backend.route("/sport/match-sub-list") { req ->
            val cursor = req.query["sortStartTime"]?.toLongOrNull() ?: Long.MIN_VALUE
            val ids = synchronized(subscribed) { subscribed.toSet() }
            val mine = matches.filter { it.sport == need(req, "sport") && it.json.get("id").asString in ids && it.start > cursor }
            val list = mine.take(need(req, "num").toInt())
            page(list, mine.size > list.size, list.lastOrNull()?.start)
        }
        backend.route("/sport/match-range-list") { req ->
            val from = need(req, "from").toLong()
            val to = need(req, "to").toLong()
            page(matches.filter { it.season == need(req, "league") && it.start >= from && it.start < to }, false, null)
        }
        backend.route("/sport/league-standings") { req ->
            sports.getAsJsonObject("standings").get(need(req, "league"))
        }
        backend.route("/sport/match/subscribe") { req -> synchronized(subscribed) { subscribed.add(matchId(req)) }; null }
        backend.route("/sport/match/cancel-subscribe") { req -> synchronized(subscribed) { subscribed.remove(matchId(req)) }; null }
    }
}
