/*
 * Tests the Home container on the launcher's first screen and the header offset helper. The first
 * test starts MainActivity against the stub backend and switches between the Home and Shorts tabs
 * by clicking their views. It checks which container and fragment is shown, then sends back and
 * expects the activity to finish. The second test calls HeaderOffsetCalculator.calculate directly
 * with fixed numbers.
 */
package com.transsion.home.fragment.home

import android.os.Looper
import android.view.View
import com.transsion.home.R
import com.transsion.livesports.ui.shownTexts
import com.transsion.subroom.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.StubBackend

@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    companion object {
        /**
         * The stub backend is started once for the class, before any test builds MainActivity.
         */
        @BeforeClass
        @JvmStatic
        fun backend() {
            StubBackend.start()
        }
    }

    @Test
    fun launcherHomeTabSwitchesBetweenHomeAndShortsAndLetsBackThrough() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // single fails if there is no HomeContainerFragment or more than one.
        val container = activity.supportFragmentManager.fragments.single { it is HomeContainerFragment }
        val home = container.childFragmentManager.findFragmentByTag("HomeFragment")
        assertTrue(home is HomeFragment && home.isVisible)
        assertTrue(activity.shownTexts().containsAll(listOf("Home", "Shorts")))
        val shortsContainer = activity.findViewById<View>(R.id.shortsContainer)
        // The shorts container starts hidden, while the Home fragment is visible.
        assertEquals(View.GONE, shortsContainer.visibility)

        activity.findViewById<View>(R.id.shortsTab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, shortsContainer.visibility)
        // The post-detail service's page sits in the shorts container.
        val shorts = container.childFragmentManager.findFragmentByTag("HomeShortsStaggeredFragment")!!
        // The fragment tagged HomeShortsStaggeredFragment is hosted in shortsPageContainer.
        assertEquals(R.id.shortsPageContainer, shorts.id)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.shortsIndicator).visibility)

        activity.findViewById<View>(R.id.homeTab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.GONE, shortsContainer.visibility)
        // Going back to Home hides the shorts fragment: the same instance is still there and
        // reports isHidden.
        assertTrue(shorts.isHidden)

        // The trending list is at its top, so the Home tab leaves back to the launcher.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun headerFollowsTheOpeningBannerOnlyWhileEnabled() {
        // When the first flag is false, the offset is 0 with no background, even at a fraction of
        // 1. When it is true with a fraction of 0, the offset is 0 with the background shown.
        assertEquals(HeaderOffsetCalculator.State(0f, false), HeaderOffsetCalculator.calculate(false, 1f, 400, 60, 100))
        assertEquals(HeaderOffsetCalculator.State(0f, true), HeaderOffsetCalculator.calculate(true, 0f, 400, 60, 100))
        // Halfway, with 400, 60 and 100, the header is offset by 120 and the background is not
        // shown yet.
        val half = HeaderOffsetCalculator.calculate(true, 0.5f, 400, 60, 100)
        assertEquals(120f, half.offsetY)
        assertFalse(half.showBackground)
    }
}
