package com.transsion.home.fragment.home

/**
 * Where the home header sits while the second-floor banner opens: [calculate] takes the banner's
 * open fraction (0..1) and the list's top once opened, and slides the header's tab bar down to that edge.
 * The header has its own background only while the banner is closed; when off it stays put and clear.
 */
object HeaderOffsetCalculator {
    data class State(val offsetY: Float, val showBackground: Boolean)

    fun calculate(enabled: Boolean, scrollOffset: Float, scrollRange: Int, tabBarTop: Int, tabBarHeight: Int): State {
        if (!enabled) return State(0f, false)
        val progress = scrollOffset.coerceIn(0f, 1f)
        val travel = (scrollRange - tabBarTop - tabBarHeight).coerceAtLeast(0)
        return State(progress * travel, progress == 0f)
    }
}
