// Stand-in for the background library's DrawableCreator (com.noober.background), which is not served:
// the builder members the app calls, building a real GradientDrawable.
package com.noober.background.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class DrawableCreator {
    class Builder {
        private var radius = 0f
        private var angle = 0
        private var gradient: IntArray? = null
        private var solid: Int? = null

        fun setCornersRadius(radius: Float) = apply { this.radius = radius }

        fun setGradientAngle(angle: Int) = apply { this.angle = angle }

        fun setGradientColor(startColor: Int, centerColor: Int, endColor: Int) =
            apply { gradient = intArrayOf(startColor, centerColor, endColor) }

        fun setSolidColor(color: Int) = apply { solid = color }

        fun build(): Drawable = GradientDrawable().apply {
            cornerRadius = radius
            gradient?.let {
                colors = it
                orientation = when (((angle % 360) + 360) % 360) {
                    90 -> GradientDrawable.Orientation.BOTTOM_TOP
                    180 -> GradientDrawable.Orientation.RIGHT_LEFT
                    270 -> GradientDrawable.Orientation.TOP_BOTTOM
                    else -> GradientDrawable.Orientation.LEFT_RIGHT
                }
            }
            solid?.let { setColor(it) }
        }
    }
}
