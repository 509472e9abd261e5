/*
 * Builds the app's one MatchSubscriptionController on first use and hands the changes it reports
 * to every collector through one shared flow. The controller only reaches the stream through the
 * SubscriptionNotifier wired in below.
 */
package com.transsion.livesports.data.matches

import com.blankj.utilcode.util.Utils
import com.transsion.livesports.data.matches.calendar.CalendarRemindHelper
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** The app's one subscription controller and the one stream of the changes it makes. */
object MatchSubscriptionHub {
    /**
     * The notifier uses tryEmit, which never suspends. With no collectors a change is dropped.
     * With collectors, the 64 extra slots let emits succeed until a collector falls 64 changes
     * behind.
     */
    private val updates = MutableSharedFlow<MatchSubscriptionChange>(extraBufferCapacity = 64)

    val changes: SharedFlow<MatchSubscriptionChange> = updates.asSharedFlow()

    /**
     * Lazy, so the repository, the calendar helper and the application context are first fetched
     * when controller() is called.
     */
    private val instance: MatchSubscriptionController by lazy {
        MatchSubscriptionController(
            MatchesRepositoryProvider.repository(),
            CalendarRemindHelper(Utils.getApp()),
            SubscriptionNotifier { updates.tryEmit(it) },
        )
    }

    fun controller(): MatchSubscriptionController = instance
}
