/*
 * Describes one product entry. The current price, original price and discount are kept as strings,
 * alongside an image, a link and a platform.
 */
package com.transsion.home.bean

import androidx.annotation.Keep

@Keep
data class EcommerceSkuItem(
    var subjectId: String? = null,
    var name: String? = null,
    var price: String? = null,
    var originalPrice: String? = null,
    var imageUrl: String? = null,
    var discount: String? = null,
    var link: String? = null,
    var platform: String? = null,
    var ops: String? = null,
)
