package com.transsion.player.longvideo.intercept

import com.transsion.livesports.bean.Subject
import com.transsion.player.longvideo.bean.LongVodEpisode

/** The long-video page's episode tabs, as the intercept ads reach them. */
interface SeasonTabState {
    /** The ads' premium entry (remove ads) was clicked for [subject]. */
    fun onEntryClick(fromAd: Boolean, source: String, subject: Subject?)

    /** Plays the episode after [from]. */
    fun switchEpisode(autoPlay: Boolean, source: String, from: LongVodEpisode?)
}
