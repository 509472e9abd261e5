package viewclick

import android.os.SystemClock
import android.view.View

private const val THROTTLE_MS = 500L

/** A click listener that ignores clicks within [THROTTLE_MS] of the last one it ran. */
fun View.clickThrottled(action: () -> Unit) {
    var last = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last != 0L && now - last < THROTTLE_MS) return@setOnClickListener
        last = now
        action()
    }
}
