package com.transsion.home.bean

import androidx.annotation.Keep
import com.transsion.livesports.bean.Subject

/** One rank list tab: its id, its title and the ranked subjects, first place first. */
@Keep
data class RankingListItem(
    var tabId: String? = null,
    var title: String? = null,
    var subjects: List<Subject>? = null,
)
