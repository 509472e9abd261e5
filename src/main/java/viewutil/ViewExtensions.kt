/*
 * Clips ad views to rounded corners.
 */
package viewutil

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.blankj.utilcode.util.SizeUtils

object ViewExtensions {
    /** The ad creative in a cell: clipped to rounded corners. */
    fun styleAdView(view: View) {
        // 8 dp in pixels, fixed when styled; the outline reads the view's current size, so it
        // follows later resizes.
        val radius = SizeUtils.dp2px(8f).toFloat()
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) = outline.setRoundRect(0, 0, v.width, v.height, radius)
        }
        view.clipToOutline = true
    }
}
