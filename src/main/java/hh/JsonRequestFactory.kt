/*
 * Wraps a JSON string as an OkHttp request body typed application/json with UTF-8 charset.
 */
package hh

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** JSON request bodies. */
object JsonRequestFactory {
    fun createJsonBody(json: String): RequestBody? = json.toRequestBody("application/json; charset=utf-8".toMediaType())
}
