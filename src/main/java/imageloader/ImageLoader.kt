package imageloader

import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Image requests of the sports views. Network images are not fetched on this build; the view shows
 * the placeholder and keeps the requested url as its tag.
 */
object ImageLoader {
    class Request(private val url: String?) {
        @DrawableRes private var placeholder = 0
        private var thumbnail: String? = null
        private var listener: ((success: Boolean, fromCache: Boolean, durationMs: Long) -> Unit)? = null

        fun load(url: String?): Request = Request(url)

        fun url(url: String?): Request = load(url)

        fun placeholder(@DrawableRes res: Int): Request = apply { placeholder = res }

        fun thumbnail(url: String?): Request = apply { thumbnail = url }

        @Suppress("UNUSED_PARAMETER")
        fun overrideSize(size: Int): Request = this

        @Suppress("UNUSED_PARAMETER")
        fun width(width: Int): Request = this

        @Suppress("UNUSED_PARAMETER")
        fun height(height: Int): Request = this

        /** Told the outcome of the load: here always not loaded, as nothing is fetched. */
        fun listener(l: (Boolean, Boolean, Long) -> Unit): Request = apply { listener = l }

        fun fallback(url: String?): Request = apply { thumbnail = thumbnail ?: url }

        fun into(view: ImageView) {
            if (placeholder != 0) view.setImageResource(placeholder)
            view.tag = url ?: thumbnail
            listener?.invoke(false, false, 0L)
        }
    }

    fun with(context: Context): Request = Request(null)
}
