package stubs.backend

/** The Me page's "More services" list from the data file's "me" section. */
internal object MeEndpoints {
    fun install(backend: StubBackend) {
        val me = backend.data.getAsJsonObject("me") ?: return
        backend.route("/user/me/services") { me.getAsJsonArray("services") }
    }
}
