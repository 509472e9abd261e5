/*
 * Hosts the app's three main tabs in one container. Each tab's fragment is added once under the
 * tag "tab_" plus the menu item id and is afterwards only hidden or shown, so pages keep their
 * state while switching. Selection goes through showTab, while reselecting and the back key go to
 * the shown page when it implements HomeTabListener. The activity also asks the update coordinator
 * for a check on creation and notifies it on every resume.
 */
package com.transsion.subroom.activity

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.transsion.baseui.activity.BaseCommonActivity
import com.transsion.home.fragment.home.HomeContainerFragment
import com.transsion.home.fragment.home.HomeTabListener
import com.transsion.livesports.ui.SportTabsFragment
import com.transsion.subroom.R
import com.transsion.subroom.update.AppUpdateCoordinator
import com.transsion.usercenter.me.MeFragment

/** The launcher: a bottom bar of Home, Sports and Me over one fragment container. */
class MainActivity : BaseCommonActivity() {

    /** The page of each tab; a tab whose page is not in the app yet stays empty. */
    private val pages: Map<Int, () -> Fragment?> = mapOf(
        R.id.main_tab_home to { HomeContainerFragment() },
        R.id.main_tab_sports to { SportTabsFragment() },
        R.id.main_tab_me to { MeFragment() },
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val bar = findViewById<BottomNavigationView>(R.id.main_bottom_bar)
        // Returning true lets the bar mark the item as selected.
        bar.setOnItemSelectedListener { item -> showTab(item.itemId); true }
        bar.setOnItemReselectedListener { item -> homeTabListener(item.itemId)?.onTabReselected() }
        // The Home tab's page takes back first; what it leaves goes on to the default handling.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (homeTabListener(bar.selectedItemId)?.onBackPressed() == true) return
                // Disabled for one call so the dispatcher skips this callback and runs the default
                // handling; re-enabled afterwards so the next back press reaches the Home page
                // again.
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        })
        // After a recreation the fragment manager restores the tab fragments with their hidden
        // state, so adding them again would duplicate them.
        if (savedInstanceState == null) showTab(bar.selectedItemId)
        AppUpdateCoordinator.requestCheck()
    }

    override fun onResume() {
        super.onResume()
        AppUpdateCoordinator.onHostResumed()
    }

    private fun homeTabListener(itemId: Int): HomeTabListener? =
        supportFragmentManager.findFragmentByTag("tab_$itemId") as? HomeTabListener

    private fun showTab(itemId: Int) {
        val tag = "tab_$itemId"
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // Hides every other tab fragment; fragments whose tag lacks the "tab_" prefix are left
        // alone.
        fm.fragments.filter { it.tag?.startsWith("tab_") == true && it.tag != tag }.forEach { transaction.hide(it) }
        // Reuses the fragment with this tag or else creates one from pages. For example, the first
        // selection of Sports adds a SportTabsFragment tagged tab_ plus the Sports id, and later
        // selections find it by that tag. An id with no page shows nothing.
        val shown = fm.findFragmentByTag(tag) ?: pages[itemId]?.invoke()?.also { transaction.add(R.id.main_container, it, tag) }
        shown?.let { transaction.show(it) }
        transaction.commit()
    }
}
