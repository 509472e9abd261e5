// Stand-in for the analytics service's sport-tab reporter (analytics is an outside service); logs only.
package tracking

import android.util.Log

object TabTracker {
    fun reset() {}

    fun report(page: String, key: String, level: Int, index: Int) {
        Log.i("Analytics", "tab_show $page $key $level $index")
    }

    fun logTab(page: String, name: String, level: Int, index: Int) {
        Log.i("Analytics", "tab_click $page $name $level $index")
    }
}
