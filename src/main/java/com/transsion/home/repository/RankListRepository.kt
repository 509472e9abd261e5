/*
 * Fetches one ranking-list tab through a lazily created network service, returning a Result that
 * fails on thrown errors, a code other than "0", or null data.
 */
package com.transsion.home.repository

import api.RankListService
import com.transsion.home.bean.RankingListItem
import fh.ServiceLocator

object RankListRepository {
    /**
     * Created on first use, not when the object loads.
     */
    private val service by lazy { createService() }

    private fun createService(): RankListService {
        return ServiceLocator.getNetService().create(RankListService::class.java)
    }

    suspend fun getRankListTab(category: String, tabId: String): Result<RankingListItem> {
        return runCatching {
            // The first service parameter keeps its default value
            val response = service.getRankListTab(
                category = category,
                tabId = tabId,
            )
            // For example, code "500" becomes a failed Result naming that code and message.
            if (response.code != "0") {
                throw IllegalStateException("request failed, code=${response.code}, message=${response.msg}")
            }
            response.data ?: throw IllegalStateException("response data is null")
        }
    }

}
