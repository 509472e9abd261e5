/*
 * Loads e-commerce ad products by subject ID and publishes the loaded items to the UI through
 * LiveData. A batch load goes through loadProducts, and a single-ID fallback goes through
 * loadSubject; both pass the IDs that ProductCache hands out to executeRequest. executeRequest
 * fetches them in a viewModelScope coroutine and routes the result to handleSuccess or
 * handleFailure. It then always releases the IDs in the cache. An ID that loadSubject cannot start
 * right away waits in pendingIds, and the next non-fallback request retries it once it finishes.
 */
package com.transsion.postdetail.viewmodel

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.postdetail.bean.ProductItemBean
import com.transsion.postdetail.repository.NetworkECommerceProductRepository
import com.transsion.postdetail.repository.ProductRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import logging.AppLogger

/**
 * 电商广告 ViewModel：调度商品加载，维护商品缓存，并通过 LiveData 向 UI 层提供已加载的商品。
 */
class ECommerceAdViewModel(
    private val repository: ProductRepository,
    private val logger: (isError: Boolean, msg: String) -> Unit
) : ViewModel() {

    // 商品缓存及请求状态
    private val cache = ProductCache()

    // 暂时无法请求、等待主请求结束后重试的 subjectId
    private val pendingIds = HashSet<String>()

    /**
     * Only handleSuccess writes this, and only with a non-empty list, so each emission holds the
     * items that putItems returned for one response.
     */
    private val mutableProducts = MutableLiveData<List<ProductItemBean>>()
    val products: LiveData<List<ProductItemBean>> get() = mutableProducts

    /**
     * The no-argument constructor wires the network repository and the companion's writeLog, so
     * the ViewModel can be built without arguments.
     */
    constructor() : this(
        repository = NetworkECommerceProductRepository(),
        logger = Logger::writeLog
    )

    /**
     * 触发单个商品的兜底加载。
     */
    fun loadSubject(subjectId: String) {
        if (!cache.canRequest(subjectId)) return

        // An empty result means the ID passed canRequest but the cache will not hand it out now;
        // the HashSet keeps a repeatedly queued ID only once.
        val fallbackBatch = cache.takeRequestable(listOf(subjectId))
        if (fallbackBatch.isEmpty()) {
            // 当前无法发起请求，留待主请求结束后重试
            pendingIds.add(subjectId)
            return
        }

        executeRequest(fallbackBatch, isFallback = true)
    }

    /**
     * 获取指定 subjectId 的商品展示 Item.
     */
    fun getProductItem(subjectId: String?): ProductItemBean? {
        // isEmpty is also true for null, so the !! is reached only with a non-null ID.
        return if (TextUtils.isEmpty(subjectId)) null else cache.getItem(subjectId!!)
    }

    /**
     * 批量加载商品。
     */
    fun loadProducts(subjectIds: List<String>) {
        // The result may be empty; executeRequest then returns without logging or launching.
        val actualRequestIds = cache.takeRequestable(subjectIds)
        executeRequest(actualRequestIds, isFallback = false)
    }

    private fun drainPending() {
        // This snapshots and clears the set before loading, so IDs that loadSubject queues again
        // go into the emptied set and are not wiped by clear.
        val ids = pendingIds.toList()
        pendingIds.clear()
        val filteredIds = ids.filter { cache.canRequest(it) }
        filteredIds.forEach { loadSubject(it) }
    }

    /**
     * 执行商品请求。
     */
    private fun executeRequest(requestIds: List<String>, isFallback: Boolean) {
        if (requestIds.isEmpty()) return
        logger(false, "load products count=${requestIds.size}, fallback=$isFallback")

        // viewModelScope runs on the main dispatcher, which lets handleSuccess assign
        // LiveData.value directly.
        viewModelScope.launch {
            try {
                val response = repository.getProducts(requestIds)
                // A null response counts as no items, so a fallback request then marks all of its
                // IDs as failed.
                handleSuccess(requestIds, response?.items.orEmpty(), isFallback)
            } catch (e: CancellationException) {
                // The exception is rethrown so the cancellation propagates; the finally block
                // still releases the IDs, and drainPending is skipped.
                pendingIds.removeAll(requestIds.toSet())
                throw e
            } catch (e: Exception) {
                handleFailure(requestIds, isFallback)
            } finally {
                // 无论结果如何都释放这些 subjectId 的请求状态
                cache.finishRequest(requestIds)
            }
            // 非兜底请求结束后，处理积压的 subjectId
            if (!isFallback) {
                drainPending()
            }
        }
    }

    private fun handleSuccess(requestIds: List<String>, items: List<ProductItemBean>, isFallback: Boolean) {
        val readyItems = cache.putItems(items)
        if (readyItems.isNotEmpty()) mutableProducts.value = readyItems

        // 兜底请求中未返回商品的 subjectId 记为失败
        if (isFallback) {
            // For example, if a request for [a, b, c] returns items for a and c, only b is marked
            // failed; an item with a null product counts as not returned.
            val succeededIds = readyItems.mapNotNull { it.product?.subjectId }.toSet()
            cache.markFailed(requestIds.filter { !succeededIds.contains(it) })
        }
        logger(false, "load products success count=${readyItems.size}, fallback=$isFallback")
    }

    private fun handleFailure(requestIds: List<String>, isFallback: Boolean) {
        // 只有兜底请求记录失败的 subjectId
        if (isFallback) {
            // IDs from a failed batch request are not marked, so a later loadSubject can still
            // request them.
            cache.markFailed(requestIds)
        }
        logger(true, "load products failed, fallback=$isFallback")
    }

    /**
     * 内部日志出口
     */
    private companion object Logger {
        /**
         * Every log line uses the class name as its tag.
         */
        private fun writeLog(isError: Boolean, msg: String) {
            if (isError) AppLogger.error("ECommerceAdViewModel", msg)
            else AppLogger.info("ECommerceAdViewModel", msg)
        }
    }
}
