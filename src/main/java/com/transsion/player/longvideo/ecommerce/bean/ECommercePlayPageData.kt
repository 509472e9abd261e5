/*
 * Wraps the product blocks together with paging state; both default to null.
 */
package com.transsion.player.longvideo.ecommerce.bean

import androidx.annotation.Keep

@Keep
data class ECommercePlayPageData(
    var products: List<ECommerceBlock>? = null,
    var pager: ECommercePager? = null,
)
