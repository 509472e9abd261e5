/*
 * Holds a named product list with an icon and a link to the full listing.
 */
package com.transsion.home.bean

import androidx.annotation.Keep

@Keep
data class EcommerceSkuData(
    var products: List<EcommerceSkuItem>? = null,
    var name: String? = null,
    var icon: String? = null,
    var allUrl: String? = null,
)
