package com.transsion.memberapi

/** Where a premium purchase view was opened from (reported with the purchase). */
enum class MemberSource {
    SOURCE_STREAM_RESOLUTION_DIALOG,
    SOURCE_PREMIUM_PAGE,
}
