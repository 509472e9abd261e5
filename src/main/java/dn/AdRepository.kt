package dn

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

/**
 * The host app's bridge for the sports pages: the app's chosen locale and the factory of the
 * empty / error / offline state views and toasts. A null [viewFactory] leaves the pages to their
 * own toast fallbacks.
 */
object AdRepository {
    @JvmStatic
    var viewFactory: StateViewFactory? = StateViewFactory()

    /** The host's premium service (paywall entry); the preview limit of premium content needs it. */
    @JvmStatic
    var premiumEntryProvider: billing.PremiumEntryProvider? = billing.PremiumEntryProvider()

    /** The host's preview and polling settings, or null for the pages' defaults. */
    @JvmStatic
    var previewConfig: tn.PreviewConfig? = null

    /** The per-app locale the user picked, or null to follow the system. */
    fun currentLocale(): Locale? = AppCompatDelegate.getApplicationLocales()[0]

    fun getLocale(): Locale? = currentLocale()

    fun wrapContext(base: Context, locale: Locale?): Context {
        locale ?: return base
        val config = Configuration(base.resources.configuration)
        config.setLocale(locale)
        return base.createConfigurationContext(config)
    }
}
