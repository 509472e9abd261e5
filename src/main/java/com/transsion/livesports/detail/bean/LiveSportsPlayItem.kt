package com.transsion.livesports.detail.bean

/** One entry of the play-list strip: a live source, replay or highlights video of the match. */
data class LiveSportsPlayItem(
    val contentId: String? = null,
    val title: String? = null,
    val videoUrl: String? = null,
    val resourceType: String? = null,
    val format: String? = null,
    val coverUrl: String? = null,
    val thumbnailUrl: String? = null,
    val requiresVipForLive: Boolean = false,
    val isLive: Boolean = false,
    val isActive: Boolean = false,
)
