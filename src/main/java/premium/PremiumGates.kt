package premium

/** Whether the preview hint may show: premium-flagged, not unlocked content on a page that is ready. */
class PremiumGate {
    private var previewFlag = false
    private var unlocked = false
    private var ready = false

    fun update(previewFlag: Boolean, unlocked: Boolean) {
        this.previewFlag = previewFlag
        this.unlocked = unlocked
    }

    fun markReady() {
        ready = true
    }

    fun canShowHint(): Boolean = ready && previewFlag && !unlocked
}

/** True once per preview end, and only while no paywall overlay is open. */
class PreviewEndTracker {
    private var shown = false

    fun shouldShowEntry(ended: Boolean, overlayVisible: Boolean): Boolean {
        if (!ended) {
            shown = false
            return false
        }
        if (shown || overlayVisible) return false
        shown = true
        return true
    }
}

/** Edge trigger: true when the page becomes both resumed and focused. */
class VisibilityGate {
    private var visible = false

    fun shouldRefresh(resumed: Boolean, hasFocus: Boolean): Boolean {
        val now = resumed && hasFocus
        val rising = now && !visible
        visible = now
        return rising
    }

    fun reset() {
        visible = false
    }
}
