package vp

/** The episode the long-video player plays, as its intercept ads know it. */
data class LongVodPlayerBean(val subjectId: String, val season: Int, val episode: Int)

/** The intercept ad view's name for the played episode. */
typealias PlaybackInterceptBean = LongVodPlayerBean
