package com.transsion.moviedetailapi.bean

import androidx.annotation.Keep
import com.transsion.livesports.bean.Image
import com.transsion.postdetail.bean.ProductVideoAddressResponse

/** A post's or a product's video: the url to play, its address as the backend gives it, and the cover. */
@Keep
data class Media(
    var video: String? = null,
    var videoAddress: ProductVideoAddressResponse? = null,
    var cover: Image? = null,
)
