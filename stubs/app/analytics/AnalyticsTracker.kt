// Stand-in for the analytics service's event reporter (analytics is an outside service); logs only.
package analytics

import android.util.Log
import com.transsion.base.report.athena.BrowseType
import com.transsion.base.report.athena.ClickType

object AnalyticsTracker {
    fun report(event: String) {
        Log.i("Analytics", event)
    }

    fun reportTabShown(id: String, name: String, level: Int, index: Int) {
        Log.i("Analytics", "tab_show $id $name $level $index")
    }

    fun reportTabSelected(id: String, name: String, level: Int, index: Int) {
        Log.i("Analytics", "tab_click $id $name $level $index")
    }

    fun reportClick(page: String, params: Map<String, String>, type: ClickType) {
        Log.i("Analytics", "click $page $type $params")
    }

    fun reportBrowse(page: String, params: Map<String, String>, type: BrowseType) {
        Log.i("Analytics", "browse $page $type $params")
    }
}
