package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The e-commerce shop endpoints of the play page from the data file's "shop" section: a subject's
 * blocks (flash, top, and the first recommend page) and its recommend pages, paged by page number
 * over the section's recommend products ("pageSize" a page).
 */
internal object ShopEndpoints {
    fun install(backend: StubBackend) {
        val shop = backend.data.getAsJsonObject("shop") ?: return
        val products = shop.getAsJsonObject("products")
        val pageSize = shop.get("pageSize").asInt

        fun items(ids: JsonArray): JsonArray = JsonArray().apply {
            ids.forEach { id -> products.get(id.asString)?.let { add(it.deepCopy()) } }
        }

        fun block(name: String, ids: JsonArray) = JsonObject().apply {
            addProperty("name", name)
            add("productItems", items(ids))
        }

        fun subject(req: StubRequest): JsonObject {
            val sid = req.query["subjectId"] ?: throw IllegalArgumentException("subjectId required")
            return shop.getAsJsonObject("subjects").getAsJsonObject(sid) ?: JsonObject()
        }

        fun page(subject: JsonObject, page: Int, withTop: Boolean): Map<String, Any> {
            val recommend = subject.getAsJsonArray("recommend") ?: JsonArray()
            val from = ((page - 1) * pageSize).coerceIn(0, recommend.size())
            val to = (from + pageSize).coerceAtMost(recommend.size())
            val slice = JsonArray().apply { (from until to).forEach { add(recommend[it]) } }
            val none = JsonArray()
            return mapOf(
                "products" to listOf(
                    block("Flash sale", if (withTop) subject.getAsJsonArray("flash") ?: none else none),
                    block("Top picks", if (withTop) subject.getAsJsonArray("top") ?: none else none),
                    block("Recommended", slice),
                ),
                "pager" to mapOf("hasMore" to (to < recommend.size())),
            )
        }

        backend.route("/ecommerce/play-page") { req -> page(subject(req), 1, true) }
        backend.route("/ecommerce/recommend") { req ->
            val p = req.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: throw IllegalArgumentException("page required")
            page(subject(req), p, false)
        }
    }
}
