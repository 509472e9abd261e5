package yn

import logging.AppLogger

/** Click reports of the operate feed's ops, each op reported once per page view. */
object OpTracker {
    private val reported = HashSet<String>()

    fun reportClick(action: String, opId: String, pageName: String) {
        if (reported.add("$action:$opId")) AppLogger.info("OpTracker", "click $action op=$opId page=$pageName")
    }

    fun reset() {
        reported.clear()
    }
}
