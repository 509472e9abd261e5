/*
 * Pages through a match's commentary, 20 items per request, and publishes each fetched page
 * through one LiveData: observers get that page, not an accumulated list. fetchComments takes a
 * cursor (null for the first page) and updates the end and failure flags before posting, so an
 * observer can read them when the list arrives. refreshComments calls a separate endpoint relative
 * to a cursor and falls back to fetchComments when the cursor is null, empty or "0". Both run on
 * the IO dispatcher and post an empty list on failure.
 */
package com.transsion.livesports.detail.viewmodel

import androidx.lifecycle.LiveData
import com.transsion.livesports.detail.bean.api.ApiMatchCommentaryItem
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import fh.ServiceLocator
import livesportsapi.LiveSportsApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.AppLogger

internal class LiveSportsCommentaryViewModel : ViewModel() {
    private val commentaryApi = ServiceLocator.getNetService().create(LiveSportsApi::class.java)

    private val mutableResult = MutableLiveData<List<ApiMatchCommentaryItem>>()
    val result: LiveData<List<ApiMatchCommentaryItem>> = mutableResult

    private var loadMoreEnd = false
    val isLoadMoreEnd: Boolean get() = loadMoreEnd
    private var loadMoreFailed = false
    val isLoadMoreFailed: Boolean get() = loadMoreFailed

    fun fetchComments(matchId: String, cursor: String?) {
        AppLogger.debug("LiveSportsCommentaryVM", "fetch cursor=$cursor")
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val dto = commentaryApi.getComments(matchId, cursor, 20)
                val data = dto.data
                val list = data?.list ?: emptyList()
                // A missing data object or a null hasMore counts as the end, the same as false.
                loadMoreEnd = data?.hasMore != true
                loadMoreFailed = false
                AppLogger.debug("LiveSportsCommentaryVM", "fetch API ok count=${list.size}, isLoadMoreEnd=$isLoadMoreEnd")
                mutableResult.postValue(list)
            } catch (e: Exception) {
                AppLogger.error("LiveSportsCommentaryVM", "fetch error: ${e.message}")
                // Only the first page clears the list on failure; a later page adds nothing and is
                // marked failed.
                loadMoreFailed = cursor != null
                // A failed first page and a failed later page both post an empty list, so
                // observers need isLoadMoreFailed to tell them apart.
                mutableResult.postValue(emptyList())
            }
        }
    }

    fun refreshComments(matchId: String, cursor: String?) {
        AppLogger.debug("LiveSportsCommentaryVM", "refresh cursor=$cursor")
        // Without a usable cursor, load from the start instead.
        if (cursor.isNullOrEmpty() || cursor == "0") {
            fetchComments(matchId, null)
        } else {
            // This path leaves loadMoreEnd and loadMoreFailed as they were.
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val dto = commentaryApi.getRefreshedComments(matchId, cursor)
                    val data = dto.data
                    val list = data?.list ?: emptyList()
                    AppLogger.debug("LiveSportsCommentaryVM", "refresh API ok count=${list.size}")
                    mutableResult.postValue(list)
                } catch (e: Exception) {
                    AppLogger.error("LiveSportsCommentaryVM", "refresh error: ${e.message}")
                    mutableResult.postValue(emptyList())
                }
            }
        }
    }

    companion object
}
