/*
 * Stateless helpers that find e-commerce ad items in a post subject list by subject type and merge
 * fetched product data into them. extractSubjectIds gives the ids to fetch. attachProducts writes
 * each match's video into its item and returns the changed indices.
 */
package com.transsion.postdetail.helper

import com.transsion.moviedetailapi.SubjectType
import com.transsion.moviedetailapi.bean.PostSubjectItem
import com.transsion.postdetail.bean.ProductItemBean

object ECommerceItemCoordinator {

    fun extractSubjectIds(items: List<PostSubjectItem>): List<String> {
        // Keeps first-seen order and drops blank and repeated ids, e.g. ads with ids a, b, a give
        // [a, b].
        return items.asSequence()
            .filter(::isECommerce)
            .mapNotNull { it.subject?.subjectId }
            .filter(CharSequence::isNotBlank)
            .distinct()
            .toList()
    }

    fun isECommerce(item: PostSubjectItem?): Boolean {
        return item?.subject?.subjectType == SubjectType.ECOMMERCE_AD.value
    }

    fun attachProducts(items: List<PostSubjectItem>, products: List<ProductItemBean>): List<Int> {
        // If two products share an id, toMap keeps the later one.
        val map = products.mapNotNull {
            val id = it.product?.subjectId
            if (id.isNullOrBlank()) null else id to it
        }.toMap()
        val changed = mutableListOf<Int>()
        items.forEachIndexed { index, item ->
            val id = item.subject?.subjectId
            val product = if (isECommerce(item) && id != null) map[id] else null
            if (product != null) {
                // A product without video clears the item's current video fields rather than
                // leaving them in place.
                if (product.video == null) {
                    item.media?.video = null
                    item.media?.videoAddress = null
                } else {
                    item.media = product.video
                }
                changed.add(index)
            }
        }
        return changed
    }

    fun hasPlayableMedia(item: PostSubjectItem): Boolean {
        return if (isECommerce(item)) {
            true
        } else {
            item.media?.video?.isNotEmpty() == true
        }
    }

    fun matchesKey(
        position: Int,
        curPosition: Int,
        curSubjectId: String?,
        curPostId: String?,
        activated: Boolean
    ): Boolean {
        // All three must hold, and two null ids count as equal.
        return position == curPosition && curSubjectId == curPostId && activated
    }

    fun sum(a: Int, b: Int): Int {
        return a + b
    }

    fun difference(a: Int, b: Int): Int {
        return a - b
    }
}
