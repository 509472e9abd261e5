/*
 * Wraps the rewards center API: it builds the service from the shared network service on each call
 * and turns a redeem answer into one of two callbacks.
 */
package com.transsion.rewardscenter.utils

import fh.ServiceLocator
import java.util.concurrent.CancellationException
import logging.AppLogger

object RewardsCenterApiHelper {
    private const val TAG = "RewardsCenter"

    fun api(): RewardsCenterApi = ServiceLocator.getNetService().create(RewardsCenterApi::class.java)

    /** Redeems the sku; the server checks the points again and answers a failure with its message. */
    suspend fun redeemProduct(productId: String, onFail: (String?, String?) -> Unit, onSuccess: (Any?) -> Unit) {
        try {
            val response = api().redeem(mapOf("skuId" to productId))
            // Code "0" means success; any other code goes to onFail with the server's code and
            // message.
            if (response.code == "0") onSuccess(response.data) else onFail(response.code, response.msg)
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller's coroutine stops it instead of being
            // reported as a failed redeem.
            throw e
        } catch (e: Exception) {
            AppLogger.error(TAG, "redeem $productId failed: ${e.message}")
            // Both null means the request itself failed (network or parsing), which callers can
            // tell apart from a refusal that carries a code.
            onFail(null, null)
        }
    }
}
