package http

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Request bodies for the API calls. */
object RequestBodies {
    fun jsonBody(json: String): RequestBody? = json.toRequestBody("application/json; charset=utf-8".toMediaType())
}
