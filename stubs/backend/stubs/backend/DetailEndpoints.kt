/*
 * Serves the match-detail routes: install reads the "matchDetail" section (doing nothing when it
 * is absent), indexes the "sports" matches by id and seeds vote counts keyed "matchId/teamId".
 * Each match starts at install time plus its startMinutes, so with startMinutes -30 it reads
 * MatchIng for 90 more minutes, then MatchEnded. Match items are deep copies filled in per
 * request, with scores only on the events route once the match has started. Commentary keeps lines
 * up to the elapsed minute, numbers their sort oldest first and returns them newest first for
 * cursor paging. Vote writes and reads are synchronized, and unknown ids or missing parameters
 * throw.
 */
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The match detail endpoints (detail, resources, live events, vote, commentary, videos, news,
 * betting advertisers) from the data file's "matchDetail" section, for the matches of its "sports"
 * section: a match's status follows the clock as there, commentary lines show once the match has
 * reached their minute, and votes are remembered.
 */
internal object DetailEndpoints {
    private const val MINUTE = 60_000L
    private const val MATCH_LENGTH = 120 * MINUTE

    fun install(backend: StubBackend) {
        val section = backend.data.getAsJsonObject("matchDetail") ?: return
        val now = System.currentTimeMillis()
        val matches = backend.data.getAsJsonObject("sports").getAsJsonArray("matches").map { it.asJsonObject }
            .associateBy { it.get("id").asString }
        val details = section.getAsJsonObject("matches")
        val votes = HashMap<String, Long>()
        details.entrySet().forEach { (id, d) ->
            d.asJsonObject.getAsJsonObject("votes")?.entrySet()?.forEach { (team, n) -> votes["$id/$team"] = n.asLong }
        }

        fun need(req: StubRequest, key: String) =
            (req.query[key] ?: req.body?.get(key)?.asString)?.takeIf { it.isNotBlank() }
                ?: throw IllegalArgumentException("$key required")
        fun match(id: String) = matches[id] ?: throw IllegalArgumentException("no match $id")
        fun start(m: JsonObject) = now + m.get("startMinutes").asLong * MINUTE
        fun elapsedMinutes(m: JsonObject) = (System.currentTimeMillis() - start(m)) / MINUTE
        fun status(m: JsonObject): String {
            val t = System.currentTimeMillis() - start(m)
            return if (t < 0) "MatchNotStart" else if (t < MATCH_LENGTH) "MatchIng" else "MatchEnded"
        }
        fun detail(id: String): JsonObject = details.getAsJsonObject(id) ?: JsonObject()

        fun item(id: String, withScores: Boolean): JsonObject = match(id).deepCopy().apply {
            val d = detail(id)
            remove("startMinutes")
            addProperty("startTime", start(match(id)))
            addProperty("status", status(match(id)))
            addProperty("h5Link", d.get("h5Link")?.asString.orEmpty())
            addProperty("hasTextFlow", d.get("hasTextFlow")?.asBoolean == true)
            addProperty("isCollect", SportsEndpoints.isSubscribed(id))
            listOf("team1", "team2").forEach { key ->
                getAsJsonObject(key)?.let { team ->
                    synchronized(votes) { team.addProperty("voteCount", (votes["$id/${team.get("id").asString}"] ?: 0L).toString()) }
                }
            }
            val scores = d.getAsJsonArray("ftScores")
            if (status(match(id)) != "MatchNotStart") {
                d.get("timeDesc")?.let { add("timeDesc", it) }
                if (withScores && scores != null) {
                    listOf("teamMatchInfo1", "teamMatchInfo2").forEachIndexed { i, key ->
                        add(key, JsonObject().apply { add("ftScores", scores[i]) })
                    }
                }
            }
        }
        fun commentary(id: String): List<JsonObject> {
            val m = match(id)
            val reached = if (status(m) == "MatchEnded") Long.MAX_VALUE else elapsedMinutes(m)
            return section.getAsJsonObject("commentary").getAsJsonArray(id)?.map { it.asJsonObject }.orEmpty()
                .filter { it.get("minute").asLong <= reached }
                .mapIndexed { i, line ->
                    line.deepCopy().apply {
                        addProperty("id", "$id-c$i")
                        addProperty("sort", (i + 1).toString())
                        addProperty("minute", "${line.get("minute").asLong}'")
                    }
                }.reversed()
        }
        fun paged(all: JsonArray, page: Int, perPage: Int): Map<String, Any?> {
            val from = ((page - 1) * perPage).coerceAtMost(all.size())
            val to = (from + perPage).coerceAtMost(all.size())
            val hasMore = to < all.size()
            return mapOf(
                "items" to (from until to).map { all[it] },
                "pager" to mapOf("page" to page.toString(), "perPage" to perPage, "totalCount" to all.size(),
                    "hasMore" to hasMore, "nextPage" to if (hasMore) (page + 1).toString() else null),
            )
        }

        backend.route("/sport/match/detail") { req -> mapOf("match" to item(need(req, "id"), withScores = false)) }
        backend.route("/sport/match/resources") { req ->
            val id = need(req, "id")
            match(id)
            mapOf("list" to (detail(id).getAsJsonArray("resources") ?: JsonArray()))
        }
        backend.route("/sport/match/events") { req -> mapOf("match" to item(need(req, "id"), withScores = true)) }
        backend.route("/sport/match/vote") { req ->
            val id = need(req, "matchId")
            val team = need(req, "teamId")
            val m = match(id)
            require(listOf("team1", "team2").any { m.getAsJsonObject(it)?.get("id")?.asString == team }) { "no team $team in $id" }
            synchronized(votes) { votes["$id/$team"] = (votes["$id/$team"] ?: 0L) + 1 }
            null
        }
        backend.route("/sport/match/commentary") { req ->
            val lines = commentary(need(req, "matchId"))
            val cursor = req.query["cursor"]?.toLongOrNull()
            val older = lines.filter { cursor == null || it.get("sort").asLong < cursor }
            val list = older.take(need(req, "perPage").toInt())
            mapOf("list" to list, "hasMore" to (older.size > list.size))
        }
        backend.route("/sport/match/commentary/newer") { req ->
            val cursor = need(req, "cursor").toLong()
            mapOf("list" to commentary(need(req, "matchId")).filter { it.get("sort").asLong > cursor })
        }
        backend.route("/sport/match/videos") { req ->
            match(need(req, "matchId"))
            paged(section.getAsJsonArray("videos"), req.body?.get("page")?.asInt ?: 1, need(req, "perPage").toInt())
        }
        backend.route("/sport/match/news") { req ->
            match(need(req, "matchId"))
            paged(section.getAsJsonArray("news"), need(req, "page").toInt(), need(req, "perPage").toInt())
        }
        backend.route("/sport/match/advertisers") { req ->
            match(need(req, "matchId"))
            mapOf("list" to section.getAsJsonArray("advertisers"))
        }
    }
}
