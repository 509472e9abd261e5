package com.transsion.livesports.ui.util

import android.content.Context
import android.graphics.Typeface

/**
 * The app's text faces: bold for a selected tab, regular otherwise. Not in a top-level `fonts` package: a
 * `fonts/` folder on the class path hides the graphics runtime's own fonts.
 */
object FontUtils {
    fun bold(context: Context): Typeface = Typeface.DEFAULT_BOLD

    fun regular(context: Context): Typeface = Typeface.DEFAULT
}
