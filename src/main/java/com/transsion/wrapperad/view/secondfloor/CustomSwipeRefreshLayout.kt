package com.transsion.wrapperad.view.secondfloor

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Pull-to-refresh layout that also reports each pull to a listener, for the second-floor banner
 * above it: "DOWN", "MOVE" with the distance pulled, "UP", then "HOVER_FULL" when a pull of at
 * least the snap threshold is released while a banner ad is available, or "IDLE" otherwise.
 * Refreshing itself works as in [SwipeRefreshLayout].
 */
class CustomSwipeRefreshLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    interface OnSwipeActionListener {
        fun onSwipeAction(action: String, offsetY: Float, threshold: Float)
    }

    private var swipeActionListener: OnSwipeActionListener? = null
    private var snapThreshold = 0f
    private var bannerAdAvailable = false
    private var downY = 0f
    private var tracking = false

    /** The banner state the listener last set: "IDLE" or "HOVER_FULL". */
    var currentState = "IDLE"
        private set

    fun setOnSwipeActionListener(listener: OnSwipeActionListener?) {
        swipeActionListener = listener
    }

    fun setNewBannerSnapThreshold(thresholdPx: Float) {
        snapThreshold = thresholdPx
    }

    fun setNewBannerAdAvailable(available: Boolean) {
        bannerAdAvailable = available
    }

    fun setCurrentState(state: String) {
        currentState = state
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                tracking = true
                report("DOWN", 0f)
            }
            MotionEvent.ACTION_MOVE -> if (tracking) report("MOVE", pulled(ev))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (tracking) {
                tracking = false
                val offsetY = pulled(ev)
                report("UP", offsetY)
                report(if (bannerAdAvailable && offsetY >= snapThreshold) "HOVER_FULL" else "IDLE", offsetY)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    private fun pulled(ev: MotionEvent) = (ev.y - downY).coerceAtLeast(0f)

    private fun report(action: String, offsetY: Float) {
        swipeActionListener?.onSwipeAction(action, offsetY, snapThreshold)
    }
}
