package com.transsion.moviedetailapi.bean

import androidx.annotation.Keep
import com.transsion.livesports.bean.Subject

/** One post of a feed: its subject and the video it plays. */
@Keep
data class PostSubjectItem(
    var subject: Subject? = null,
    var media: Media? = null,
)
