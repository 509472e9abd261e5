package com.transsion.livesports.base

import android.content.Context
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import dn.AdRepository

/**
 * Applies the app's current locale to the base context and recreates the
 * activity when that locale has changed since it was attached. While the
 * activity is in picture-in-picture mode the recreate is deferred until the
 * next [onResume] outside of PIP.
 */
abstract class LocaleAwareActivity : AppCompatActivity() {
    /**
     * Set when a recreate was deferred because the activity was in PIP mode.
     */
    private var pendingRecreate: Boolean = false

    /**
     * Language tag of the locale applied in [attachBaseContext].
     */
    private var localeTag: String? = null

    /**
     * A null locale gives a null tag, and isLocaleTagCurrent then treats a still-null current
     * locale as unchanged.
     */
    override fun attachBaseContext(newBase: Context) {
        val locale = AdRepository.currentLocale()
        localeTag = locale?.toLanguageTag()
        super.attachBaseContext(AdRepository.wrapContext(newBase, locale))
    }

    override fun onStart() {
        super.onStart()
        // The locale may have changed while stopped, and this activity still holds the one it was
        // attached with.
        if (!isLocaleTagCurrent()) recreateWhenPossible()
    }

    override fun onResume() {
        super.onResume()
        // PIP is checked again here, so a deferred recreate waits until the activity resumes
        // outside PIP.
        if (pendingRecreate && !isInPipMode()) {
            pendingRecreate = false
            recreate()
        }
    }

    private fun isLocaleTagCurrent(): Boolean =
        localeTag == AdRepository.currentLocale()?.toLanguageTag()

    private fun recreateWhenPossible() {
        if (isInPipMode()) {
            pendingRecreate = true
        } else {
            recreate()
        }
    }

    /**
     * The check stops isInPictureInPictureMode from being read below API 24, where it does not
     * exist.
     */
    @Suppress("DEPRECATION")
    private fun isInPipMode(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInPictureInPictureMode
}
