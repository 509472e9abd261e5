package com.transsion.postdetail.repository

import com.transsion.postdetail.bean.ProductSubjectBean

/** Where the e-commerce items' products come from; null when none could be had. */
interface ProductRepository {
    suspend fun getProducts(productIds: List<String>): ProductSubjectBean?
}
