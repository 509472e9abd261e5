/*
 * Runs a one-shot callback after a delay on the fragment's lifecycle scope, and lets that delay be
 * paused and resumed. Pausing subtracts the time elapsed since the last launch and cancels the
 * coroutine, and resuming relaunches it with the remainder. When the wait ends, it skips firing if
 * the fragment is detached or paused.
 */
package com.transsion.player.longvideo.dialog

import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class DelayScheduler(private val host: Fragment) {

    private var job: Job? = null
    private var onFire: (() -> Unit)? = null
    private var delayMillis: Long = 0L
    private var startTime: Long = 0L
    private var paused: Boolean = false

    fun schedule(delayMillis: Long, onFire: () -> Unit) {
        this.onFire = onFire
        // Negative delays become zero, so the callback runs on the next dispatch without waiting.
        this.delayMillis = delayMillis.coerceAtLeast(0L)
        this.paused = false
        startJob()
    }

    fun pause() {
        if (paused || job == null) return
        paused = true
        // Keep only the part of the delay that has not yet elapsed
        if (delayMillis > 0L) {
            val elapsed = SystemClock.elapsedRealtime() - startTime
            // Example: a 5000 ms delay paused after 2000 ms leaves 3000 ms for resume.
            delayMillis = (delayMillis - elapsed).coerceAtLeast(0L)
        }
        job?.cancel()
        job = null
    }

    fun resume() {
        // After clear or firing, onFire is null, so resume does nothing.
        if (!paused || onFire == null) return
        paused = false
        startJob()
    }

    fun clear() {
        job?.cancel()
        job = null
        onFire = null
        delayMillis = 0L
        startTime = 0L
        paused = false
    }

    private fun startJob() {
        job?.cancel()
        // This resets on every launch, so pause measures only from the latest resume.
        startTime = SystemClock.elapsedRealtime()
        job = host.lifecycleScope.launch {
            if (delayMillis > 0L) {
                delay(delayMillis.toDuration(DurationUnit.MILLISECONDS))
            }
            if (!host.isAdded || paused) return@launch
            // Reset state before firing so the callback may schedule again
            val callback = onFire
            clear()
            callback?.invoke()
        }
    }
}
