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

        fun load(url: String?): Request = Request(url)

        fun placeholder(@DrawableRes res: Int): Request = apply { placeholder = res }

        fun thumbnail(url: String?): Request = apply { thumbnail = url }

        fun fallback(url: String?): Request = apply { thumbnail = thumbnail ?: url }

        fun into(view: ImageView) {
            if (placeholder != 0) view.setImageResource(placeholder)
            view.tag = url ?: thumbnail
        }
    }

    fun with(context: Context): Request = Request(null)
}
