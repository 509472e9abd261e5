package com.transsion.rewardscenterapi

import androidx.annotation.Keep

/** A reward that points buy: [price] points for the sku [skuId]. */
@Keep
data class SkuPoint(
    val skuId: String? = null,
    val description: String? = null,
    val price: Int = 0
)

enum class TopUpType { REDEEM }
