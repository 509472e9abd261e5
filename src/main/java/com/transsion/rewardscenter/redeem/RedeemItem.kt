package com.transsion.rewardscenter.redeem

import com.transsion.rewardscenterapi.SkuPoint

/** A row of the redeem list. */
sealed class RedeemItem {
    data class SkuItem(val point: SkuPoint, val isPaid: Boolean) : RedeemItem()
}

enum class RedeemType(val value: Int) { SKU(1) }
