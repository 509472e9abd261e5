package com.transsion.livesports.ui.standings

import com.transsion.livesports.ui.idleUntil
import com.transsion.livesports.ui.routeIntent
import com.transsion.livesports.ui.shownTexts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class StandingsRouteTest {
    @Before
    fun startBackend() {
        StubBackend.start()
    }

    /** C6: the route fills the fields, the host shows the sports, the seasons as pills and the table. */
    @Test
    fun routeOpensStandingsWithSportTabsSeasonPillsAndTable() {
        val intent = routeIntent("/sport/standings?sport_type=Basketball&ops=op1")
        assertEquals(StandingsContainerActivity::class.java.name, intent.component?.className)
        val activity = Robolectric.buildActivity(StandingsContainerActivity::class.java, intent).setup().get()
        assertEquals("Basketball", activity.sportId)
        assertEquals("op1", activity.ops)

        idleUntil("the NBA season pill") { "NBA 2026" in activity.shownTexts() }
        val texts = activity.shownTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Football", "Basketball")))
        // The basketball page was opened: its only season is shown, not the football ones.
        assertTrue(texts.toString(), "Premier League 2026" !in texts)
        idleUntil("the standings message") { "No standings yet" in activity.shownTexts() }
    }

    /** C6 table: the football page opens its first season, whose table is served. */
    @Test
    fun footballShowsTheFirstSeasonTable() {
        val activity = Robolectric.buildActivity(
            StandingsContainerActivity::class.java, routeIntent("/sport/standings")
        ).setup().get()
        idleUntil("the standings rows") { activity.shownTexts().any { it.startsWith("1 Reds") } }
        val texts = activity.shownTexts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Premier League 2026", "Champions League 2026", "A")))
        assertTrue(texts.toString(), texts.any { it.startsWith("2 Blues") })
    }
}
