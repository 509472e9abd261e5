/*
 * Calls ManageProfilesActivity.openProfiles with a nickname and a null avatar, then builds the
 * activity from the intent it starts. It checks that the nickname is shown and that the back
 * button finishes the page.
 */
package com.transsion.usercenter.kids

import android.os.Looper
import android.widget.TextView
import com.transsion.usercenter.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ManageProfilesRouteTest {

    @Test
    fun routeOpensProfilesWithTheNicknameItWasGiven() {
        Thread.sleep(500)
        ManageProfilesActivity.openProfiles("Ann", null)
        // Idling the main looper lets the start request go through, so the shadow application has
        // recorded the intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ManageProfilesActivity::class.java.name, intent.component?.className)
        // The null avatar reaches the intent as an empty string under arg_adult_avatar_url.
        assertEquals("", intent.getStringExtra("arg_adult_avatar_url"))

        val activity = Robolectric.buildActivity(ManageProfilesActivity::class.java, intent).setup().get()
        assertEquals("Ann", activity.findViewById<TextView>(R.id.tv_adult_nickname).text.toString())

        activity.mViewBinding.backButton.performClick()
        assertTrue(activity.isFinishing)
    }
}
