/*
 * Creates a bare container view, lets TheRouter fill the four route fields, hides the action bar
 * and places the detail fragment built from those fields.
 */
package com.transsion.livesports.detail.ui

import android.os.Bundle
import android.widget.FrameLayout
import com.therouter.TheRouter
import com.transsion.livesports.R
import com.transsion.livesports.base.LocaleAwareActivity

/** The match detail page (route /sport/match_detail): hosts [LiveSportsDetailFragment]. */
class LiveSportsDetailActivity : LocaleAwareActivity() {
    @JvmField
    var matchId: String? = null

    @JvmField
    var ops: String? = null

    @JvmField
    var leagueId: String? = null

    @JvmField
    var betFrom: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.ls_detail_container })
        // Must run before newInstance reads the fields below. Otherwise the fragment is built with
        // nulls.
        TheRouter.inject(this)
        supportActionBar?.hide()
        // On recreation the fragment manager restores the existing fragment, so replacing it here
        // would throw away its restored state.
        if (savedInstanceState != null) return
        supportFragmentManager.beginTransaction()
            .replace(R.id.ls_detail_container, LiveSportsDetailFragment.newInstance(matchId, ops, leagueId, betFrom))
            .commit()
    }
}
