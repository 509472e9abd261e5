/*
 * Shows one season in a SingleSeasonHostFragment, using the seasonId, season and sport values
 * injected by the router. Without a non-blank seasonId it logs and finishes. Otherwise, on first
 * creation only, it places the fragment with a lowercased sport slug.
 */
package com.transsion.livesports.ui.matches

import android.os.Bundle
import com.therouter.TheRouter
import com.transsion.livesports.R
import com.transsion.livesports.base.LocaleAwareActivity
import com.transsion.livesports.ui.matches.season.SingleSeasonHostFragment
import util.FragmentViewInjector
import logging.AppLogger

class SeasonDetailActivity : LocaleAwareActivity() {

    @JvmField
    var seasonId: String? = null

    @JvmField
    var season: String? = null

    @JvmField
    var sport: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ls_activity_matches_container)
        TheRouter.inject(this)
        FragmentViewInjector.inject(this)
        supportActionBar?.hide()

        // This check runs before the saved-state check, so a blank id closes the activity even
        // when it is being recreated.
        val id = seasonId?.takeIf { it.isNotBlank() }
        if (id == null) {
            AppLogger.info("SeasonDetailActivity", "id is blank, finish()")
            finish()
            return
        }

        if (savedInstanceState != null) return

        // "Tennis" becomes "tennis", and a null or blank sport becomes "football".
        val sportSlug = sport?.takeIf { it.isNotBlank() }?.lowercase() ?: "football"
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.ls_fragment_container,
                SingleSeasonHostFragment.newInstance(id, season?.takeIf { it.isNotBlank() }, sportSlug),
            )
            .commit()
    }

    companion object
}
