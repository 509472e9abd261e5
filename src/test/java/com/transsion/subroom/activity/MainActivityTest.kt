/*
 * Launches MainActivity and checks that the application is App and the bottom bar is visible. The
 * bar must list Home, Sports and Me in that order, with Home selected. Setting selectedItemId then
 * moves the selection to Me.
 */
package com.transsion.subroom.activity

import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.transsion.subroom.App
import com.transsion.subroom.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherStartsWithTheBottomBarOnHome() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bar = activity.findViewById<BottomNavigationView>(R.id.main_bottom_bar)

        assertEquals(View.VISIBLE, bar.visibility)
        // The titles are read through the menu by index, so this also fixes the tab order.
        assertEquals(listOf("Home", "Sports", "Me"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })
        assertEquals(R.id.main_tab_home, bar.selectedItemId)

        bar.selectedItemId = R.id.main_tab_me
        assertEquals(R.id.main_tab_me, bar.selectedItemId)
    }
}
