/*
 * Declares the rewards center's Retrofit endpoints and their response types. One GET returns the
 * user's points, the lottery activity, the pay type and the sku list; one POST redeems a sku.
 * Every data class is marked @Keep and gives all its fields defaults, so Kotlin also generates a
 * no-argument constructor for it.
 */
package com.transsion.rewardscenter.utils

import androidx.annotation.Keep
import com.tn.lib.net.bean.BaseDto
import com.transsion.rewardscenterapi.SkuPoint
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/** The rewards center API: the user's points and the redeemable skus; redeeming one. */
interface RewardsCenterApi {
    @GET("rewards/center")
    suspend fun getRewardsCenter(): BaseDto<RewardsCenterData>

    /**
     * RewardsCenterApiHelper sends a single skuId entry as the body.
     */
    @POST("rewards/redeem")
    suspend fun redeem(@Body body: Map<String, String>): BaseDto<Any?>
}

@Keep
data class RewardsCenterData(
    val user: RewardsUser? = null,
    val lottery: LotteryInfo? = null,
    val payType: String? = null,
    val skus: List<RedeemSku>? = null
)

@Keep
data class RewardsUser(val point: Int = 0)

/** The running lottery activity; "0" when none runs. */
@Keep
data class LotteryInfo(val activityId: String? = null)

@Keep
data class RedeemSku(
    val skuId: String? = null,
    val description: String? = null,
    val price: Int = 0,
    val isPaid: Boolean = false
) {
    /**
     * Drops isPaid; RedeemItem.SkuItem carries that beside the SkuPoint.
     */
    fun toSkuPoint() = SkuPoint(skuId, description, price)
}
