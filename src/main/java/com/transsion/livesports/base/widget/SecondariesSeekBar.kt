/*
 * Wraps a platform SeekBar fixed at 0–100 and exposes its progress as a Long. Listener callbacks
 * are adapted so they report this wrapper and Long values.
 */
package com.transsion.livesports.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.SeekBar
import seekbar.SeekBarChangeListener

/** A 0–100 seek bar whose progress is a Long. */
class SecondariesSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    val seekBar = SeekBar(context).apply { max = 100 }

    init {
        addView(seekBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    var progress: Long
        get() = seekBar.progress.toLong()
        set(value) {
            // Values outside the range are clamped before the Int conversion: 250 becomes 100 and
            // -5 becomes 0.
            seekBar.progress = value.coerceIn(0L, 100L).toInt()
        }

    /**
     * Null removes the listener. Otherwise each callback is forwarded with this wrapper as the
     * source and the Int progress widened to Long.
     */
    fun setOnSeekBarChangeListener(listener: SeekBarChangeListener?) {
        val owner = this
        seekBar.setOnSeekBarChangeListener(listener?.let {
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, value: Int, fromUser: Boolean) =
                    it.onProgressChanged(owner, value.toLong(), fromUser)

                override fun onStartTrackingTouch(bar: SeekBar) = it.onStartTrackingTouch(owner)

                override fun onStopTrackingTouch(bar: SeekBar) = it.onStopTrackingTouch(owner)
            }
        })
    }
}
