/*
 * Gson model of one product entry, whose video uses ProductMediaResponse instead of Media.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ProductItemResponse(
    @SerializedName("product") var product: ProductItem? = null,
    @SerializedName("video") var video: ProductMediaResponse? = null,
)
