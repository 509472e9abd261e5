package com.transsion.livesports.detail.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.transsion.livesports.detail.bean.api.ApiNewsItem
import fh.ServiceLocator
import livesportsapi.LiveSportsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LiveSportsNewsViewModel : ViewModel() {
    private val newsApi = ServiceLocator.getNetService().create(LiveSportsApi::class.java)

    private val mutableResult = MutableLiveData<List<ApiNewsItem>>()
    val result: LiveData<List<ApiNewsItem>> = mutableResult

    private var nextPage: String? = null
    private var loadMoreEnd = false
    val isLoadMoreEnd: Boolean get() = loadMoreEnd
    private var loadMoreFailed = false
    val isLoadMoreFailed: Boolean get() = loadMoreFailed

    fun fetchNews(matchId: String, isLoadMore: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // A first load, or a load-more with no stored next page, starts from page "1".
                val page = nextPage?.takeIf { isLoadMore } ?: "1"
                val dto = newsApi.getNewsTrending(page, 8, 2, matchId)
                val data = dto.data
                // The next page is stored before the items are checked, and a missing pager resets
                // it to null, so the following call asks for page "1" again.
                nextPage = data?.pager?.nextPage
                // Paging ends unless hasMore is exactly true.
                loadMoreEnd = data?.pager?.hasMore != true
                loadMoreFailed = false
                val items = data?.items
                // An empty page leaves the current list untouched.
                if (!items.isNullOrEmpty()) {
                    mutableResult.postValue(items)
                }
            } catch (e: Exception) {
                // Only a failed first load clears the list; a failed load-more keeps what is
                // shown and is marked failed.
                loadMoreFailed = isLoadMore
                mutableResult.postValue(emptyList())
            }
        }
    }

    companion object
}
