package com.transsion.usercenter.profile.bean

import androidx.annotation.Keep

/** A row of the Me page: its item type and its data (for the services row, the list of services). */
data class MeItemInfo(val type: Int, val data: Any?)

/** One service of the "More services" grid: what it shows and the url (route, deep link or web) it opens. */
@Keep
data class ServiceItemInfo(
    val title: String? = null,
    val icon: String? = null,
    val url: String? = null
)
