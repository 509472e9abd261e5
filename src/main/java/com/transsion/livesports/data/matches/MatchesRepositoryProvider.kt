package com.transsion.livesports.data.matches

import com.transsion.livesports.data.matches.remote.MatchesRemoteRepository

/** The one MatchesRepository of the app, shared by every screen so the league-tab cache is shared too. */
object MatchesRepositoryProvider {
    private val instance: MatchesRepository by lazy { MatchesRemoteRepository() }

    fun repository(): MatchesRepository = instance
}
