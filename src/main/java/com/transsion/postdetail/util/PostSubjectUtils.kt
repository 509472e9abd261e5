package com.transsion.postdetail.util

import com.transsion.moviedetailapi.bean.PostSubjectItem

object PostSubjectUtils {
    /** The posts' video to play: the url of the video address, where the backend gives no plain url. */
    fun prepare(items: List<PostSubjectItem>) {
        items.forEach { item ->
            val media = item.media ?: return@forEach
            if (media.video.isNullOrEmpty()) media.video = media.videoAddress?.url
        }
    }
}
