/*
 * Describes one product by its id, name, prices, image, discount, link and platform, all nullable
 * strings defaulting to null.
 */
package com.transsion.player.longvideo.ecommerce.bean

import androidx.annotation.Keep

@Keep
data class ECommerceProductItem(
    var subjectId: String? = null,
    var name: String? = null,
    var price: String? = null,
    var originalPrice: String? = null,
    var imageUrl: String? = null,
    var discount: String? = null,
    var link: String? = null,
    var platform: String? = null,
)
