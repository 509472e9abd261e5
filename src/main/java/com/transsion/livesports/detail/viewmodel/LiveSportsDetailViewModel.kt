/*
 * Drives a sports match detail screen: it fetches the match detail, its playable resources and its
 * live event data, merges them into one LiveSportsDetailState, and publishes that through
 * liveData. loadMatch fetches the three sources in parallel, while reloadMatch fetches the detail
 * first and the other two afterwards. Both paths pass the results to applyMatchData, which picks
 * the video to play and starts event polling when the match is live. A pre-match reload re-arms
 * itself a bounded number of times on reloadHandler. Live polling runs on pollHandler as a chain
 * of delayed fetches stamped with pollChain, ending with a short countdown of extra polls once the
 * match finishes. Voting and subscribing update the state at once and then call the server or the
 * subscription service.
 */
package com.transsion.livesports.detail.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.transsion.livesports.R
import com.transsion.livesports.data.matches.MatchSubscriptionService
import com.transsion.livesports.data.matches.MatchSubscriptionCallback
import com.transsion.livesports.data.matches.model.MatchItem
import com.transsion.livesports.detail.bean.api.ApiMatchEventData
import com.transsion.livesports.detail.bean.api.ApiMatchResourceListData
import com.transsion.livesports.detail.bean.enums.LiveSportsMatchStatus
import com.transsion.livesports.provider.ToastType
import com.transsion.livesports.ui.util.MatchTimeDescDisplayScene
import dn.AdRepository
import eo.MatchDescFormatter
import eo.MatchTimeFormatter
import fh.ServiceLocator
import hh.JsonRequestFactory
import kn.MatchRemoteSource
import ln.LiveSportsDetailState
import logging.AppLogger
import th.AdManager
import api.isApiSuccess
import com.transsion.livesports.detail.bean.LiveSportsPlayItem
import com.transsion.livesports.detail.bean.enums.LiveSportsResourceType
import tn.PreviewConfig
import subscriptions.MatchIdValidator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * State is written with postValue from IO coroutines and handler callbacks, and read back through
 * state.value, which can lag behind a value posted moments earlier until the main thread delivers
 * it.
 */
