/*
 * Pages post subjects into a LiveData of PageState, ten per request. refresh republishes any
 * cached first page, then fetches page "1". loadMore fetches the key the last response reported,
 * and is ignored while a request runs or once no more pages are reported. Each request runs on the
 * IO dispatcher, and its result, or null on failure, is collected on the ViewModel scope, where
 * the paging state, the cache and the published state are updated.
 */
package com.transsion.postdetail.eshorts

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.moviedetailapi.bean.PostSubjectBean
import com.transsion.postdetail.util.PostSubjectUtils
import config.AppConfig
import fh.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import nq.SubjectApi
import logging.AppLogger

class EShortsViewModel : ViewModel() {

    private val mutablePageData = MutableLiveData<PageState>()
    val pageData: LiveData<PageState> = mutablePageData

    private val api by lazy {
        ServiceLocator.getNetService().create(SubjectApi::class.java)
    }
    /**
     * Next page key to request; when null or empty, loadPage publishes a state with null data and
     * makes no request.
     */
    private var page: String? = "1"
    private var hasMore = true
    private var loading = false
    private var loadJob: Job? = null

    fun refresh() {
        // Show the cached first page right away while the fresh one loads
        EShortsCache.pending()?.let { cached ->
            cached.refresh = true
            mutablePageData.value = PageState(cached, true, usedCache = true)
        }
        page = "1"
        hasMore = true
        loadPage(true)
    }

    fun loadMore() {
        if (!hasMore || loading) {
            return
        }
        loadPage(false)
    }

    private fun loadPage(isRefresh: Boolean) {
        // A refresh always asks for "1", even after page has moved on to a later key.
        val pageKey = if (isRefresh) "1" else page
        if (pageKey.isNullOrEmpty()) {
            mutablePageData.value = PageState(null, isRefresh, true)
            return
        }
        // This is set before launching and cleared in collect on both success and failure, so
        // loadMore ignores calls while a request is in flight. A refresh cancels the request in
        // flight, so an older page cannot land after it.
        loading = true
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            flow {
                val response = api.fetchPostSubjects(
                    appId = AppConfig.appId(),
                    pageIndex = pageKey,
                    pageSize = 10
                )
                // A response code other than "0" becomes null, so the collector handles it the
                // same way as a thrown error.
                emit(response.takeIf { it.code == "0" }?.data)
            }.flowOn(Dispatchers.IO)
                .catch { e ->
                    AppLogger.info(
                        "EShortsViewModel",
                        "load page failed page=$pageKey message=${e.message}",
                        true
                    )
                    emit(null)
                }
                .collect { resp ->
                    loading = false
                    if (resp == null) {
                        mutablePageData.value = PageState(null, isRefresh, true)
                        return@collect
                    }
                    resp.refresh = isRefresh
                    page = resp.pager?.nextPage
                    // A missing pager counts as no more pages, which stops loadMore.
                    hasMore = resp.pager?.hasMore == true
                    if (isRefresh) {
                        // Only first pages are cached, because those are what refresh shows before
                        // its own fetch completes.
                        EShortsCache.store(resp)
                    }
                    resp.items?.let { PostSubjectUtils.prepare(it) }
                    mutablePageData.value = PageState(
                        data = resp,
                        isRefresh = isRefresh
                    )
                }
        }
    }
}
