/*
 * Registers a receiver on the application context when it is built. The receiver maps the
 * close-system-dialogs broadcast's reason extra to HOME or RECENTS callbacks. release unregisters
 * it.
 */
package com.transsion.livesports.base.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/**
 * Reports the HOME and RECENTS keys, which the system announces with the close-system-dialogs
 * broadcast and its "reason" extra. Listens from construction until [release].
 */
class LiveSportsDeviceKeyMonitor(context: Context, private val listener: KeyListener) {

    interface KeyListener {
        fun onHomeClick()
        fun onRecentClick()
    }

    /**
     * The application context keeps the receiver registration independent of any activity's
     * lifetime.
     */
    private val appContext = context.applicationContext
    private var receiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing reason, or any other reason, calls neither method.
            when (intent.getStringExtra(REASON)) {
                REASON_HOME -> listener.onHomeClick()
                REASON_RECENTS -> listener.onRecentClick()
            }
        }
    }

    init {
        // Exported, because the sender is the system, not this app.
        @Suppress("DEPRECATION")
        ContextCompat.registerReceiver(
            appContext, receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), ContextCompat.RECEIVER_EXPORTED
        )
    }

    /**
     * Nulling the receiver makes a second release do nothing instead of unregistering twice.
     */
    fun release() {
        receiver?.let { appContext.unregisterReceiver(it) }
        receiver = null
    }

    companion object {
        const val REASON = "reason"
        const val REASON_HOME = "homekey"
        const val REASON_RECENTS = "recentapps"
    }
}
