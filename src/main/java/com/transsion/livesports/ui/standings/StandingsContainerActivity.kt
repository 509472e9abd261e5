/*
 * Hosts the standings screen: once the router has filled in sportId, initialTab and ops, the
 * activity hides its action bar and, on first creation only, puts a StandingsHostFragment built
 * from those values into its container.
 */
package com.transsion.livesports.ui.standings

import android.os.Bundle
import com.therouter.TheRouter
import com.transsion.livesports.R
import com.transsion.livesports.base.LocaleAwareActivity
import com.transsion.livesports.ui.standings.host.StandingsHostFragment
import util.FragmentViewInjector

class StandingsContainerActivity : LocaleAwareActivity() {

    @JvmField
    var sportId: String? = null

    @JvmField
    var initialTab: String? = null

    @JvmField
    var ops: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ls_activity_matches_container)
        // This must run before sportId and initialTab are read below, so that the injected values
        // are the ones used.
        TheRouter.inject(this)
        FragmentViewInjector.inject(this)
        supportActionBar?.hide()

        // After recreation the fragment manager restores the host fragment itself
        if (savedInstanceState != null) return

        // Blank or missing values fall back to defaults, so "Basketball" becomes "basketball"
        // while "" becomes "football".
        val sport = sportId?.takeIf { it.isNotBlank() }?.lowercase() ?: "football"
        val tab = initialTab?.takeIf { it.isNotBlank() } ?: "seasons"

        supportFragmentManager.beginTransaction()
            .replace(R.id.ls_fragment_container, StandingsHostFragment.newInstance(sport, tab, ops))
            .commit()
    }

    companion object
}
