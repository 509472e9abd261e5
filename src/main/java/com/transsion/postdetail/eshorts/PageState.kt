package com.transsion.postdetail.eshorts

import com.transsion.moviedetailapi.bean.PostSubjectBean

/** One feed update: the page (null when nothing came), whether it replaces the list, failed, from the cache. */
data class PageState(
    val data: PostSubjectBean?,
    val isRefresh: Boolean,
    val failed: Boolean = false,
    val usedCache: Boolean = false,
)
