/*
 * Fetches products for a list of ids from the network API using a host read at call time, and maps
 * a successful response through ProductSubjectMapper. Empty input, non-"0" codes, missing data and
 * ordinary exceptions all become null.
 */
package com.transsion.postdetail.repository

import com.tn.lib.net.bean.BaseDto
import com.transsion.postdetail.bean.ProductSubjectBean
import com.transsion.postdetail.bean.ProductSubjectResponse
import config.AppConfig
import fh.ServiceLocator
import nq.ProductApi
import logging.AppLogger
import java.util.concurrent.CancellationException

class NetworkECommerceProductRepository(
    private val service: ProductApi = ServiceLocator.getNetService().create(ProductApi::class.java),
    private val hostProvider: () -> String = { AppConfig.HostConfig.getHost() }
) : ProductRepository {
    override suspend fun getProducts(productIds: List<String>): ProductSubjectBean? {
        // An empty id list returns null without any network call.
        if (productIds.isEmpty()) return null
        return try {
            val host = hostProvider.invoke()
            val res: BaseDto<ProductSubjectResponse> = service.fetchProducts(host, productIds)
            if (res.code == "0") {
                res.data?.let { ProductSubjectMapper.map(it) }
            } else null
        } catch (cancelled: CancellationException) {
            // Rethrown so that cancelling the calling coroutine is not swallowed as a null result.
            throw cancelled
        } catch (e: Exception) {
            AppLogger.i("ECommerceProductRepository", "getProducts error: ${e.message}", true)
            null
        }
    }
}
