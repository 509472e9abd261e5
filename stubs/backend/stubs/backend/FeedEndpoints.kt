package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The sports feed endpoints (the operate page of a sport tab, one op by id, trending subjects by
 * sport, tab news, scene config) from the data file's "feed" section. The main operation is
 * versioned: asked with the tab's current version it answers an empty list and that version
 * (nothing changed). A SPORT_LIVE op carries the sport's matches of the "sports" section that are
 * live or upcoming; a CUSTOM op shows a window of its cells that moves on at each refresh by id.
 */
internal object FeedEndpoints {
    private const val MINUTE = 60_000L
    private const val MATCH_LENGTH = 120 * MINUTE

    fun install(backend: StubBackend) {
        val feed = backend.data.getAsJsonObject("feed") ?: return
        val now = System.currentTimeMillis()
        val tabs = feed.getAsJsonObject("tabs")
        val refreshes = HashMap<String, Int>()

        fun tab(id: String?): JsonObject =
            tabs.getAsJsonObject(id ?: "") ?: throw IllegalArgumentException("no tab $id")

        fun liveList(sport: String, ops: String?): JsonArray = JsonArray().apply {
            val matches = backend.data.getAsJsonObject("sports")?.getAsJsonArray("matches") ?: return@apply
            matches.map { it.asJsonObject }
                .filter { it.get("type").asString == sport }
                .map { it to now + it.get("startMinutes").asLong * MINUTE }
                .filter { (_, start) -> start + MATCH_LENGTH > now }
                .sortedBy { it.second }
                .forEach { (m, start) ->
                    val live = now >= start
                    val id = m.get("id").asString
                    val leagueId = m.get("leagueId").asString
                    add(JsonObject().apply {
                        addProperty("matchId", id)
                        addProperty("startTime", start)
                        addProperty("status", if (live) "live" else "upcoming")
                        addProperty("statusLive", if (live) "Living" else "UnLive")
                        addProperty("sportType", sport)
                        addProperty("leagueName", m.get("league").asString)
                        addProperty("leagueId", leagueId)
                        add("leagueItem", JsonObject().apply { addProperty("leagueId", leagueId) })
                        add("team1", m.get("team1").deepCopy())
                        add("team2", m.get("team2").deepCopy())
                        addProperty("ops", ops)
                        addProperty("deepLink", "/sport/match_detail?id=$id&league_id=$leagueId&ops=$ops")
                    })
                }
        }

        /** The op as the app gets it: live cards filled in, a CUSTOM op's window of cells picked. */
        fun op(tabJson: JsonObject, raw: JsonObject): JsonObject = raw.deepCopy().apply {
            val ops = tabJson.get("ops")?.asString
            when (get("type")?.asString) {
                "SPORT_LIVE" -> add("liveList", liveList(tabJson.get("sport").asString, ops))
                "CUSTOM" -> {
                    val cells = getAsJsonArray("cells")
                    remove("cells")
                    val rowCount = get("rowCount")?.asInt ?: 2
                    val start = synchronized(refreshes) { refreshes[get("opId").asString] ?: 0 } * rowCount
                    val window = JsonArray()
                    for (i in 0 until minOf(rowCount, cells.size())) window.add(cells[(start + i) % cells.size()])
                    add("customData", JsonObject().apply {
                        addProperty("rowCount", rowCount)
                        addProperty("hiddenTitle", false)
                        add("items", window)
                    })
                }
            }
        }

        backend.route("/sport/operation/main") { req ->
            val t = tab(req.query["tabId"])
            val version = t.get("version").asString
            val unchanged = req.query["version"] == version
            val items = JsonArray()
            if (!unchanged) t.getAsJsonArray("items").forEach { items.add(op(t, it.asJsonObject)) }
            mapOf(
                "items" to items, "version" to version, "ops" to t.get("ops")?.asString,
                "newsPos" to t.get("newsPos")?.asInt, "trendingTitle" to t.get("trendingTitle")?.asString,
            )
        }
        backend.route("/sport/operation/by-id") { req ->
            val t = tab(req.query["tabId"])
            val opId = req.query["opId"] ?: throw IllegalArgumentException("opId required")
            val raw = t.getAsJsonArray("items").map { it.asJsonObject }.firstOrNull { it.get("opId")?.asString == opId }
                ?: throw IllegalArgumentException("no op $opId")
            synchronized(refreshes) { refreshes[opId] = (refreshes[opId] ?: 0) + 1 }
            mapOf("item" to op(t, raw))
        }
        backend.route("/sport/trending-by-sport") { req ->
            val t = tab(req.body?.get("tabId")?.asString)
            val all = feed.getAsJsonObject("trending").getAsJsonArray(t.get("sport").asString)?.toList().orEmpty()
            val page = req.body?.get("page")?.takeIf { !it.isJsonNull }?.asString?.toIntOrNull() ?: 1
            val perPage = req.body?.get("perPage")?.asInt?.takeIf { it > 0 } ?: 12
            val list = all.drop((page - 1) * perPage).take(perPage)
            val hasMore = page * perPage < all.size
            mapOf(
                "items" to list,
                "pager" to mapOf(
                    "hasMore" to hasMore, "nextPage" to (if (hasMore) (page + 1).toString() else null),
                    "page" to page.toString(), "perPage" to perPage, "totalCount" to all.size,
                ),
            )
        }
        backend.route("/sport/tab-news") { req ->
            val t = tab(req.query["tabId"])
            feed.getAsJsonObject("news").get(t.get("sport").asString)
        }
        backend.route("/sport/scene-config") { feed.get("sceneConfig") }
    }
}
