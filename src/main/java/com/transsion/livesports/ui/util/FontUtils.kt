package com.transsion.livesports.ui.util

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat
import com.transsion.livesports.R

/**
 * The app's text faces, the Mulish fonts of res/font: bold for a selected tab, regular otherwise. Not in a
 * top-level `fonts` package: a `fonts/` folder on the class path hides the graphics runtime's own fonts.
 */
object FontUtils {
    fun bold(context: Context): Typeface? = ResourcesCompat.getFont(context, R.font.mulish_bold)

    fun regular(context: Context): Typeface? = ResourcesCompat.getFont(context, R.font.mulish_regular)
}
