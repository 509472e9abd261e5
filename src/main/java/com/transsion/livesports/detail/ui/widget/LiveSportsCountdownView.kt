/*
 * Shows a title and a days : hours : minutes : seconds clock driven by a main-thread Handler.
 * setTargetTimeMillis cancels any pending tick and runs one at once. Each tick redraws the
 * remaining time and reposts itself a second later until the target passes; then it shows zeros
 * and calls the finish callback. Detaching from the window removes the pending tick.
 */
package com.transsion.livesports.detail.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.transsion.livesports.R
import java.util.Locale

/** Counts down to kick-off (days, hours, minutes, seconds) and calls back once at zero. */
class LiveSportsCountdownView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val tvTitle: TextView
    private val tvTime: TextView
    private val handler = Handler(Looper.getMainLooper())
    private var targetMs = 0L
    private var onFinish: (() -> Unit)? = null

    private val tick = object : Runnable {
        override fun run() {
            val left = targetMs - System.currentTimeMillis()
            if (left <= 0) {
                tvTime.text = format(0)
                // Clears onFinish before invoking it, so the callback fires once per target even
                // if another tick runs.
                onFinish?.also { onFinish = null }?.invoke()
                return
            }
            tvTime.text = format(left)
            handler.postDelayed(this, 1000L)
        }
    }

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.ls_view_countdown, this, true)
        tvTitle = findViewById(R.id.tvCountdownTitle)
        tvTime = findViewById(R.id.tvCountdownTime)
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun setTargetTimeMillis(targetMs: Long, onFinish: () -> Unit) {
        this.targetMs = targetMs
        this.onFinish = onFinish
        // Removing first keeps repeated calls from leaving two tick chains running side by side.
        handler.removeCallbacks(tick)
        tick.run()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    private fun format(ms: Long): String {
        val s = ms / 1000
        // Example: 90,061,000 ms is 90,061 s, which shows as 01 : 01 : 01 : 01. Days are not
        // wrapped, so 100 days show as 100.
        return String.format(Locale.US, "%02d : %02d : %02d : %02d", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60)
    }
}
