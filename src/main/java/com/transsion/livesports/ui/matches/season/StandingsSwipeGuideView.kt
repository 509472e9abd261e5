package com.transsion.livesports.ui.matches.season

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * Swipe guide overlay for the standings page.
 *
 * Notifies [onScreenTouched] on touch down and never consumes touch events,
 * so the views underneath still receive them.
 */
class StandingsSwipeGuideView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Fires only on ACTION_DOWN, and returning false leaves the whole gesture to the views
        // below.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) onScreenTouched?.invoke()
        return false
    }

    var onScreenTouched: (() -> Unit)? = null
}
