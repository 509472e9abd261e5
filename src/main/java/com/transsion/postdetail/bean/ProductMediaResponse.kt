/*
 * Gson model of a product video: its address details and a cover image, with Image imported under
 * the alias Cover.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.transsion.livesports.bean.Image as Cover

/**
 * The address is read from either the "VideoAddress" or the "videoAddress" key.
 */
@Keep
data class ProductMediaResponse(
    @SerializedName("VideoAddress", alternate = ["videoAddress"]) var videoAddress: ProductVideoAddressResponse? = null,
    @SerializedName("cover") var cover: Cover? = null,
)
