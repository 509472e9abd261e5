/*
 * Maps the wire match list page to MatchListPage, item by item, through toMatchItem. An item is
 * dropped when it has no usable id or start time. Times are parsed by LeagueTabMapper.toMillis.
 * Missing boolean flags become false and most other fields pass through as they are.
 */
package com.transsion.livesports.data.matches

import com.transsion.livesports.bean.SpMatchItem
import com.transsion.livesports.bean.SportMatchListRespData
import com.transsion.livesports.data.matches.model.MatchItem
import com.transsion.livesports.data.matches.model.MatchListPage
import com.transsion.livesports.data.matches.model.MatchTeam
import com.transsion.livesports.data.matches.model.TeamMatchInfo

/** Wire match page to MatchListPage; items without id or start time are dropped, null data is an empty last page. */
object MatchListMapper {
    /**
     * Null data gives no items, hasMore false and no cursor. An empty nextSortStartTime becomes
     * null too.
     */
    fun toMatchListPage(data: SportMatchListRespData?): MatchListPage = MatchListPage(
        items = data?.list.orEmpty().mapNotNull(::toMatchItem),
        hasMore = data?.hasMore ?: false,
        nextSortStartTime = data?.nextSortStartTime?.takeIf { it.isNotEmpty() },
    )

    /**
     * Returns null for an item that must be skipped, which mapNotNull above then drops.
     */
    fun toMatchItem(dto: SpMatchItem): MatchItem? {
        // A null or blank id, such as "  ", drops the item.
        val id = dto.id?.takeIf { it.isNotBlank() } ?: return null
        // The start time may be epoch milliseconds as digits, an ISO instant, or a plain ISO date
        // taken as midnight at UTC. Anything unparseable drops the item. An unparseable end time
        // only leaves endTime null.
        val start = LeagueTabMapper.toMillis(dto.startTime) ?: return null
        // The kickoff timestamp is read only as digits, so other text gives null. Null isCollect,
        // isTbd, hasOt, hasTextFlow and a team's isVirtual become false. Teams and match info are
        // copied only when present.
        return MatchItem(
            matchId = id, startTime = start, endTime = LeagueTabMapper.toMillis(dto.endTime),
            status = dto.status, sportType = dto.type, leagueName = dto.league, leagueId = dto.leagueId,
            seasonId = dto.seasonId, timeDesc = dto.timeDesc, playType = dto.playType, playPath = dto.playPath,
            hasReplay = dto.hasReplay, statusLive = dto.statusLive, isCollect = dto.isCollect ?: false,
            matchResult = dto.matchResult, matchRound = dto.matchRound, seasonKind = dto.seasonKind,
            ftStatus = dto.ftStatus, bktStatus = dto.bktStatus, ftKickoffTimestamp = dto.ftKickoffTimestamp?.toLongOrNull(),
            isTbd = dto.isTbd ?: false, hasOt = dto.hasOt ?: false, hasTextFlow = dto.hasTextFlow ?: false,
            stageMode = dto.stageMode, h5Link = dto.h5Link,
            team1 = dto.team1?.let { MatchTeam(it.id, it.name, it.avatar, it.abbreviation, it.type, it.voteCount, it.isVirtual ?: false) },
            team2 = dto.team2?.let { MatchTeam(it.id, it.name, it.avatar, it.abbreviation, it.type, it.voteCount, it.isVirtual ?: false) },
            teamMatchInfo1 = dto.teamMatchInfo1?.let { TeamMatchInfo(it.crtRunsScored, it.crtWicketsLost, it.crtOvers, it.crtOversExtraBalls, it.bktScores, it.bktOtScores, it.ftScores) },
            teamMatchInfo2 = dto.teamMatchInfo2?.let { TeamMatchInfo(it.crtRunsScored, it.crtWicketsLost, it.crtOvers, it.crtOversExtraBalls, it.bktScores, it.bktOtScores, it.ftScores) },
            oddsInfo = dto.oddsInfo,
        )
    }
}
