/*
 * Holds the match detail screen's whole state as one immutable value whose defaults describe a
 * screen that is still loading. Most derived properties simply rename stored fields, and the show
 * flags combine the load flags with the match status and the video URL to pick which areas are
 * visible.
 */
package ln

import com.transsion.livesports.detail.bean.LiveSportsPlayItem
import com.transsion.livesports.detail.bean.enums.LiveSportsMatchStatus

/**
 * The match detail screen's state, as the view model builds it; the screen reads it through the
 * derived names below.
 */
data class LiveSportsDetailState(
    val isLoading: Boolean = true,
    val isNetworkError: Boolean = false,
    val isError: Boolean = false,
    val eventId: String = "",
    val status: LiveSportsMatchStatus = LiveSportsMatchStatus.PRE_MATCH,
    val competition: String = "",
    val matchTimestamp: Long = 0L,
    val home: TeamInfo = TeamInfo(),
    val away: TeamInfo = TeamInfo(),
    val sportType: String = "",
    val matchDesc: String = "",
    val eventDesc: String = "",
    val voteCountLabel: String = "",
    val voteCountFirst: Int = 0,
    val voteCountSecond: Int = 0,
    val shareLink: String = "",
    val isSubscribed: Boolean = false,
    val isSubscribeLoading: Boolean = false,
    val isResourceLive: Boolean = false,
    val hasTimeline: Boolean = false,
    val homeLine: String = "",
    val awayLine: String = "",
    val videoUrl: String = "",
    val contentId: String = "",
    val resourceType: String = "",
    val videoFormat: String = "",
    val coverUrl: String = "",
    val thumbnailUrl: String = "",
    val requiresVipForLive: Boolean = false,
    val playItems: List<LiveSportsPlayItem> = emptyList(),
    val isLive: Boolean = false,
) {
    /**
     * One side of the match; name and id repeat teamName and teamId under the names the screen
     * uses.
     */
    data class TeamInfo(
        val teamName: String = "",
        val logoUrl: String = "",
        val voteCount: Long = 0L,
        val teamId: String = "",
    ) {
        val name: String get() = teamName
        val id: String get() = teamId
    }

    /**
     * The properties from here on only read stored fields, so to change what they return, copy the
     * state with a new value for the field they read.
     */
    val showSkeleton: Boolean get() = isLoading
    val showNetError: Boolean get() = isNetworkError
    val showLoadError: Boolean get() = isError
    val matchId: String get() = eventId
    val matchweek: String get() = competition
    val startTimeMillis: Long get() = matchTimestamp
    val homeTeam: TeamInfo get() = home
    val awayTeam: TeamInfo get() = away
    val totalVotes: String get() = voteCountLabel
    val homeBoost: Int get() = voteCountFirst
    val awayBoost: Int get() = voteCountSecond
    val shareText: String get() = shareLink
    val isReminderSet: Boolean get() = isSubscribed
    val isNotifyLoading: Boolean get() = isSubscribeLoading
    val playUrl: String get() = videoUrl
    val mediaFormat: String get() = videoFormat
    val title: String get() = thumbnailUrl
    val previewFlag: Boolean get() = requiresVipForLive
    val homeScore: String get() = homeLine
    val awayScore: String get() = awayLine
    val statusText: String get() = matchDesc
    val showCommentaryTab: Boolean get() = hasTimeline

    /**
     * True only once loading has ended with neither a network nor a general error; the default
     * state has isLoading true, so every area flag below starts false.
     */
    private val loaded: Boolean get() = !isLoading && !isNetworkError && !isError
    val showPreMatchHeader: Boolean get() = loaded && status == LiveSportsMatchStatus.PRE_MATCH
    val showTopBg: Boolean get() = showPreMatchHeader
    val showNotify: Boolean get() = showPreMatchHeader
    val showCountdown: Boolean get() = showPreMatchHeader
    /**
     * Any status other than PRE_MATCH, so the pre-match header and the player area never show
     * together.
     */
    val showPlayerArea: Boolean get() = loaded && status != LiveSportsMatchStatus.PRE_MATCH
    val shouldShowPlayer: Boolean get() = showPlayerArea && videoUrl.isNotEmpty()
    /**
     * Within the player area exactly one of player or match card shows: status LIVE with an empty
     * videoUrl gives showPlayerArea true, shouldShowPlayer false and showMatchCard true.
     */
    val showMatchCard: Boolean get() = showPlayerArea && !shouldShowPlayer
    val showPlayList: Boolean get() = shouldShowPlayer && playItems.isNotEmpty()
    val shouldShowNoLiveToast: Boolean get() = loaded && status == LiveSportsMatchStatus.LIVE && videoUrl.isEmpty()
}
