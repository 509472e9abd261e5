/*
 * Tests that navigating TheRouter's "/home/play_list" route starts PlayListActivity. It also
 * checks that the activity reads the category and label extras, uses the label as its title and
 * leaves recType null.
 */
package com.transsion.home.category

import android.os.Looper
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayListRouteTest {

    @Test
    fun routeOpensThePlayListWithItsCategoryLabelAndType() {
        // Blocks the test thread for 500 ms of real time, which the looper clock used below does
        // not advance.
        Thread.sleep(500)
        TheRouter.build("/home/play_list")
            .withString("category", "movie")
            .withString("label", "Top picks")
            .navigation()
        // Runs one second of main-looper time, so a start that navigation posts is recorded before
        // the intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayListActivity::class.java.name, intent.component?.className)

        val activity = Robolectric.buildActivity(PlayListActivity::class.java, intent).setup().get()
        assertEquals("movie", activity.category)
        assertEquals("Top picks", activity.label)
        assertEquals("Top picks", activity.title.toString())
        // A field the route did not give keeps its default.
        assertNull(activity.recType)
    }
}