internal class LiveSportsDetailViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The remote API is created once per view model from the service locator's network service,
     * and every network call below goes through it.
     */
    private val matchRepository: MatchRemoteSource =
        ServiceLocator.getNetService().create(MatchRemoteSource::class.java)
    private val subscriptionService: MatchSubscriptionService = MatchSubscriptionService.instance

    /**
     * This is the single state of the screen: updates copy the current state or a freshly built
     * one and post it, and liveData exposes it read-only.
     */
    private val state = MutableLiveData<LiveSportsDetailState>()
    val liveData: LiveData<LiveSportsDetailState> = state

    /**
     * This main-looper handler is kept for pre-match reloads and is separate from pollHandler, so
     * cancelling one family of timers leaves the other running.
     */
    private val reloadHandler = Handler(Looper.getMainLooper())

    /**
     * Counts the reloads armed since the last cancelReloadSchedule; scheduleReload compares it
     * with the configured maximum.
     */
    private var reloadCount = 0

    /**
     * Cancels reload timers and ends any poll chain before fetching, so timers armed for a
     * previous match cannot post into the new match's state.
     */
    fun loadMatch(matchId: String) {
        cancelAllPolls()
        viewModelScope.launch(Dispatchers.IO) {
            internalLoadMatch(matchId)
        }
    }

    /**
     * Unlike loadMatch, this leaves running timers alone; it is the callback that scheduleReload
     * posts.
     */
    fun reloadMatch(matchId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            internalReloadMatch(matchId)
        }
    }

    /**
     * Each async catches its own exception and yields null, so one failing call never cancels its
     * siblings. Only a missing detail or a missing match leads to the error state; missing
     * resources or events just leave those parts empty.
     */
    private suspend fun internalLoadMatch(matchId: String) {
        // When AdManager.isConnected() is false, the network error state is shown and no request is
        // made.
        if (!AdManager.isConnected()) {
            state.postValue(
                LiveSportsDetailState(
                    isLoading = false,
                    isNetworkError = true,
                ),
            )
            return
        }
        // coroutineScope does not return until every async child finishes, so the early returns
        // below still wait for the resource and event fetches and then drop their results.
        coroutineScope {
            val detailDeferred = async {
                try {
                    matchRepository.getMatchDetail(matchId)
                } catch (exception: Exception) {
                    AppLogger.error("LiveSportsDetailVM", "loadMatch detail error: ${exception.message}")
                    null
                }
            }
            val resourceDeferred = async {
                try {
                    matchRepository.getMatchResourceList(matchId).data
                } catch (exception: Exception) {
                    AppLogger.warn("LiveSportsDetailVM", "getMatchResourceList error: ${exception.message}")
                    null
                }
            }
            val eventDeferred = async {
                try {
                    matchRepository.getMatchEventData(matchId).data
                } catch (exception: Exception) {
                    AppLogger.warn("LiveSportsDetailVM", "getMatchEventData error: ${exception.message}")
                    null
                }
            }
            val detail = detailDeferred.await() ?: run {
                state.postValue(
                    LiveSportsDetailState(
                        isLoading = false,
                        isError = true,
                    ),
                )
                return@coroutineScope
            }
            // A response without data or without a match is treated the same as a failed request.
            val detailMatch = detail.data?.match
            if (detailMatch == null) {
                AppLogger.warn("LiveSportsDetailVM", "match is null for matchId=$matchId")
                state.postValue(
                    LiveSportsDetailState(
                        isLoading = false,
                        isError = true,
                    ),
                )
                return@coroutineScope
            }
            val status = LiveSportsMatchStatus.fromValue(detailMatch.status.orEmpty())
            // Records the server's subscribed flag for this match in the shared validator before
            // the state is built.
            MatchIdValidator.updateSubscribed(matchId, detailMatch.isCollect)
            val detailState = buildState(matchId, detailMatch, status).copy(isLoading = false)
            // A pre-match load posts only the header state built from the detail, without
            // resources or score lines.
            if (status == LiveSportsMatchStatus.PRE_MATCH) {
                state.postValue(detailState)
                return@coroutineScope
            }
            // Once the match is past pre-match, any pending reload timer is dropped and its
            // counter is reset.
            cancelReloadSchedule()
            val sportType = detailMatch.sportType.orEmpty()
            val resourceData = resourceDeferred.await()
            val eventData = eventDeferred.await()
            applyMatchData(matchId, detailState, status, sportType, resourceData, eventData)
        }
    }

    /**
     * Fetches the detail alone and posts it right away, so the header refreshes even if the later
     * calls fail. A null match posts nothing and arms no further reload.
     */
    private suspend fun internalReloadMatch(matchId: String) {
        try {
            val detailDto = matchRepository.getMatchDetail(matchId)
            val detailMatch = detailDto.data?.match
            if (detailMatch == null) {
                AppLogger.warn("LiveSportsDetailVM", "reloadMatch: match is null for matchId=$matchId")
                return
            }
            val status = LiveSportsMatchStatus.fromValue(detailMatch.status.orEmpty())
            val detailState = buildState(matchId, detailMatch, status).copy(isLoading = false)
            state.postValue(detailState)
            // While the match is still pre-match, this arms the next reload; scheduleReload stops
            // arming once its count reaches the limit.
            if (status == LiveSportsMatchStatus.PRE_MATCH) {
                scheduleReload(matchId)
                return
            }
            cancelReloadSchedule()
            val sportType = detailMatch.sportType.orEmpty()
            // These async calls have no catch of their own, so an exception from either cancels
            // the scope, lands in the outer catch and skips applyMatchData.
            coroutineScope {
                val resourceDeferred = async { matchRepository.getMatchResourceList(matchId) }
                val eventDeferred = async { matchRepository.getMatchEventData(matchId) }
                val resourceData = resourceDeferred.await().data
                val eventData = eventDeferred.await().data
                applyMatchData(matchId, detailState, status, sportType, resourceData, eventData)
            }
        } catch (exception: Exception) {
            AppLogger.error("LiveSportsDetailVM", "reloadMatch error: ${exception.message}")
        }
    }

    /**
     * Merges resources and event data into previousState and posts the result. Example: status
     * LIVE with resources [HIGHLIGHTS at path a, LIVE_SOURCE at path b] selects b and marks only
     * the item at b active; isLive then comes from that item, which is true here.
     */
    private suspend fun applyMatchData(
        matchId: String,
        previousState: LiveSportsDetailState,
        status: LiveSportsMatchStatus,
        sportType: String,
        resourceData: ApiMatchResourceListData?,
        eventData: ApiMatchEventData?,
    ) {
        val responseResources = resourceData?.list.orEmpty()
        val playItems = responseResources.mapNotNull { resource -> toPlayItem(resource) }
        val selectedVideoUrl = selectUrl(resourceData, status)
        // An empty sportType from the detail falls back to the one already held in the state.
        val resolvedSportType = sportType.ifEmpty { previousState.sportType }
        val updatedPlayItems = playItems.map { item ->
            item.copy(isActive = item.videoUrl == selectedVideoUrl)
        }
        // Matches by path, so if several resources share the selected path, the first one supplies
        // cover, id, type and the VIP flag. With no selection, all of these become empty or false.
        val selectedResource = responseResources.firstOrNull { resource -> resource.path == selectedVideoUrl }
        val coverUrl = selectedResource?.cover?.url.orEmpty()
        val thumbnailUrl = selectedResource?.cover?.thumbnail.orEmpty()
        val contentId = selectedResource?.id.orEmpty()
        val resourceType = selectedResource?.type.orEmpty()
        val requiresVipForLive = selectedResource?.requiresVipForLive == true
        val videoFormat = formatResource(selectedResource?.format, selectedVideoUrl)
        val eventMatch = eventData?.match
        // Score lines default to empty and, unlike matchDesc, are posted as they are even when no
        // event data arrived.
        var homeLine = ""
        var awayLine = ""
        var matchDesc = ""
        var resolvedStatus = status
        // A present, non-empty event status overrides the detail status for everything below,
        // including whether polling starts.
        if (eventMatch != null) {
            resolvedStatus = eventMatch.status?.takeIf { it.isNotEmpty() }
                ?.let { LiveSportsMatchStatus.fromValue(it) } ?: resolvedStatus
            homeLine = MatchTimeFormatter.formatScoreLine(resolvedSportType, eventMatch.teamMatchInfo1)
            awayLine = MatchTimeFormatter.formatScoreLine(resolvedSportType, eventMatch.teamMatchInfo2)
            matchDesc = MatchDescFormatter.formatTimeDesc(
                sportType = eventMatch.sportType ?: resolvedSportType,
                status = resolvedStatus.value,
                timeDesc = eventMatch.timeDesc,
                ftStatus = eventMatch.ftStatus,
                bktStatus = eventMatch.bktStatus,
                ftKickoffTimestamp = eventMatch.ftKickoffTimestamp,
                teamMatchInfo1 = eventMatch.teamMatchInfo1,
                teamMatchInfo2 = eventMatch.teamMatchInfo2,
                displayScene = MatchTimeDescDisplayScene.DETAIL,
                context = getApplication<Application>(),
            )
        }
        // When nothing is active, for example when selectedVideoUrl is "" because no resource fits
        // the status, no item matches and isLive falls back to whether resolvedStatus is LIVE.
        val isLiveNow = updatedPlayItems.find { it.isActive }?.isLive
            ?: (resolvedStatus == LiveSportsMatchStatus.LIVE)
        state.postValue(
            previousState.copy(
                status = resolvedStatus,
                matchDesc = matchDesc.ifEmpty { previousState.matchDesc },
                homeLine = homeLine,
                awayLine = awayLine,
                videoUrl = selectedVideoUrl,
                contentId = contentId,
                resourceType = resourceType,
                videoFormat = videoFormat,
                coverUrl = coverUrl,
                thumbnailUrl = thumbnailUrl,
                requiresVipForLive = requiresVipForLive,
                playItems = updatedPlayItems,
                isLive = isLiveNow,
                isResourceLive = resolvedStatus == LiveSportsMatchStatus.LIVE,
            ),
        )
        // startEventPoll ignores the call while a chain is already active, so repeated reloads
        // during a live match do not stack polls.
        if (resolvedStatus == LiveSportsMatchStatus.LIVE) {
            startEventPoll(matchId, resolvedSportType)
        }
    }

    /**
     * Ignores an unknown id and a state that is not set yet. Marks the chosen item active and
     * copies its fields into the player fields; nullable item fields become empty strings, and the
     * format is derived again when the item has none.
     */
    fun switchPlayItem(contentId: String) {
        val currentState = state.value ?: return
        val targetItem = currentState.playItems.find { it.contentId == contentId } ?: return
        val updatedPlayItems = currentState.playItems.map { item ->
            item.copy(isActive = item.contentId == contentId)
        }
        state.postValue(
            currentState.copy(
                videoUrl = targetItem.videoUrl.orEmpty(),
                contentId = targetItem.contentId.orEmpty(),
                resourceType = targetItem.resourceType.orEmpty(),
                videoFormat = formatResource(targetItem.format, targetItem.videoUrl.orEmpty()),
                coverUrl = targetItem.coverUrl.orEmpty(),
                thumbnailUrl = targetItem.thumbnailUrl.orEmpty(),
                requiresVipForLive = targetItem.requiresVipForLive,
                isLive = targetItem.isLive,
                playItems = updatedPlayItems,
            ),
        )
    }

    /** A resource with a path becomes a play-list item; one without is dropped. */
    private fun toPlayItem(resource: ApiMatchResourceListData.Resource): LiveSportsPlayItem? {
        // A null path and an empty path both return null.
        val path = resource.path?.takeIf { it.isNotEmpty() } ?: return null
        return LiveSportsPlayItem(
            contentId = resource.id,
            title = resource.title,
            videoUrl = path,
            resourceType = resource.type,
            format = resource.format,
            coverUrl = resource.cover?.url,
            thumbnailUrl = resource.cover?.thumbnail,
            requiresVipForLive = resource.requiresVipForLive == true,
            isLive = resource.type == LiveSportsResourceType.LIVE_SOURCE.value,
        )
    }

    /** Live: the live source; finished: the replay, else the highlights. "" when there is none. */
    private fun selectUrl(data: ApiMatchResourceListData?, status: LiveSportsMatchStatus): String {
        // Resources without a path are filtered out first, so of(type) returns the first resource
        // of that type that has one.
        val list = data?.list.orEmpty().filter { !it.path.isNullOrEmpty() }
        fun of(type: LiveSportsResourceType) = list.firstOrNull { it.type == type.value }?.path
        return when (status) {
            LiveSportsMatchStatus.LIVE -> of(LiveSportsResourceType.LIVE_SOURCE)
            // A finished match with only HIGHLIGHTS resources plays the first highlight; with
            // neither type available, the result is "".
            LiveSportsMatchStatus.FINISHED -> of(LiveSportsResourceType.REPLY) ?: of(LiveSportsResourceType.HIGHLIGHTS)
            LiveSportsMatchStatus.PRE_MATCH -> null
        }.orEmpty()
    }

    /** The given format, or one read from the url's extension or scheme. */
    private fun formatResource(format: String?, url: String): String {
        if (!format.isNullOrEmpty()) return format
        // Example: a url ending in /clip.M3U8?token=1 is cut at '?' and lowercased to /clip.m3u8,
        // which gives HLS. The rtmp test checks the start of the whole lowercased url, so it
        // matches on the scheme.
        val path = url.substringBefore('?').lowercase()
        return when {
            path.endsWith(".m3u8") -> "HLS"
            path.endsWith(".mpd") -> "DASH"
            path.endsWith(".mp4") -> "MP4"
            path.startsWith("rtmp") -> "RTMP"
            else -> ""
        }
    }

    /**
     * Builds the header state from the detail match alone; the player and score fields keep their
     * defaults until applyMatchData fills them.
     */
    private fun buildState(
        matchId: String,
        match: MatchItem,
        status: LiveSportsMatchStatus,
    ): LiveSportsDetailState {
        val home = match.team1
        val away = match.team2
        // Vote counts arrive as strings, and a missing or non-numeric count becomes 0. For
        // example, "12" and "abc" give 12 and 0, for a total of 12.
        val homeVoteCount = home?.voteCount?.toLongOrNull() ?: 0L
        val awayVoteCount = away?.voteCount?.toLongOrNull() ?: 0L
        val voteTotal = homeVoteCount + awayVoteCount
        // isSubscribed stays true when the current state already says so, so a refresh never
        // clears a local subscription. voteCountFirst and voteCountSecond narrow the Long counts
        // with toInt(), which wraps counts outside the Int range.
        return LiveSportsDetailState(
            eventId = matchId,
            status = status,
            competition = match.leagueName.orEmpty(),
            matchTimestamp = match.startTime,
            home = LiveSportsDetailState.TeamInfo(
                teamName = home?.name.orEmpty(),
                logoUrl = home?.avatar.orEmpty(),
                voteCount = homeVoteCount,
                teamId = home?.id.orEmpty(),
            ),
            away = LiveSportsDetailState.TeamInfo(
                teamName = away?.name.orEmpty(),
                logoUrl = away?.avatar.orEmpty(),
                voteCount = awayVoteCount,
                teamId = away?.id.orEmpty(),
            ),
            sportType = match.sportType.orEmpty(),
            matchDesc = MatchDescFormatter.formatTimeDesc(
                sportType = match.sportType,
                status = status.value,
                timeDesc = match.timeDesc,
                ftStatus = match.ftStatus,
                bktStatus = match.bktStatus,
                ftKickoffTimestamp = match.ftKickoffTimestamp,
                teamMatchInfo1 = match.teamMatchInfo1,
                teamMatchInfo2 = match.teamMatchInfo2,
                displayScene = MatchTimeDescDisplayScene.DETAIL,
                context = getApplication<Application>(),
            ),
            eventDesc = match.statusLive.orEmpty(),
            voteCountLabel = MatchTimeFormatter.formatVoteCount(voteTotal),
            voteCountFirst = homeVoteCount.toInt(),
            voteCountSecond = awayVoteCount.toInt(),
            shareLink = match.h5Link.orEmpty(),
            isSubscribed = match.isCollect || state.value?.isSubscribed == true,
            isResourceLive = status == LiveSportsMatchStatus.LIVE,
            hasTimeline = match.hasTextFlow,
        )
    }

    /**
     * Applies one polled event to the current state. An empty status, match description or score
     * line keeps the current value, so a sparse event response cannot blank the header. Does
     * nothing before the first state exists.
     */
    private fun updateMatchState(
        match: MatchItem,
        sportType: String,
    ) {
        val currentState = state.value ?: return
        val newStatus = match.status?.takeIf { it.isNotEmpty() }
            ?.let { LiveSportsMatchStatus.fromValue(it) } ?: currentState.status
        val newHomeLine = MatchTimeFormatter.formatScoreLine(sportType, match.teamMatchInfo1)
        val newAwayLine = MatchTimeFormatter.formatScoreLine(sportType, match.teamMatchInfo2)
        val newMatchDesc = MatchDescFormatter.formatTimeDesc(
            sportType = match.sportType ?: sportType,
            status = newStatus.value,
            timeDesc = match.timeDesc,
            ftStatus = match.ftStatus,
            bktStatus = match.bktStatus,
            ftKickoffTimestamp = match.ftKickoffTimestamp,
            teamMatchInfo1 = match.teamMatchInfo1,
            teamMatchInfo2 = match.teamMatchInfo2,
            displayScene = MatchTimeDescDisplayScene.DETAIL,
            context = getApplication<Application>(),
        )
        val newIsLive = newStatus == LiveSportsMatchStatus.LIVE
        state.postValue(
            currentState.copy(
                status = newStatus,
                matchDesc = newMatchDesc.ifEmpty { currentState.matchDesc },
                homeLine = newHomeLine.ifEmpty { currentState.homeLine },
                awayLine = newAwayLine.ifEmpty { currentState.awayLine },
                isResourceLive = newIsLive,
            ),
        )
    }

    /**
     * Forms one link of the live poll chain: it posts a single delayed fetch whose coroutine calls
     * back here with the same chain, so polling repeats each interval until pollChain changes. The
     * default chain is the current pollChain, which is how startEventPoll stamps a new chain. A
     * missing match, a fetch error or any status other than FINISHED keeps the chain going;
     * FINISHED hands over to the countdown.
     */
    @Synchronized
    private fun doEventPoll(matchId: String, sportType: String, chain: Int = pollChain) {
        // A chain that stopEventPoll ended, such as one whose fetch was in flight, posts no more.
        if (chain != pollChain) return
        // The interval is read again at each link, so a changed preview config applies from the
        // next fetch; without a config it is 60 seconds.
        val interval = pollConfig?.eventPollIntervalMillis() ?: POLL_INTERVAL_MILLIS
        pollHandler.postDelayed({
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val eventDto = matchRepository.getMatchEventData(matchId)
                    val eventMatch = eventDto.data?.match
                    if (eventMatch == null) {
                        doEventPoll(matchId, sportType, chain)
                        return@launch
                    }
                    updateMatchState(eventMatch, sportType)
                    val status = LiveSportsMatchStatus.fromValue(eventMatch.status.orEmpty())
                    when (status) {
                        LiveSportsMatchStatus.LIVE -> {
                            doEventPoll(matchId, sportType, chain)
                        }

                        LiveSportsMatchStatus.FINISHED -> {
                            // With FINISH_COUNTDOWN_TIMES at 2, the countdown posts two more
                            // fetches; the third call then finds the count at 0 and stops the
                            // poll.
                            eventPollCount = FINISH_COUNTDOWN_TIMES
                            doFinishCountdownPoll(matchId, sportType, chain)
                        }

                        else -> {
                            doEventPoll(matchId, sportType, chain)
                        }
                    }
                } catch (exception: Exception) {
                    AppLogger.error("LiveSportsDetailVM", "event poll error: ${exception.message}")
                    doEventPoll(matchId, sportType, chain)
                }
            }
        }, interval)
    }

    /**
     * Runs the post-finish fetches on the same chain and handler. Each link decrements
     * eventPollCount before posting and continues after the fetch whether it succeeded or not, so
     * failed fetches also use up the countdown.
     */
    @Synchronized
    private fun doFinishCountdownPoll(matchId: String, sportType: String, chain: Int) {
        if (chain != pollChain) return
        if (eventPollCount <= 0) {
            stopEventPoll()
            return
        }
        eventPollCount--
        val interval = pollConfig?.eventPollIntervalMillis() ?: POLL_INTERVAL_MILLIS
        pollHandler.postDelayed({
            viewModelScope.launch(Dispatchers.IO) {
                try {
                    val eventDto = matchRepository.getMatchEventData(matchId)
                    val eventMatch = eventDto.data?.match
                    if (eventMatch != null) {
                        updateMatchState(eventMatch, sportType)
                    }
                } catch (exception: Exception) {
                    AppLogger.error("LiveSportsDetailVM", "finish countdown poll error: ${exception.message}")
                }
                doFinishCountdownPoll(matchId, sportType, chain)
            }
        }, interval)
    }

    /**
     * Arms one reload on the main-looper handler. Example with the default limit of 3: reloads #1
     * to #3 are armed across successive pre-match reloads, and the fourth call returns without
     * arming, which leaves the screen as it was last loaded.
     */
    private fun scheduleReload(matchId: String) {
        val maxCount = pollConfig?.maxReloadCount() ?: MAX_RELOAD_COUNT
        if (reloadCount >= maxCount) return
        reloadCount++
        val interval = pollConfig?.reloadIntervalMillis() ?: RELOAD_INTERVAL_MILLIS
        reloadHandler.postDelayed({ reloadMatch(matchId) }, interval)
        AppLogger.info("LiveSportsDetailVM", "schedule reloadMatch #$reloadCount for matchId=$matchId")
    }

    /**
     * Resets the counter so the next pre-match period gets the full reload budget. The null token
     * removes every pending post, but only on reloadHandler.
     */
    private fun cancelReloadSchedule() {
        reloadCount = 0
        reloadHandler.removeCallbacksAndMessages(null)
    }

    /**
     * isPollActive prevents a second chain. doEventPoll is called with its default chain, which
     * stamps this chain with the current pollChain.
     */
    @Synchronized
    private fun startEventPoll(matchId: String, sportType: String) {
        if (isPollActive) return
        isPollActive = true
        eventPollCount = 0
        doEventPoll(matchId, sportType)
    }

    /**
     * Bumping pollChain invalidates every earlier chain, including fetches already launched;
     * removing callbacks drops only the posts that have not run yet.
     */
    @Synchronized
    private fun stopEventPoll() {
        isPollActive = false
        pollChain++
        eventPollCount = 0
        pollHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Called when another match is loaded and when the view model is cleared.
     */
    private fun cancelAllPolls() {
        cancelReloadSchedule()
        stopEventPoll()
    }

    /**
     * Adds the vote locally and posts it before the request, so the count moves at once. Example:
     * counts 10 and 4 with isHome true become 11 and 4, and the label is built from the total of
     * 15. The local count stays as posted whatever the request returns.
     */
    fun matchVote(matchId: String, teamId: String, isHome: Boolean) {
        val currentState = state.value ?: return
        val newVote1 = currentState.voteCountFirst + if (isHome) 1 else 0
        val newVote2 = currentState.voteCountSecond + if (!isHome) 1 else 0
        val newVoteTotal = newVote1.toLong() + newVote2.toLong()
        state.postValue(
            currentState.copy(
                voteCountFirst = newVote1,
                voteCountSecond = newVote2,
                voteCountLabel = MatchTimeFormatter.formatVoteCount(newVoteTotal),
            ),
        )
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val requestJson = JsonObject().apply {
                    addProperty("matchId", matchId)
                    addProperty("teamId", teamId)
                }.toString()
                // A null body from the factory ends the coroutine quietly, without sending a
                // request.
                val requestBody = JsonRequestFactory.createJsonBody(requestJson) ?: return@launch
                val response = matchRepository.postMatchVote(requestBody)
                // The confirmation message is shown only for code 0.
                if (!response.isApiSuccess()) {
                    AppLogger.warn("LiveSportsDetailVM", "matchVote failed: code=${response.code}, message=${response.msg}")
                    return@launch
                }
                AdRepository.viewFactory
                    ?.showToast(getApplication<Application>(), R.string.ls_detail_vote_counted)
            } catch (exception: Exception) {
                AppLogger.error("LiveSportsDetailVM", "matchVote error: ${exception.message}")
            }
        }
    }

    /**
     * Does nothing before the first state exists. Posts a loading flag, then lets the subscription
     * service report back through one of four callbacks. Each callback posts a copy of the
     * snapshot taken here, so fields changed in between, such as polled scores, return to their
     * snapshot values until the next update.
     */
    fun subscribeMatch(
        matchId: String,
        startTimeMs: Long,
        league: String,
        homeName: String,
        awayName: String,
    ) {
        val currentState = state.value ?: return
        state.postValue(currentState.copy(isSubscribeLoading = true))
        subscriptionService.subscribe(
            matchId,
            startTimeMs,
            league,
            homeName,
            awayName,
            object : MatchSubscriptionCallback {
                override fun onCalendarFailed(matchId: String, calendarReminderWritten: Boolean, calendarError: String) {
                    state.postValue(currentState.copy(isSubscribeLoading = false, isSubscribed = true))
                    showSubscriptionToast(calendarWriteSucceeded = true)
                }

                override fun onSuccess(matchId: String, calendarWriteSucceeded: Boolean) {
                    state.postValue(currentState.copy(isSubscribeLoading = false, isSubscribed = true))
                    showSubscriptionToast(calendarWriteSucceeded = true)
                }

                override fun onServerSyncFailed(matchId: String, calendarReminderRemoved: Boolean, apiError: String) {
                    state.postValue(currentState.copy(isSubscribeLoading = false, isSubscribed = true))
                    showSubscriptionToast(calendarWriteSucceeded = true)
                }

                // Only onError leaves isSubscribed as it was, and it shows the toast chosen for a
                // null argument.
                override fun onError(matchId: String, message: String) {
                    state.postValue(currentState.copy(isSubscribeLoading = false))
                    showSubscriptionToast()
                }
            },
        )
    }

    /**
     * Mirrors subscribeMatch: the three non-error callbacks set isSubscribed to false and show the
     * no-longer-notified toast, while onError only clears the loading flag.
     */
    fun unsubscribeMatch(
        matchId: String,
        startTimeMs: Long,
        league: String,
        homeName: String,
        awayName: String,
    ) {
        val currentState = state.value ?: return
        state.postValue(currentState.copy(isSubscribeLoading = true))
        subscriptionService.unsubscribe(
            matchId,
            startTimeMs,
            league,
            homeName,
            awayName,
            object : MatchSubscriptionCallback {
                override fun onCalendarFailed(matchId: String, calendarReminderWritten: Boolean, calendarError: String) {
                    state.postValue(currentState.copy(isSubscribeLoading = false, isSubscribed = false))
                    showSubscriptionToast(calendarWriteSucceeded = false)
                }

                override fun onSuccess(matchId: String, calendarWriteSucceeded: Boolean) {
                    state.postValue(currentState.copy(isSubscribeLoading = false, isSubscribed = false))
                    showSubscriptionToast(calendarWriteSucceeded = false)
                }

                override fun onServerSyncFailed(matchId: String, calendarReminderRemoved: Boolean, apiError: String) {
                    state.postValue(currentState.copy(isSubscribeLoading = false, isSubscribed = false))
                    showSubscriptionToast(calendarWriteSucceeded = false)
                }

                override fun onError(matchId: String, message: String) {
                    state.postValue(currentState.copy(isSubscribeLoading = false))
                    showSubscriptionToast()
                }
            },
        )
    }

    /**
     * Picks the message from the three states of the argument: true shows the reminder-set text
     * with the SUCCESS type, false shows the no-longer-notified text, and null (the default) shows
     * the permission-denied text. Without a view factory, no toast is shown.
     */
    private fun showSubscriptionToast(calendarWriteSucceeded: Boolean? = null) {
        val adViewFactory = AdRepository.viewFactory ?: return
        val context = getApplication<Application>()
        when (calendarWriteSucceeded) {
            true -> adViewFactory.showToast(
                context,
                R.string.ls_subscription_reminder_set_successfully,
                ToastType.SUCCESS,
            )

            false -> adViewFactory.showToast(
                context,
                R.string.ls_subscription_you_will_no_longer_be_notified,
            )

            null -> adViewFactory.showToast(
                context,
                R.string.ls_subscription_permission_denied,
            )
        }
    }

    /**
     * This main-looper handler carries the event poll chain; stopEventPoll removes all of its
     * posts.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    /**
     * Set by startEventPoll and cleared only by stopEventPoll, which the finish countdown calls
     * when it runs out.
     */
    private var isPollActive = false

    // Raised by every stopEventPoll, so only the chain started after it keeps posting polls.
    private var pollChain = 0

    // Remaining polls after the match has finished
    private var eventPollCount = 0

    /**
     * Read on each access, so every interval and limit lookup sees the repository's current
     * config; a null config means the companion defaults apply.
     */
    private val pollConfig: PreviewConfig?
        get() = AdRepository.previewConfig

    /**
     * Removes pending handler posts, whose lambdas hold this view model, and ends the poll chain
     * so fetches still in flight stop adding new links.
     */
    override fun onCleared() {
        super.onCleared()
        cancelAllPolls()
    }

    /**
     * These are the fallbacks used when no preview config is present; the intervals are in
     * milliseconds.
     */
    companion object {
        private const val RELOAD_INTERVAL_MILLIS = 60_000L
        private const val MAX_RELOAD_COUNT = 3
        private const val POLL_INTERVAL_MILLIS = 60_000L
        private const val FINISH_COUNTDOWN_TIMES = 2
    }
}
