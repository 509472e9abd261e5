package gn

import android.graphics.Rect
import android.os.SystemClock
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Told when an item has been on screen and leaves it (or tracking pauses), with how long it showed. */
interface ExposureListener {
    fun onExposure(position: Int, durationMs: Long, payload: Any?)
}

/**
 * Watches a list's items: an item counts as shown while at least [exposureThreshold] of its height
 * is visible; its exposure is reported when it stops being shown or on [pause].
 */
class ScrollExposureTracker(
    private val exposureThreshold: Float,
    private val listener: ExposureListener,
) : RecyclerView.OnScrollListener() {
    private val shownSince = mutableMapOf<Int, Long>()
    private var minVisibleCount = 1

    /** Reports only while at least [count] items are shown together. */
    fun setMinVisibleCount(count: Int) {
        minVisibleCount = count
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        recyclerView.layoutManager?.let { checkVisibleItems(it, immediate = false) }
    }

    fun checkVisibleItems(layoutManager: RecyclerView.LayoutManager, immediate: Boolean) {
        val lm = layoutManager as? LinearLayoutManager ?: return
        val first = lm.findFirstVisibleItemPosition()
        val last = lm.findLastVisibleItemPosition()
        val now = SystemClock.elapsedRealtime()
        val visible = if (first < 0) emptyList() else (first..last).filter { isShown(lm, it) }
        (shownSince.keys - visible.toSet()).forEach { report(it, now) }
        if (visible.size >= minVisibleCount) visible.forEach { shownSince.getOrPut(it) { now } }
        if (immediate) visible.forEach { report(it, now) }
    }

    private fun isShown(lm: LinearLayoutManager, position: Int): Boolean {
        val view = lm.findViewByPosition(position) ?: return false
        val rect = Rect()
        if (!view.getLocalVisibleRect(rect)) return false
        val full = if (lm.orientation == RecyclerView.HORIZONTAL) view.width else view.height
        val seen = if (lm.orientation == RecyclerView.HORIZONTAL) rect.width() else rect.height()
        return full > 0 && seen >= full * exposureThreshold
    }

    private fun report(position: Int, now: Long) {
        val since = shownSince.remove(position) ?: return
        listener.onExposure(position, now - since, null)
    }

    fun pause() {
        val now = SystemClock.elapsedRealtime()
        shownSince.keys.toList().forEach { report(it, now) }
    }

    fun reset() {
        shownSince.clear()
    }
}
