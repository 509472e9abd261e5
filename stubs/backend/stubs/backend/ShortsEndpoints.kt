package stubs.backend

import com.google.gson.JsonElement
import com.google.gson.JsonObject

/**
 * The Home tab's Shorts endpoints from the data file's "shorts" section: the feed paged by page number
 * and page size; products by subject ids (ids it does not know are left out); the immersive page's
 * e-commerce videos (one a product) and short videos (the feed's videos), paged by page number with the
 * entry subject first, or after a cursor (a subject id; an unknown one answers code 400).
 */
internal object ShortsEndpoints {
    fun install(backend: StubBackend) {
        val shorts = backend.data.getAsJsonObject("shorts") ?: return
        val feed = shorts.getAsJsonArray("feed").toList()
        val products = shorts.getAsJsonObject("products")
        val shortVideos = feed.filter { it.asJsonObject.has("media") }
        val ecommerceVideos = products.entrySet().map { (id, item) ->
            val video = item.asJsonObject.getAsJsonObject("video")
            JsonObject().apply {
                add("subject", JsonObject().apply {
                    addProperty("subjectId", id)
                    addProperty("title", item.asJsonObject.getAsJsonObject("product").get("name").asString)
                    addProperty("subjectType", 8)
                    add("cover", video.get("cover"))
                })
                add("media", video)
            }
        }

        fun id(item: JsonElement) = item.asJsonObject.getAsJsonObject("subject").get("subjectId").asString

        fun page(all: List<JsonElement>, req: StubRequest, from: (List<JsonElement>, Int, Int) -> Int): Map<String, Any> {
            val page = req.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
            val perPage = req.query["perPage"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
            val entry = all.firstOrNull { id(it) == req.query["entrySubjectId"] }
            val ordered = if (entry == null) all else listOf(entry) + (all - entry)
            val start = from(ordered, page, perPage).coerceIn(0, ordered.size)
            val hasMore = start + perPage < ordered.size
            return mapOf(
                "items" to ordered.drop(start).take(perPage),
                "pager" to mapOf(
                    "page" to "$page", "perPage" to perPage, "totalCount" to ordered.size, "hasMore" to hasMore,
                    "nextPage" to if (hasMore) "${page + 1}" else "",
                ),
            )
        }

        val byPage = { _: List<JsonElement>, page: Int, perPage: Int -> (page - 1) * perPage }
        backend.route("/post/shorts") { req -> page(feed, req, byPage) }
        backend.route("/post/products") { req ->
            val ids = req.query["subjectIds"].orEmpty().split(',').filter { it.isNotEmpty() }
            mapOf("items" to ids.mapNotNull { products.get(it) })
        }
        backend.route("/post/ecommerce-videos") { req -> page(ecommerceVideos, req, byPage) }
        backend.route("/post/videos") { req -> page(shortVideos, req, byPage) }
        backend.route("/post/videos/cursor") { req ->
            page(shortVideos, req) { all, _, _ ->
                val at = all.indexOfFirst { id(it) == req.query["cursor"] }
                require(at >= 0) { "unknown cursor" }
                at + 1
            }
        }
    }
}
