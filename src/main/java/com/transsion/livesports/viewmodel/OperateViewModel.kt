/*
 * Loads a sports tab's operation slots, single custom slots, scene config, tab news and paged
 * trending subjects, and publishes each result through its own LiveData. Every network call runs
 * in viewModelScope on Dispatchers.IO, and results go out with postValue. Operation data comes
 * back with an MMKV cache fallback, then is sorted, filtered and given placeholder items before it
 * is posted. The trending cursor nextPage is shared by both loaders: fetchOperateData clears it on
 * refresh, and getTrendingList reads and advances it. The trending in-flight flag and generation
 * counter stop overlapping page loads and drop responses that a later refresh has made stale.
 */
package com.transsion.livesports.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.MatchApi
import api.getMainOperation
import api.getOperateById
import api.getSceneConfig
import api.getTabNews
import api.getTrendingBySport
import api.isSuccess
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.Gson
import com.transsion.livesports.bean.MainOperateData
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.Pager
import com.transsion.livesports.bean.PostItemType
import com.transsion.livesports.bean.SceneConfigData
import com.transsion.livesports.bean.Subject
import com.transsion.livesports.bean.TabNewsRespData
import com.transsion.livesports.bean.TrendingBySportRequest
import com.transsion.livesports.bean.TrendingRespData
import com.transsion.livesports.bean.TrendingRespItem
import com.transsion.livesports.bean.TrendingRespItemType
import com.transsion.livesports.ui.helper.OperateItemFilter
import config.AppConfig
import http.RequestBodies
import logging.AppLogger
import storage.MmkvHolder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class OperateViewModel : ViewModel() {

    /**
     * Receives the result of a non-refresh fetchOperateData call; refreshOperateData receives the
     * result when isRefresh is true, so observers can tell a first load from a pull-to-refresh.
     */
    val operateData = MutableLiveData<MainOperateData?>()
    val refreshOperateData = MutableLiveData<MainOperateData?>()
    /**
     * 自定义运营 op 的独立刷新结果，通过 opId 区分回调属于哪个 op。
     */
    val customOpResult = MutableLiveData<CustomOpResult?>()
    val trendingList: MutableLiveData<TrendingRespData?> by lazy { createTrendingLiveData() }
    val tabNews = MutableLiveData<TabNewsRespData?>()
    val sceneConfig = MutableLiveData<SceneConfigData?>()
    /**
     * Trending page cursor; null asks for the first page. It is written from IO coroutines and
     * cleared on the caller's thread by the refresh paths.
     */
    private var nextPage : String? = null

    private fun createTrendingLiveData() = MutableLiveData<TrendingRespData?>()
    /**
     * 把 SPORT_NEWS 和 FEEDS_TITLE 占位 item 插入运营数据列表。
     */
    private fun insertOperate(tabId:Int,mainOperateData: MainOperateData?) {
        if (mainOperateData == null) return
        val items = mainOperateData.items ?: return

        // SPORT_NEWS 插入到 newsPos 对应的索引位置（不超过列表长度）。
        val newsPos = mainOperateData.newsPos
        if ((newsPos ?: 0) > 0) {
            // The index is clamped to the list size, so an oversized position appends instead of
            // throwing: with newsPos=5 and 3 items, the index is 3. A null or 0 newsPos inserts
            // nothing.
            val index = newsPos!!.coerceAtMost(items.size)
            items.add(index, OperateItem(mainOperateData.trendingTitle, PostItemType.SPORT_NEWS.value))
            AppLogger.info(TAG, "OperateViewModel.insertOperate: SPORT_NEWS at index=$index (newsPos=$newsPos)")
        }

        // trendingTitle 非空且列表中还没有 FEEDS_TITLE 时，在末尾追加一个 FEEDS_TITLE 占位。
        val feedsTitle = mainOperateData.trendingTitle
        if (!feedsTitle.isNullOrEmpty()) {
            // The FEEDS_TITLE placeholder is added after SPORT_NEWS and so ends up last; this
            // check keeps it to one copy when the list already has one.
            val hasFeedsTitle = items.any { it.type == PostItemType.FEEDS_TITLE.value }
            if (!hasFeedsTitle) {
                items.add(OperateItem(feedsTitle, PostItemType.FEEDS_TITLE.value))
            }
        }

    }

    /**
     * 把 Subject 列表包装成 [PostItemType.SUBJECT] 的 [OperateItem] 列表。
     * feedsSubject 字段直接赋值，type 固定 SUBJECT。
     */
    private fun subjectsToItems(subjects: List<Subject>): List<OperateItem> {
        // Each Subject becomes one item, in the same order.
        return subjects.map { OperateItem(type = PostItemType.SUBJECT.value).apply { feedsSubject = it } }
    }

    private fun buildPrefixKey(prefix:String,tabId:Int):String{
        // Makes MMKV keys per tab, for example prefix "sub_operation_prefix" and tabId 7 give
        // "sub_operation_prefix_7".
        return "${prefix}_$tabId"
    }
    /**
     * 加载运营配置数据（网络 + MMKV 缓存回退）。
     *
     * 1. 以 mmkv 中上次保存的 version 查询远端配置；
     * 2. 若远端返回空列表但本地有版本且远端带版本号 -> 从 mmkv 读取上次保存的 [MainOperateData]；
     * 3. 若远端返回有内容 -> 写入 mmkv 缓存并更新 version。
     */
    private suspend fun getMainOperation(tabId:Int): MainOperateData? {
        val mmkvHolder = MmkvHolder.getMmkv()
        val savedVersion =
            mmkvHolder.getString(buildPrefixKey("sub_operation_version_prefix",tabId), "")
        val resp = MatchApi.getMainOperation(tabId, savedVersion)
        // An empty item list with a version, sent in reply to a known saved version, is treated as
        // "unchanged", and the cached JSON for this tab replaces resp.data. Without a saved
        // version, the empty response is returned as is.
        if (!savedVersion.isNullOrEmpty() && resp.data?.items?.isEmpty() == true && !resp.data?.version.isNullOrEmpty()) {
            resp.data = GsonUtils.fromJson(
                mmkvHolder.getString(buildPrefixKey("sub_operation_prefix",tabId), ""),
                MainOperateData::class.java
            )
        } else if (resp.data != null) {
            if (!resp.data?.items.isNullOrEmpty()) {
                // Caches the raw server data, before any sorting, filtering or placeholders,
                // together with its version. Responses with no items never overwrite the cache.
                mmkvHolder.putString(buildPrefixKey("sub_operation_prefix",tabId), gson.toJson(resp.data))
                mmkvHolder.putString(buildPrefixKey("sub_operation_version_prefix",tabId), resp.data?.version)
            }
        }
        return resp.data
    }

    /**
     * 过滤运营位 items，结果写回 data.items；data 为 null 不做处理。
     */
    private fun filterItems(data: MainOperateData?) {
        if (data == null) return
        data.items = OperateItemFilter.filter(data.items)
    }

    /**
     * 单独拉取某个自定义运营 op 的最新数据，结果通过 [customOpResult] 发出。
     *
     * @param tabId 运营位所属的 tab ID
     * @param opId 运营位 ID
     */
    fun refreshCustomOp(tabId: Int, opId:String) {
        // 去重：同一 opId 的请求在飞行中时直接跳过。
        if (!inFlightOpIds.add(opId)) {
            AppLogger.info(TAG, "OperateViewModel.refreshCustomOp: skip duplicate opId=$opId")
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val bizId = AppConfig.getBusinessId()
                val resp = MatchApi.getOperateById(bizId, 1, 4, opId, tabId)
                if (resp.isSuccess()) {
                    val item = resp.data?.item
                    // A successful response still counts as a Failure when the item is null or its
                    // customData has no items.
                    if (item != null && item.customData?.items?.isNotEmpty() == true) {
                        AppLogger.debug(TAG, "OperateViewModel.refreshCustomOp: success opId=$opId, items=${item.customData?.items?.size}", true)
                        customOpResult.postValue(CustomOpResult.Success(opId, item))
                    } else {
                        AppLogger.warn(TAG, "OperateViewModel.refreshCustomOp: empty item opId=$opId")
                        customOpResult.postValue(CustomOpResult.Failure(opId, resp.msg))
                    }
                } else {
                    AppLogger.warn(TAG, "OperateViewModel.refreshCustomOp: failed code=${resp.code} msg=${resp.msg}")
                    customOpResult.postValue(CustomOpResult.Failure(opId, resp.msg))
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "OperateViewModel.refreshCustomOp: error opId=$opId ${e.message}", true)
                customOpResult.postValue(CustomOpResult.Failure(opId, e.message))
            } finally {
                inFlightOpIds.remove(opId)
            }
        }
    }

    /**
     * 清空 [customOpResult]。
     */
    fun clearCustomOpResult() {
        // Uses setValue, so it must be called on the main thread. Clearing stops LiveData from
        // handing the last result to an observer that subscribes later.
        customOpResult.value = null
    }

    fun fetchOperateData(tabId: Int, isRefresh: Boolean = false, tag: String? = null) {
        // Declared outside the coroutine so the catch block can still post a result that was
        // already fetched when a later step threw.
        var operateDataResult: MainOperateData? = null
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Inside coroutineScope, a failure in the async task is rethrown at await within
                // the try, so the catch below handles it.
                coroutineScope {
                    val operationTask = async {
                        getMainOperation(tabId)
                    }
                    operateDataResult = operationTask.await()
                    // Sorting by position comes before insertOperate, so newsPos counts positions
                    // in the sorted, filtered list.
                    operateDataResult?.items = operateDataResult?.items?.sortedBy { op ->
                        op.position
                    }?.toMutableList()
                    filterItems(operateDataResult)
                    insertOperate(tabId,operateDataResult)
                    if (isRefresh) {
                        refreshOperateData.postValue(operateDataResult)
                        // A refresh resets the trending cursor, so the next getTrendingList call
                        // starts again from the first page.
                        nextPage = null
                    } else {
                        operateData.postValue(operateDataResult)
                    }
                }
            } catch (t: Exception) {
                t.printStackTrace()
                AppLogger.error("OperateFragment",   "exceptionHandler " + t.message, true)
                if (isRefresh) {
                    refreshOperateData.postValue(null)
                } else {
                    // When a non-refresh load fails after data arrived, the data is still posted
                    // if it has items; otherwise null is posted.
                    if((operateDataResult?.items?.size ?: 0) > 0){
                        operateData.postValue(operateDataResult)
                    }else{
                        operateData.postValue(null)
                    }
                }
            }
        }
    }

    /**
     * 拉取 sport3s 场景模块配置，成功后写入 MMKV。
     */
    fun fetchSport3sSceneConfig() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val bizId = AppConfig.getBusinessId()
                val response = MatchApi.getSceneConfig(bizId)
                if (response.isSuccess()) {
                    val data = response.data
                    AppLogger.debug(TAG, "fetchSport3sSceneConfig success: data=$data")
                    // 配置加载成功后写入 MMKV
                    val mmkvHolder = MmkvHolder.getMmkv()
                    mmkvHolder.putString("sport_3s_scene_config", gson.toJson(data))
                    AppLogger.info(TAG,
                        "fetchSport3sSceneConfig: saved to MMKV key=sport_3s_scene_config", true)
                    sceneConfig.postValue(data)
                } else {
                    AppLogger.warn(TAG, "OperateViewModel.fetchSport3sSceneConfig failed: code=${response.code} msg=${response.msg}")
                    // Failures post null here, while fetchTabNews posts nothing on failure, so its
                    // observers keep the previous value.
                    sceneConfig.postValue(null)
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "fetchSport3sSceneConfig error: ${e.message}", true)
                sceneConfig.postValue(null)
            }
        }
    }

    /**
     * 拉取 Tab 新闻列表。
     *
     * @param tabId 赛事 tab id
     */
    fun fetchTabNews(tabId: Int) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val bizId = AppConfig.getBusinessId()
                val response = MatchApi.getTabNews(
                    bizId,
                    tabId = tabId
                )
                if (response.isSuccess()) {
                    val data = response.data
                    AppLogger.debug(TAG, "fetchTabNews success: items=${data?.items?.size}")
                    tabNews.postValue(data)
                } else {
                    AppLogger.warn(TAG, "OperateViewModel.fetchTabNews failed: code=${response.code} msg=${response.msg}")
                }
            } catch (e: Exception) {
                AppLogger.error(TAG, "fetchTabNews error: ${e.message}", true)
            }
        }
    }

    fun getTrendingList(tabId: Int, tag: String?, isRefresh: Boolean) {
        // in-flight 去重：刷新时重置分页和标志后放行；否则已有请求在飞行中时跳过。
        if (isRefresh) {
            // A refresh clears the flag even while an earlier request runs. That earlier request
            // belongs to an older generation, so it posts nothing and leaves cursor and flag alone.
            nextPage = null
            trendingInFlight.set(false)
            trendingGeneration.incrementAndGet()
        }
        // Only the caller that flips the flag from false to true gets to start a request; any
        // other caller returns until the finally block clears it.
        if (!trendingInFlight.compareAndSet(false, true)) {
            AppLogger.info(TAG, "OperateViewModel.getTrendingList: skip duplicate in-flight request")
            return
        }
        // Requests 12 subjects per page, starting from the saved cursor.
        val request = TrendingBySportRequest(
            page = nextPage,
            perPage = 12,
            tabId = tabId,
        )
        // Read after any refresh increment, so this request belongs to the newest generation.
        val generation = trendingGeneration.get()
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // When no body can be built, the coroutine exits early; the finally block still
                // clears the flag.
                val data = RequestBodies.jsonBody(GsonUtils.toJson(request)) ?: return@launch
                val bizId = AppConfig.getBusinessId()
                val response = MatchApi.getTrendingBySport(bizId, data)
                // A refresh that ran while this call was pending raised the generation, so this
                // response is dropped before it can post or move the cursor.
                if (generation != trendingGeneration.get()) return@launch
                if (response.isSuccess()) {
                    AppLogger.debug(TAG,"success ${response.data?.items?.size} ${this}@OperateViewModel")
                    val items = response.data?.items ?: emptyList()
                    val subjectItems = subjectsToItems(items)
                    // The cursor moves forward only on a success from the current generation; a
                    // failure keeps it, so the next call asks for the same page again.
                    nextPage = response.data?.pager?.nextPage

                    // The same subjects are wrapped twice: as TrendingRespItem for display and as
                    // OperateItem in transferData.
                    val subjectResult = items.map {
                        TrendingRespItem(
                            TrendingRespItemType.SUBJECT.value,
                            it
                        )
                    }
                    // pager 只带 hasMore。
                    val displayResult = TrendingRespData(
                        pager = Pager(hasMore = response.data?.pager?.hasMore ?: false),
                        items = subjectResult.toMutableList(),
                        transferData = subjectItems.toMutableList()
                    )
                    trendingList.postValue(displayResult)
                } else {
                    AppLogger.debug(TAG,"code ${response.code} message ${response.msg}")
                    trendingList.postValue(null)
                }
            } catch (e: Exception) {
                AppLogger.debug(TAG,"${e.message}")
                e.printStackTrace()
                trendingList.postValue(null)
            } finally {
                if (generation == trendingGeneration.get()) trendingInFlight.set(false)
            }
        }
    }

    // ── 内部状态 ─────────────────────────────────────────────────

    /** 以 opId 为粒度的自定义运营 op 飞行中去重集合。 */
    private val inFlightOpIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** trending 列表 in-flight 去重标志。 */
    private val trendingInFlight = AtomicBoolean(false)

    /** Raised by each trending refresh; a request started under an older value is stale. */
    private val trendingGeneration = AtomicInteger(0)

    // ── companion 常量 ───────────────────────────────────────────

    companion object {
        private const val TAG = "OperateViewModel"
        // Shared serializer for the MMKV writes; the cache is read back through GsonUtils.
        private val gson = Gson()
    }

}
