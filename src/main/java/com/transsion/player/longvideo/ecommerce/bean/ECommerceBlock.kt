/*
 * Groups product items under one named block with an icon; every field defaults to null.
 */
package com.transsion.player.longvideo.ecommerce.bean

import androidx.annotation.Keep

@Keep
data class ECommerceBlock(
    var name: String? = null,
    var icon: String? = null,
    var productItems: List<ECommerceProductItem>? = null,
)
