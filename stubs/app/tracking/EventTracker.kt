// Stand-in for the analytics SDK's event reporter: writes each event to the log.
package tracking

import android.util.Log

object EventTracker {
    private fun log(vararg parts: Any?) = Log.d("EventTracker", parts.joinToString(" "))

    fun logTabSelected(type: String, label: String, position: Int) = log("tab_selected", type, label, position)
    fun logTabShown(type: String, label: String, position: Int) = log("tab_shown", type, label, position)
    fun logShow(scene: String, matchId: String) = log("show", scene, matchId)
    fun logClick(scene: String, matchId: String) = log("click", scene, matchId)
    fun flush() = log("flush")
    fun trackEvent(event: String, matchId: String) = log(event, matchId)
    fun trackExposure(eid: String, emodule: String, epos: Int, page: String, pt: String) = log("exposure", eid, emodule, epos, page, pt)
    fun trackClick(eid: String, emodule: String, epos: Int, page: String, pt: String) = log("click", eid, emodule, epos, page, pt)
    fun trackExposure(objectId: String, objectType: String, position: Int, tabName: String, ops: String?, matchId: String) =
        log("exposure", objectId, objectType, position, tabName, ops, matchId)
    fun trackClick(objectId: String, objectType: String, position: Int, tabName: String, ops: String?, matchId: String) =
        log("click", objectId, objectType, position, tabName, ops, matchId)
    fun trackExposure(contentId: String, contentType: String, index: Int, referMatchId: String) =
        log("exposure", contentId, contentType, index, referMatchId)
    fun trackClick(contentId: String, contentType: String, index: Int, referMatchId: String) =
        log("click", contentId, contentType, index, referMatchId)
}
