/*
 * Gson model pairing an optional product with its video as a Media; keys missing from JSON leave
 * them null.
 */
package com.transsion.postdetail.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.transsion.moviedetailapi.bean.Media

@Keep
data class ProductItemBean(
    @SerializedName("product") var product: ProductItem? = null,
    @SerializedName("video") var video: Media? = null,
)
