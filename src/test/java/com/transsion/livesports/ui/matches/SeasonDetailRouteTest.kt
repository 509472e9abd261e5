/*
 * Tests the season detail route: the router URL fills the activity's id, sport and title fields,
 * and the page then shows the season's matches and, after a tab tap, its table. Each test routes a
 * URL, builds SeasonDetailActivity from the started intent and waits on the main looper for
 * rendered texts. A URL without an id shows that the page closes itself during setup.
 */
package com.transsion.livesports.ui.matches

import com.transsion.livesports.R
import com.transsion.livesports.ui.idleUntil
import com.transsion.livesports.ui.matches.season.SingleSeasonHostFragment
import com.transsion.livesports.ui.routeIntent
import com.transsion.livesports.ui.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class SeasonDetailRouteTest {
    /**
     * Starts the stub backend before each test so the season requests are answered.
     */
    @Before
    fun startBackend() {
        StubBackend.start()
    }

    /** C5: the route fills id and sport; untitled, the page takes the league name; Matches then Table. */
    @Test
    fun routeOpensSeasonMatchesThenTable() {
        // Routing first proves that the URL path maps to SeasonDetailActivity before the activity
        // is built from that intent.
        val intent = routeIntent("/sport/season_detail?id=epl-2026&sport_type=Football")
        assertEquals(SeasonDetailActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(SeasonDetailActivity::class.java, intent).setup().get()
        // Both query values reach the activity's fields with their case kept.
        assertEquals("epl-2026", activity.seasonId)
        assertEquals("Football", activity.sport)

        // With no title parameter, the league name "Premier League" must become the page title
        // next to the season's rows.
        idleUntil("the season rows and title") {
            activity.shownTexts().containsAll(listOf("Premier League", "Reds vs Lions"))
        }
        // The first ready list reports the page's load time.
        val host = activity.supportFragmentManager.fragments.filterIsInstance<SingleSeasonHostFragment>().single()
        // The host fragment's view log parameters carry load_duration once its first list is
        // ready.
        assertNotNull(host.getLogViewConfig()?.params?.get("load_duration"))

        // The table tab swaps the match list for standings rows, which start with the rank and
        // then the team, as in "1 Reds".
        activity.findViewById<android.view.View>(R.id.ls_tv_single_season_table_tab).performClick()
        idleUntil("the table") { activity.shownTexts().any { it.startsWith("1 Reds") } }
    }

    /** A season page without an id closes at once. */
    @Test
    fun missingIdFinishes() {
        // The activity is built straight from the routed intent; setup() runs the lifecycle far
        // enough for it to finish.
        val activity = Robolectric.buildActivity(
            SeasonDetailActivity::class.java, routeIntent("/sport/season_detail?title=Cup")
        ).setup().get()
        // The title query still lands in the season field even though the missing id makes the
        // activity finish.
        assertEquals("Cup", activity.season)
        assertTrue(activity.isFinishing)
    }
}
