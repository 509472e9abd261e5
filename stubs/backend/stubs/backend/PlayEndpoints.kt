package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * The long-video page's endpoints from the data file's "play" section: a subject's page (the subject and the
 * section's episodes with their stream urls) and its "For you" subjects (the section's, less the subject itself),
 * paged by page number and page size.
 */
internal object PlayEndpoints {
    fun install(backend: StubBackend) {
        val play = backend.data.getAsJsonObject("play") ?: return
        fun subjectId(req: StubRequest) = req.query["subjectId"]?.takeIf { it.isNotEmpty() }
            ?: throw IllegalArgumentException("subjectId required")
        backend.route("/play/detail") { req ->
            JsonObject().apply {
                add("subject", JsonObject().apply { addProperty("subjectId", subjectId(req)) })
                add("episodes", play.getAsJsonArray("episodes"))
            }
        }
        backend.route("/play/for-you") { req ->
            val sid = subjectId(req)
            val all = play.getAsJsonArray("forYou").filter { it.asJsonObject.get("subjectId").asString != sid }
            val page = req.query["page"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
            val perPage = req.query["perPage"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
            mapOf(
                "items" to JsonArray().apply { all.drop((page - 1) * perPage).take(perPage).forEach(::add) },
                "pager" to mapOf("currentPage" to page, "pageSize" to perPage, "totalCount" to all.size, "hasMore" to (page * perPage < all.size)),
            )
        }
    }
}
