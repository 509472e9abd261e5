/*
 * Fetches one page of videos for the immersive feed on a background coroutine and posts either the
 * data or a failure. The request runs inside a flow, whose builder picks the endpoint and maps any
 * non-success reply to null. A request exception is also turned into null, and the collector posts
 * null as a failure and any other value as a success.
 */
package com.transsion.postdetail.ui.fragment.preload

import androidx.lifecycle.MutableLiveData
import api.VideoService
import config.AppConfig
import dataloader.BaseDataLoader
import fh.ServiceLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import logging.AppLogger

internal class VideoImmersiveDataLoaderV2(
    val entrySubjectId: String?,
    var postId: String = "0",
    var page: String = "1",
    var perPage: Int = 8,
    val cursor: String? = null
) : BaseDataLoader() {
    private val service by lazy {
        createService()
    }

    override fun loadData(liveData: MutableLiveData<Any>) {
        addJob(CoroutineScope(Dispatchers.IO).launch {
            flow {
                // A null or empty cursor selects the page-based endpoint, which is sent
                // entrySubjectId. Any other cursor uses the cursor endpoint, which gets the cursor
                // instead of entrySubjectId.
                val data = if (cursor.isNullOrEmpty()) {
                    service.fetchVideoList(
                        AppConfig.languageCode,
                        postId,
                        page,
                        perPage,
                        entrySubjectId,
                    )
                } else {
                    service.fetchVideoListByCursor(
                        AppConfig.languageCode,
                        postId,
                        page,
                        perPage,
                        cursor
                    )
                }
                // A reply with code "0" but null data also emits null, so it ends as a failure
                // just like any other code.
                if (data.code != "0") {
                    emit(null)
                } else {
                    emit(data.data)
                }
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(null)
                }.catch {
                    AppLogger.logError(TAG, it.message.toString())
                    postFailure(null)
                }.collect {
                    // A null value stands for a failed request
                    if (it == null) {
                        postFailure(null)
                    } else {
                        postSuccess(it)
                    }
                }

        })
    }

    companion object {
        private const val TAG = "VideoImmersiveLoaderV2"

        private fun createService(): VideoService {
            return ServiceLocator.getNetService().create(VideoService::class.java)
        }
    }
}
