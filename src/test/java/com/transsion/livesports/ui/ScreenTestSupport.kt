package com.transsion.livesports.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.therouter.TheRouter
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Opens [url] through the router and returns the intent it started. */
fun routeIntent(url: String): Intent {
    Thread.sleep(500)
    TheRouter.build(url).navigation()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
}

/** Runs the main looper, letting background network calls finish, until [done] or 10 s pass. */
fun idleUntil(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** The texts of the shown TextViews under [root]. */
fun shownTexts(root: View): List<String> = when {
    !root.isShown -> emptyList()
    root is TextView -> listOf(root.text.toString())
    root is ViewGroup -> (0 until root.childCount).flatMap { shownTexts(root.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.shownTexts(): List<String> = shownTexts(window.decorView)
