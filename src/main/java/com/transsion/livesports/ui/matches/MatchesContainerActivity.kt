/*
 * Hosts one MatchesHostFragment in a full-screen container. The router fills the sport, tab and
 * extra fields after the layout is set. Blank sport and tab values fall back to defaults, and the
 * fragment is added only on first creation.
 */
package com.transsion.livesports.ui.matches

import android.os.Bundle
import com.therouter.TheRouter
import com.transsion.livesports.R
import com.transsion.livesports.base.LocaleAwareActivity
import com.transsion.livesports.ui.matches.host.MatchesHostFragment
import util.FragmentViewInjector

class MatchesContainerActivity : LocaleAwareActivity() {

    @JvmField
    var sport: String? = null

    @JvmField
    var tab: String? = null

    @JvmField
    var extra: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ls_activity_matches_container)
        // The @JvmField properties stay null until this call fills them from the route, so reading
        // them earlier would always give the defaults below.
        TheRouter.inject(this)
        FragmentViewInjector.inject(this)
        supportActionBar?.hide()

        // On recreation the fragment manager restores the existing fragment, so replacing it again
        // would throw away its state.
        if (savedInstanceState != null) return

        // Sport is lowercased but tab is not: "BASKETBALL" becomes "basketball", and a null or
        // blank sport becomes "football".
        val sportSlug = sport?.takeIf { it.isNotBlank() }?.lowercase() ?: "football"
        val tabKey    = tab?.takeIf   { it.isNotBlank() } ?: "seasons"
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.ls_fragment_container,
                MatchesHostFragment.newInstance(sportSlug, tabKey, extra),
            )
            .commit()
    }

    companion object
}
