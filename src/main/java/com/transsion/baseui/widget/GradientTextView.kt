/*
 * Draws the text in a linear color gradient by putting a LinearGradient shader on the text paint.
 * Colors and direction come from XML attributes in init, and setGradientColors can replace the
 * colors later. The shader spans the view's width or height, so it is rebuilt when a layout pass
 * reports a change and whenever the colors change.
 */
package com.transsion.baseui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import com.noober.background.BackgroundFactory
import androidx.appcompat.widget.AppCompatTextView
import com.transsion.baseui.R

/**
 * GradientTextView
 * 文字渐变色 TextView
 */
class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private companion object {
        /** 从左到右 */
        @Deprecated("Deprecated")
        const val HORIZONTAL = 0

        /** 从上到下 */
        @Deprecated("Deprecated")
        const val VERTICAL = 1
    }

    private var startColor: Int = Color.RED
    private var endColor: Int = Color.BLUE
    /**
     * A value of 0 means no center stop, so a fully transparent center color cannot be requested.
     */
    private var centerColor: Int = 0
    /**
     * Only VERTICAL changes the direction; any other value, including the default, runs left to
     * right.
     */
    private var orientation: Int = HORIZONTAL

    init {
        // applies XML attribute to view
        BackgroundFactory.setViewBackground(context, attrs, this)
        val ta =
            context.obtainStyledAttributes(attrs, R.styleable.GradientTextView, 0, 0)
        // Missing start or end attributes default to white, not to the red and blue of the field
        // initializers.
        startColor = ta.getColor(R.styleable.GradientTextView_gradientTvStartColor, Color.WHITE)
        centerColor = ta.getColor(R.styleable.GradientTextView_gradientTvCenterColor, 0)
        endColor = ta.getColor(R.styleable.GradientTextView_gradientTvEndColor, Color.WHITE)
        orientation =
            ta.getInt(R.styleable.GradientTextView_gradientOrientation, HORIZONTAL)
        ta.recycle()
    }

    private fun updateGradient() {
        // Positions are null, so the stops are spaced evenly: two with no center color, three with
        // one.
        val colors =
            if (centerColor == 0) intArrayOf(startColor, endColor) else intArrayOf(
                startColor,
                centerColor,
                endColor
            )
        // The end point is (width, 0) for left to right or (0, height) for top to bottom. For
        // example, a 200px-wide view gets a gradient from x=0 to x=200, and CLAMP extends the edge
        // colors beyond it.
        val w = if (orientation == VERTICAL) 0f else width.toFloat()
        val h = if (orientation == VERTICAL) height.toFloat() else 0f
        val shader = LinearGradient(
            0f,
            0f,
            w,
            h,
            colors, null,
            Shader.TileMode.CLAMP
        )
        paint.shader = shader
        invalidate()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The shader is rebuilt only on changed layouts, because its end point depends on the
        // view's size.
        if (changed) updateGradient()
    }

    /**
     * Pass 0 as centerColor for a two-color gradient; the shader is rebuilt at once using the
     * current size.
     */
    fun setGradientColors(startColor: Int, centerColor: Int, endColor: Int) {
        this.startColor = startColor
        this.centerColor = centerColor
        this.endColor = endColor
        updateGradient()
    }

}
