package kk

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import logging.AppLogger

/** Product card helpers: the discount line, and opening a product's shop link. */
object ShopUtils {
    /** "-40%" for a discount of 40; null (no line) when the product has no discount. */
    @Suppress("UNUSED_PARAMETER")
    fun discountText(price: String?, originalPrice: String?, discount: String?): String? =
        discount?.trim()?.takeIf { it.isNotEmpty() && it != "0" }?.let { "-$it%" }

    fun openLink(link: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            AppLogger.error("ShopUtils", "no app opens $link")
        }
    }
}
