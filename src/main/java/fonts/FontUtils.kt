package fonts

import android.content.Context
import android.graphics.Typeface

/** The app's text faces: bold for a selected tab, regular otherwise. */
object FontUtils {
    fun bold(context: Context): Typeface = Typeface.DEFAULT_BOLD

    fun regular(context: Context): Typeface = Typeface.DEFAULT
}
