package stubs.backend

/**
 * The Home tab's endpoints from the data file's "home" section: the trending list paged by page
 * number and page size, the shopping zone of its e-commerce row, and the rank list tabs by category.
 */
internal object HomeEndpoints {
    fun install(backend: StubBackend) {
        val home = backend.data.getAsJsonObject("home") ?: return
        backend.route("/home/trending") { req ->
            val all = home.getAsJsonArray("trending").toList()
            val page = req.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
            val perPage = req.query["perPage"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
            val hasMore = page * perPage < all.size
            mapOf(
                "items" to all.drop((page - 1) * perPage).take(perPage),
                "pager" to mapOf("currentPage" to page, "pageSize" to perPage, "totalCount" to all.size, "hasMore" to hasMore),
            )
        }
        backend.route("/home/ecommerce-zone") { home.get("ecommerceZone") }
        // An unknown category or tab answers code 400 with no data; no tab id gives the category's first tab.
        backend.route("/home/rank-list/tab") { req ->
            val tabs = home.getAsJsonObject("rankList").getAsJsonObject(req.query["category"] ?: "")
            val tabId = req.query["tabId"].orEmpty()
            val tab = (if (tabId.isEmpty()) tabs?.entrySet()?.firstOrNull()?.value?.asJsonObject else tabs?.getAsJsonObject(tabId))
                ?: throw IllegalArgumentException("no rank list tab")
            val perPage = req.query["perPage"]?.toIntOrNull()?.takeIf { it > 0 } ?: 20
            tab.deepCopy().apply {
                add("subjects", com.google.gson.JsonArray().also { out -> getAsJsonArray("subjects").take(perPage).forEach(out::add) })
            }
        }
    }
}
