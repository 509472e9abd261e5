package com.transsion.livesports.ui.matches.season

import analytics.AnalyticsTracker
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.HorizontalScrollView
import com.transsion.base.report.athena.ClickType

/**
 * [HorizontalScrollView] that keeps horizontal drags for itself, hands vertical drags
 * back to its parent and reports the first swipe toward more content on the right.
 */
class DirectionAwareHorizontalScrollView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    /** Page name used when reporting the swipe; nothing is reported while it is null or blank. */
    var trackingPageName: String? = null

    private var canScrollRight = false
    private var swipeTracked = false

    private fun handleTouch(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                // Captured at touch-down, so scrolling during the gesture cannot change whether it
                // counts.
                canScrollRight = canScrollHorizontally(1)
                swipeTracked = false
                // Keep the parent from intercepting until the gesture direction is known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }

            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - startX
                val dy = ev.y - startY
                val adx = Math.abs(dx)
                val ady = Math.abs(dy)
                // When both distances are equal, neither branch runs and the parent keeps its last
                // setting.
                if (adx > touchSlop && adx > ady) {
                    parent?.requestDisallowInterceptTouchEvent(true)
                    trackSwipeRight(dx)
                } else if (ady > touchSlop && ady > adx) {
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }

            // Letting go here means the next gesture starts with the parent able to intercept
            // again.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

    /** User swiped toward "more content" on the right (finger moves left). */
    private fun trackSwipeRight(dx: Float) {
        if (swipeTracked || !canScrollRight) return
        // A leftward drag gives a negative dx. With a slop of 16, dx = -10 is ignored and dx = -20
        // is reported.
        if (dx >= -touchSlop) return
        val page = trackingPageName?.takeIf { it.isNotBlank() } ?: return
        // Set before reporting, so one gesture reports at most once even if an event passes
        // through both touch hooks.
        swipeTracked = true
        AnalyticsTracker.reportClick(
            page,
            mapOf(
                "module_name" to "swipe_right",
                "type" to "icon",
                "content_id" to "",
            ),
            ClickType.FEATURE,
        )
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        handleTouch(ev)
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        handleTouch(ev)
        return super.onTouchEvent(ev)
    }
}
