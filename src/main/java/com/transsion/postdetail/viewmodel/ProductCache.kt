package com.transsion.postdetail.viewmodel

import com.transsion.postdetail.bean.ProductItemBean

/**
 * The loaded products by subject id and the request state of each id: in flight, or failed (not
 * asked for again). One request runs at a time: while one is in flight no other ids are taken.
 */
internal class ProductCache {
    private val items = HashMap<String, ProductItemBean>()
    private val inFlight = HashSet<String>()
    private val failed = HashSet<String>()

    fun canRequest(id: String): Boolean = id !in items && id !in inFlight && id !in failed

    /** The ids that may be asked for now, marked in flight; none while another request runs. */
    fun takeRequestable(ids: List<String>): List<String> {
        if (inFlight.isNotEmpty()) return emptyList()
        return ids.distinct().filter(::canRequest).also { inFlight.addAll(it) }
    }

    fun getItem(id: String): ProductItemBean? = items[id]

    /** Stores the items that name their subject and returns them. */
    fun putItems(list: List<ProductItemBean>): List<ProductItemBean> =
        list.filter { !it.product?.subjectId.isNullOrBlank() }.onEach { items[it.product!!.subjectId!!] = it }

    fun finishRequest(ids: List<String>) {
        inFlight.removeAll(ids.toSet())
    }

    fun markFailed(ids: List<String>) {
        failed.addAll(ids)
    }
}
