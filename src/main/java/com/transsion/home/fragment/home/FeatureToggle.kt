package com.transsion.home.fragment.home

/** The immersive home header with the second-floor banner above the trending list; on in this app. */
object FeatureToggle {
    fun isEnabled(): Boolean = true
}
