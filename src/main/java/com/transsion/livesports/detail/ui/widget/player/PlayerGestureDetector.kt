/*
 * Wraps a GestureDetector in the view's touch listener and turns its callbacks into player
 * gestures. Each drag picks one mode on its first scroll event and keeps it until the finger
 * lifts. A mostly horizontal drag seeks; otherwise the half of the view where the touch began
 * picks brightness or volume. The touch listener resets the mode on up or cancel, and reports
 * onScrollEnd only if a drag had started. Callbacks made before a listener is set are dropped.
 */
package com.transsion.livesports.detail.ui.widget.player

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * The player's touch gestures on [view]: tap, double tap, long press, a horizontal drag (seek),
 * and vertical drags on the left half (brightness) or the right half (volume).
 */
class PlayerGestureDetector(context: Context, private val view: View) {
    interface GestureListener {
        fun onSingleTap()
        fun onSeek(downX: Float, nowX: Float)
        fun onLeftScroll(dx: Float, dy: Float)
        fun onRightScroll(dx: Float, dy: Float)
        fun onScrollEnd()
        fun onDoubleTap(e: MotionEvent)
        fun onLongPress(e: MotionEvent)
    }

    private enum class Mode { NONE, SEEK, LEFT, RIGHT }

    private var listener: GestureListener? = null
    /**
     * Kept across scroll events, so a drag that later turns diagonal does not switch modes midway.
     */
    private var mode = Mode.NONE

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // Each new touch starts with no mode. Returning true asks GestureDetector to keep
            // delivering the rest of the gesture.
            mode = Mode.NONE
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.onDoubleTap(e)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            listener?.onLongPress(e)
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Without the down event there is no start point, so the step is not handled.
            val down = e1 ?: return false
            if (mode == Mode.NONE) {
                mode = when {
                    // Compares total movement from the down point, not the last step. A drag 40 px
                    // across and 30 px down becomes SEEK, and ties also go to SEEK.
                    abs(e2.x - down.x) >= abs(e2.y - down.y) -> Mode.SEEK
                    down.x < view.width / 2f -> Mode.LEFT
                    else -> Mode.RIGHT
                }
            }
            when (mode) {
                // Seek gets the absolute start and current x. The side modes get the step
                // distances GestureDetector reports since the previous scroll event.
                Mode.SEEK -> listener?.onSeek(down.x, e2.x)
                Mode.LEFT -> listener?.onLeftScroll(distanceX, distanceY)
                Mode.RIGHT -> listener?.onRightScroll(distanceX, distanceY)
                Mode.NONE -> Unit
            }
            return true
        }
    })

    init {
        view.setOnTouchListener { _, event ->
            val handled = detector.onTouchEvent(event)
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                if (mode != Mode.NONE) listener?.onScrollEnd()
                mode = Mode.NONE
            }
            handled
        }
    }

    fun setGestureListener(listener: GestureListener) {
        this.listener = listener
    }
}
