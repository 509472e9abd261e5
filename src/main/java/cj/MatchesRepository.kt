package cj

import api.LongVodApi
import api.isApiSuccess
import com.transsion.livesports.bean.Subject
import com.transsion.player.longvideo.bean.LongVodDetail
import com.transsion.player.longvideo.bean.LongVodEpisode
import logging.AppLogger

/** The long-video episode source: loads a subject's episodes and knows the subject and episode in play. */
object MatchesRepository {
    private var detail: LongVodDetail? = null
    private var episode: LongVodEpisode? = null

    /** The subject's page from the backend, or null when it cannot be had. */
    suspend fun load(subjectId: String): LongVodDetail? = runCatching { LongVodApi.get().detail(subjectId) }
        .onFailure { AppLogger.error("MatchesRepository", "detail of $subjectId failed: ${it.message}") }
        .getOrNull()?.takeIf { it.isApiSuccess() }?.data

    /** Marks [episode] of [detail] as the one in play. */
    fun select(detail: LongVodDetail, episode: LongVodEpisode?) {
        this.detail = detail
        this.episode = episode
    }

    fun current(): Subject? = detail?.subject

    fun currentEpisode(): LongVodEpisode? = episode

    /** The episode after [from] in the subject's list, or null after the last. */
    fun next(from: LongVodEpisode?): LongVodEpisode? =
        detail?.episodes?.let { list -> list.getOrNull(list.indexOf(from) + 1).takeIf { from in list } }
}
