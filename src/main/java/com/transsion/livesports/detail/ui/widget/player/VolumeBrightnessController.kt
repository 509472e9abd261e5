/*
 * Turns vertical drag steps into window brightness and music-stream volume, and shows the level on
 * a shared indicator. Each adjust call adds dy divided by the given height to a level cached for
 * the current drag. On the drag's first step that level is read from the window or the audio
 * stream. hideIndicator hides the view and clears both caches, so the next drag starts from the
 * live values.
 */
package com.transsion.livesports.detail.ui.widget.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.transsion.livesports.R
import com.transsion.player.orplayer.ORPlayer

/**
 * Vertical drags change the window brightness or the music volume; [indicator] shows the level
 * while the drag lasts. A drag over the view's full height moves the level from 0 to 100 %.
 */
class VolumeBrightnessController(
    private val context: Context,
    private val indicator: View,
    private val playerProvider: () -> ORPlayer?,
) {
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var brightness = -1f
    private var volume = -1f

    fun adjustBrightness(dx: Float, dy: Float, height: Int) {
        val activity = activity() ?: return
        if (brightness < 0) {
            // A negative screenBrightness means the window follows the system setting, so the drag
            // starts from 0.5.
            brightness = activity.window.attributes.screenBrightness.takeIf { it >= 0 } ?: 0.5f
        }
        // A positive dy raises the level: on a view 1000 px tall, a dy of 100 adds 0.1. A height
        // of 0 is treated as 1, and brightness stays between 0.01 and 1.
        brightness = (brightness + dy / height.coerceAtLeast(1)).coerceIn(0.01f, 1f)
        activity.window.attributes = activity.window.attributes.apply { screenBrightness = brightness }
        show(R.string.ls_player_brightness, brightness)
    }

    fun adjustVolume(dx: Float, dy: Float, height: Int) {
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC).coerceAtLeast(1)
        if (volume < 0) volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
        volume = (volume + dy / height.coerceAtLeast(1)).coerceIn(0f, 1f)
        // The fraction is truncated to a whole stream step. With 15 steps, 0.5 sets step 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, (volume * max).toInt(), 0)
        show(R.string.ls_player_volume, volume)
    }

    fun hideIndicator() {
        indicator.visibility = View.GONE
        brightness = -1f
        volume = -1f
    }

    fun release() {
        hideIndicator()
    }

    private fun show(labelRes: Int, level: Float) {
        indicator.visibility = View.VISIBLE
        indicator.findViewById<TextView>(R.id.tvFeedbackLabel)?.setText(labelRes)
        indicator.findViewById<ProgressBar>(R.id.pbFeedbackLevel)?.progress = (level * 100).toInt()
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Without one, adjustBrightness
     * returns without changing anything.
     */
    private fun activity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
