/*
 * Counts started activities to tell foreground from background and keeps a weak reference to the
 * most recently started or resumed activity. Listeners hear only the transitions. For example, A
 * starts (count 1, listeners told foreground), then B starts (2), then A stops (1): no call. When
 * B stops, the count reaches 0 and listeners are told background.
 */
package com.transsion.baselib.report

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/** Whether the app is in the foreground (any activity started) and which activity is on top. */
object AppForegroundTracker : Application.ActivityLifecycleCallbacks {
    interface BackgroundStatusListener {
        fun onBackgroundStatusChange(isBackground: Boolean)
    }

    /**
     * Copy-on-write, so each forEach walks a snapshot, and adding a listener during a callback
     * leaves the loop unchanged.
     */
    private val listeners = CopyOnWriteArrayList<BackgroundStatusListener>()
    private var startedCount = 0
    private var top: WeakReference<Activity>? = null
    private var registeredOn: Application? = null

    fun init(app: Application) {
        // Calling init again with the same Application does nothing. A different one resets the
        // count and the top activity, then registers again.
        if (registeredOn === app) return
        registeredOn = app
        startedCount = 0
        top = null
        app.registerActivityLifecycleCallbacks(this)
    }

    fun isBackground(): Boolean = startedCount == 0

    fun topActivity(): Activity? = top?.get()

    fun addBackgroundStatusListener(listener: BackgroundStatusListener) {
        // A listener added twice is still called once per change.
        listeners.addIfAbsent(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // Weak, so an activity the tracker still names as top can be garbage-collected once it
        // finishes.
        top = WeakReference(activity)
        if (++startedCount == 1) listeners.forEach { it.onBackgroundStatusChange(false) }
    }

    override fun onActivityResumed(activity: Activity) {
        top = WeakReference(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        // The guard keeps the count from going below zero when a stop arrives for a start that was
        // never counted.
        if (startedCount > 0 && --startedCount == 0) listeners.forEach { it.onBackgroundStatusChange(true) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the top activity only when the destroyed one is the current top.
        if (top?.get() === activity) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
