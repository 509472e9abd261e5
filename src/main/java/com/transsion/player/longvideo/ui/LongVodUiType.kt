package com.transsion.player.longvideo.ui

/** How the long-video player is shown. */
enum class LongVodUiType {
    PORT,
    LAND,
}
