package com.transsion.moviedetailapi.bean

import androidx.annotation.Keep
import com.transsion.livesports.detail.bean.api.ApiPager

/** A page of posts; refresh is set by the app when the page replaces the ones shown. */
@Keep
data class PostSubjectBean(
    var refresh: Boolean = false,
    var pager: ApiPager? = null,
    var items: List<PostSubjectItem>? = null,
)
