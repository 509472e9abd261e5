/*
 * Loads one page of e-commerce videos on a background coroutine and reports the result through the
 * base loader's success and failure posts. Each loadData call asks the pager for the current
 * page's request settings and sends them, with the app language, to the video service. The pager
 * is told the page loaded only after a successful reply.
 */
package com.transsion.postdetail.ui.fragment.preload

import androidx.lifecycle.MutableLiveData
import api.VideoService
import config.AppConfig
import dataloader.BaseDataLoader
import fh.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger
import java.util.concurrent.CancellationException

internal class ECommerceVideoDataLoader(
    entrySubjectId: String,
    postId: String? = null,
    page: String = "1"
) : BaseDataLoader() {

    /**
     * Created on first use, so building the loader does no network setup until loadData runs.
     */
    private val service: VideoService by lazy { createService() }
    private val pager = ECommerceVideoPager(entrySubjectId, postId)

    /**
     * Mutable so a caller can choose another page before calling loadData again; it is read inside
     * the launched coroutine, not when loadData is called.
     */
    var page: String = page

    override fun loadData(liveData: MutableLiveData<Any>) {
        addJob(CoroutineScope(Dispatchers.IO).launch {
            val requestConfig = pager.requestPage(page)
            AppLogger.logMessages(TAG, "load page=${requestConfig.page}, perPage=${requestConfig.perPage}, hasEntry=${requestConfig.entrySubjectId != null}")
            try {
                val dto = service.fetchEcommerceVideos(
                    AppConfig.languageCode,
                    requestConfig.page,
                    requestConfig.perPage,
                    requestConfig.entrySubjectId,
                    requestConfig.postId
                )
                // Success needs both code "0" and a body. A "0" reply with null data counts as a
                // failure and leaves the page unmarked.
                if (dto.code == "0" && dto.data != null) {
                    pager.markPageLoaded(requestConfig.page)
                    postSuccess(dto.data)
                } else {
                    AppLogger.logFailure(TAG, "load failed code=${dto.code}, page=${requestConfig.page}", true)
                    postFailure(null)
                }
            } catch (cancellationException: CancellationException) {
                // Rethrown so that cancelling the job registered through addJob is neither logged
                // nor posted as a failed load.
                throw cancellationException
            } catch (throwable: Exception) {
                AppLogger.logFailure(TAG, "load failed page=${requestConfig.page}, message=${throwable.message}", true)
                postFailure(null)
            }
        })
    }

    companion object {
        private const val TAG = "ECommerceVideoLoader"

        private fun createService(): VideoService {
            return ServiceLocator.getNetService().create(VideoService::class.java)
        }
    }
}
