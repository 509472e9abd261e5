/*
 * Checks how ECommerceAdViewModel loads products through a fake repository. The repository logs
 * every id list it is asked for, holds any multi-id batch until batchDone completes and then fails
 * it. It returns a product for each single id except "b".
 */
package com.transsion.postdetail.viewmodel

import android.os.Looper
import com.transsion.postdetail.bean.ProductItem
import com.transsion.postdetail.bean.ProductItemBean
import com.transsion.postdetail.bean.ProductSubjectBean
import com.transsion.postdetail.repository.ProductRepository
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ECommerceAdViewModelTest {
    @Test
    fun aFailedBatchFallsBackToSingleIdsQueuedWhileItRunsAndAMissIsNotAskedAgain() {
        val asked = mutableListOf<List<String>>()
        val batchDone = CompletableDeferred<Unit>()
        val repository = object : ProductRepository {
            override suspend fun getProducts(productIds: List<String>): ProductSubjectBean {
                asked += productIds
                // Because the batch suspends here, loadSubject("c") is made while the batch is
                // still in flight.
                if (productIds.size > 1) batchDone.await().also { throw IOException("batch failed") }
                return ProductSubjectBean(productIds.filter { it != "b" }.map { ProductItemBean(ProductItem(subjectId = it)) })
            }
        }
        val viewModel = ECommerceAdViewModel(repository) { _, _ -> }
        viewModel.loadProducts(listOf("a", "b"))
        viewModel.loadSubject("c")
        batchDone.complete(Unit)
        // Idling lets the failed batch finish and the queued "c" request run.
        shadowOf(Looper.getMainLooper()).idle()
        viewModel.loadSubject("a")
        viewModel.loadSubject("b")
        // The repeated "b" checks that an empty answer is remembered, since asked holds ["b"] only
        // once.
        viewModel.loadSubject("b")
        shadowOf(Looper.getMainLooper()).idle()

        // c waited for the batch; b came back empty and was not asked for again.
        assertEquals(listOf(listOf("a", "b"), listOf("c"), listOf("a"), listOf("b")), asked)
        assertEquals("a", viewModel.getProductItem("a")?.product?.subjectId)
        assertEquals(listOf("a"), viewModel.products.value?.map { it.product?.subjectId })
    }
}
