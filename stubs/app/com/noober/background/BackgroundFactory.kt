// Stand-in for the background library's BackgroundFactory (com.noober.background), which is not served.
// The library's bl_* attributes are not among the linked resources, so no view declares them: the
// stand-in leaves the view's background as it is.
package com.noober.background

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

object BackgroundFactory {
    @JvmStatic
    fun setViewBackground(context: Context, attrs: AttributeSet?, view: View): Drawable? = null
}
