/*
 * Gson model of a video's address and stream properties. Every field, including numeric ones such
 * as bitrate, duration, fps, width and height, is a nullable String, so callers must parse them
 * before doing arithmetic.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProductVideoAddressResponse(
    @SerializedName("bitrate") var bitrate: String? = null,
    @SerializedName("definition") var definition: String? = null,
    @SerializedName("duration") var duration: String? = null,
    @SerializedName("fps") var fps: String? = null,
    @SerializedName("height") var height: String? = null,
    @SerializedName("size") var size: String? = null,
    @SerializedName("url") var url: String? = null,
    @SerializedName("width") var width: String? = null,
)
