/*
 * Shows the speeds as a single-choice AlertDialog with the current speed checked. Choosing a row
 * calls the listener with that speed and dismisses the dialog. Both setters return the dialog so
 * they can be chained before it is shown.
 */
package com.transsion.livesports.detail.ui.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** Lists the playback speeds; picking one reports it and closes the dialog. */
class SpeedConfigDialog : DialogFragment() {
    private var speed = 1f
    private var listener: ((Float) -> Unit)? = null

    fun setSpeed(speed: Float): SpeedConfigDialog = apply { this.speed = speed }

    fun setOnSpeedSelectedListener(listener: (Float) -> Unit): SpeedConfigDialog = apply { this.listener = listener }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val labels = SPEEDS.map { "${it}x" }.toTypedArray()
        return AlertDialog.Builder(requireContext())
            .setSingleChoiceItems(labels, SPEEDS.indexOf(speed)) { dialog, which ->
                listener?.invoke(SPEEDS[which])
                dialog.dismiss()
            }
            .create()
    }

    companion object {
        val SPEEDS = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
