package com.transsion.livesports.detail

import android.os.Looper
import com.therouter.TheRouter
import com.transsion.livesports.detail.ui.LiveSportsDetailActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Opens the detail route as the app does and runs the main looper until the page has its data. */
object DetailPages {
    fun open(matchId: String, leagueId: String = "epl"): ActivityController<LiveSportsDetailActivity> {
        TheRouter.build("/sport/match_detail")
            .withString("id", matchId)
            .withString("ops", "ops-test")
            .withString("league_id", leagueId)
            .withString("bet_from", "test")
            .navigation()
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(LiveSportsDetailActivity::class.java, intent).setup()
    }

    /** Runs the main looper (without moving its clock) until [done] holds, for up to 10 s of real time. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(30)
        }
        shadowOf(Looper.getMainLooper()).idle()
        check(done()) { "condition not reached" }
    }
}
