// Stand-in for the analytics service's season-pill reporter (analytics is an outside service); logs only.
package analytics

import android.util.Log

object SeasonTracker {
    fun reportShow(label: String, id: String, level: Int, index: Int) {
        Log.i("Analytics", "season_show $label $id $level $index")
    }

    fun reportClick(label: String, id: String, level: Int, index: Int) {
        Log.i("Analytics", "season_click $label $id $level $index")
    }
}
