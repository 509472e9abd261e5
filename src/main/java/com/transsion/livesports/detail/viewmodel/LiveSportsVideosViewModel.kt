package com.transsion.livesports.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.transsion.livesports.detail.bean.api.ApiVideoSubject
import fh.ServiceLocator
import hh.JsonRequestFactory
import kn.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger

internal class LiveSportsVideosViewModel : ViewModel() {

    companion object { private const val TAG = "LiveSportsVideosVM" }

    private val api = ServiceLocator.getNetService().create(ApiService::class.java)

    private val mutableVideos = MutableLiveData<List<ApiVideoSubject>>()
    /** 视频推荐列表，每次请求成功后为本次返回的数据 */
    val videos: LiveData<List<ApiVideoSubject>> = mutableVideos

    /** 视频推荐接口是游标分页：请求时带上上次返回的下一页 page。 */
    private var nextVideoPage: String? = null
    var isLoadMoreEnd: Boolean = false
        private set
    var loadMoreFailed: Boolean = false
        private set

    /**
     * 拉取视频推荐列表。
     * @param isLoadMore true：loadMore 场景，先延迟 800ms 再请求，失败时不改动列表；
     *                   false：首次加载或刷新，失败时发布空列表。
     */
    fun fetchVideos(matchId: String, isLoadMore: Boolean) {
        // Runs off the main thread, which is why results go out through postValue.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                if (isLoadMore) {
                    delay(800)
                }
                val body = JsonObject().apply {
                    // "page" is sent only on load-more and once a cursor has been received, so a
                    // first load or refresh carries no page.
                    nextVideoPage?.takeIf { isLoadMore }?.let { addProperty("page", it) }
                    addProperty("perPage", 12)
                    addProperty("matchId", matchId)
                }
                // If no body can be built, the coroutine ends without posting anything.
                val requestBody = JsonRequestFactory.createJsonBody(body.toString()) ?: return@launch
                val resp = api.getVideoRecommend(requestBody)
                val data = resp.data
                nextVideoPage = data?.pager?.nextPage
                // 取接口 hasMore 的反值
                isLoadMoreEnd = data?.pager?.hasMore != true
                loadMoreFailed = false
                val newItems = data?.items.orEmpty()
                // Only this response's items are posted; earlier pages are not merged here, so
                // each emission replaces the previous list.
                mutableVideos.postValue(newItems)
            } catch (e: Exception) {
                AppLogger.log(TAG, "fetch error: ${e.message}")
                // On a failed load-more the list stays as it was and the load is marked failed, and
                // nextVideoPage keeps its old value, so a retry asks for the same page.
                loadMoreFailed = isLoadMore
                mutableVideos.postValue(emptyList())
            }
        }
    }
}
