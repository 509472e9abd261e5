/*
 * Carries the hasMore paging flag, which stays null unless it is set.
 */
package com.transsion.player.longvideo.ecommerce.bean

import androidx.annotation.Keep

@Keep
data class ECommercePager(
    var hasMore: Boolean? = null,
)
