// Stand-in for the analytics service's season-detail tab reporter (analytics is an outside service); logs only.
package com.transsion.livesports.ui.matches.season

import android.util.Log

object SeasonTabTracker {
    fun trackTab(name: String, index: Int) {
        Log.i("Analytics", "season_detail_tab_show $name $index")
    }

    fun trackTabClick(name: String, index: Int) {
        Log.i("Analytics", "season_detail_tab_click $name $index")
    }

    fun release() {}
}
