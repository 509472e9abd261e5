/*
 * Stand-in for the app's backend, which cannot be had here: a small HTTP server on this machine
 * (127.0.0.1, a free port) that serves the endpoints of the app's API interfaces from the data file
 * stubs/backend/data.json, doing the real work (filtering, paging, remembered state).
 * The start command and the tests start it and point the app's API host setting at its address.
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

/** One request as the handlers see it: path, decoded query parameters and the body as JSON (or null). */
class StubRequest(val path: String, val query: Map<String, String>, val body: JsonObject?)

object StubBackend {
    /** The system property that holds the API host; the app reads it as its host setting. */
    const val HOST_PROPERTY = "api.host"

    private val gson = Gson()
    private val routes = LinkedHashMap<String, (StubRequest) -> Any?>()
    private var server: HttpServer? = null

    /** The data file, read once a start: the folder comes from -Dstubs.dir, else ./stubs or ../stubs. */
    lateinit var data: JsonObject
        private set

    /** Registers [handler] for [path]; its result is sent as JSON in the app's response wrapper. */
    fun route(path: String, handler: (StubRequest) -> Any?) {
        routes[path] = handler
    }

    /** Starts on a free port of 127.0.0.1, sets the host property, and returns the base url. */
    @Synchronized
    fun start(): String {
        server?.let { return baseUrl(it) }
        data = gson.fromJson(dataFile().readText(), JsonObject::class.java)
        Endpoints.install(this)
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { exchange -> handle(exchange) }
        s.start()
        server = s
        return baseUrl(s).also { System.setProperty(HOST_PROPERTY, it) }
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun baseUrl(s: HttpServer) = "http://127.0.0.1:${s.address.port}/"

    private fun dataFile(): File {
        val dirs = listOfNotNull(System.getProperty("stubs.dir"), "stubs", "../stubs")
        return dirs.map { File(it, "backend/data.json") }.firstOrNull { it.isFile }
            ?: error("stubs/backend/data.json not found; set -Dstubs.dir")
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        // A key given more than once (a list) reads as its values joined by commas.
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.map {
            val (k, v) = (it.split('=', limit = 2) + "").take(2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }.groupBy({ it.first }, { it.second }).mapValues { it.value.joinToString(",") }
        val text = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val body = if (text.isBlank()) null else gson.fromJson(text, JsonObject::class.java)
        val handler = routes[path]
        val (status, reply) = try {
            if (handler == null) 404 to mapOf("code" to 404, "msg" to "no route $path")
            else 200 to mapOf("code" to 0, "msg" to "ok", "data" to handler(StubRequest(path, query, body)))
        } catch (e: IllegalArgumentException) {
            200 to mapOf("code" to 400, "msg" to (e.message ?: "bad request"))
        }
        val bytes = gson.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
