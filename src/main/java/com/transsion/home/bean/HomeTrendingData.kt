package com.transsion.home.bean

import androidx.annotation.Keep
import com.transsion.livesports.bean.OperateItem
import com.transsion.livesports.bean.Pager

/** One page of the home trending list. */
@Keep
data class HomeTrendingData(
    var items: List<OperateItem>? = null,
    var pager: Pager? = null,
)
