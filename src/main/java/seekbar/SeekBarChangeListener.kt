/*
 * Listener for a SecondariesSeekBar: progress changes as a Long, and the start and end of touch
 * tracking.
 */
package seekbar

import com.transsion.livesports.base.widget.SecondariesSeekBar

interface SeekBarChangeListener {
    fun onProgressChanged(seekBar: SecondariesSeekBar, progress: Long, fromUser: Boolean)
    fun onStartTrackingTouch(seekBar: SecondariesSeekBar)
    fun onStopTrackingTouch(seekBar: SecondariesSeekBar)
}
