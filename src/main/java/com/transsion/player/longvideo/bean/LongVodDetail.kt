package com.transsion.player.longvideo.bean

import androidx.annotation.Keep
import com.transsion.livesports.bean.Pager
import com.transsion.livesports.bean.Subject

/** A subject's long-video page: the subject and its episodes. */
@Keep
data class LongVodDetail(
    var subject: Subject? = null,
    var episodes: List<LongVodEpisode>? = null,
)

/** One episode and its stream. */
@Keep
data class LongVodEpisode(
    var season: Int = 0,
    var episode: Int = 0,
    var title: String? = null,
    var url: String? = null,
)

/** A page of the "For you" subjects. */
@Keep
data class ForYouPage(
    var items: List<Subject>? = null,
    var pager: Pager? = null,
)
