package com.transsion.postdetail.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.transsion.player.longvideo.R

/** The overlay of an intercept ad with the seconds it has left (its layout may add the ad's buttons). */
class AdCountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val seconds = TextView(context).also {
        it.setTextColor(0xFFFFFFFF.toInt())
        addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setSeconds(left: Long) {
        seconds.text = context.getString(R.string.ad_count_down, left)
    }
}
