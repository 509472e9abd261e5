/*
 * Draws the text with a horizontal three-color gradient by putting a LinearGradient shader on the
 * text paint that spans the view's current width. The shader is rebuilt whenever the size, layout
 * bounds, text or colors change, because it stores fixed pixel coordinates and colors when it is
 * created. When the gradient is disabled the shader is removed, so the ordinary text color
 * applies.
 */
package com.transsion.livesports.ui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.transsion.livesports.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var startColor = ContextCompat.getColor(context, R.color.ls_brand_gradient_start)
    private var centerColor = ContextCompat.getColor(context, R.color.ls_brand_gradient_center)
    private var endColor = ContextCompat.getColor(context, R.color.ls_brand_gradient_end)
    private var gradientEnabled = true

    private fun applyGradient() {
        if (!gradientEnabled) {
            paint.shader = null
            return
        }
        // Before the first measure the width is 0 and a gradient would cover no pixels.
        // onSizeChanged calls this again once a real width is known.
        if (width <= 0) return
        // The gradient runs along y=0 from x=0 to the full width, so colors change only
        // horizontally. Null positions spread the three colors evenly: start at the left edge,
        // center at the midpoint, end at the right edge. CLAMP repeats the end colors beyond that
        // range.
        paint.shader = LinearGradient(
            0f,
            0f,
            width.toFloat(),
            0f,
            intArrayOf(startColor, centerColor, endColor),
            null,
            Shader.TileMode.CLAMP
        )
        invalidate()
    }

    /**
     * 设置品牌渐变三色（未传的颜色沿用当前值）
     */
    fun setBrandGradientColors(
        start: Int = startColor,
        center: Int = centerColor,
        end: Int = endColor
    ) {
        startColor = start
        centerColor = center
        endColor = end
        // The existing shader keeps the old colors, so it has to be rebuilt before the new ones
        // appear.
        applyGradient()
    }

    /**
     * 是否启用文字渐变颜色。
     * 关闭后会清除 shader，按普通 TextView 的颜色规则渲染。
     */
    fun setGradientEnabled(enabled: Boolean) {
        gradientEnabled = enabled
        if (enabled) {
            applyGradient()
        } else {
            paint.shader = null
            invalidate()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The bounds are unchanged when changed is false, so the current shader still fits.
        if (changed) {
            applyGradient()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        applyGradient()
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        if (gradientEnabled) {
            applyGradient()
        }
    }

    override fun setTextColor(color: Int) {
        super.setTextColor(color)
        // 渐变关闭时清除 shader，使纯色生效。
        if (!gradientEnabled) {
            paint.shader = null
        }
    }
}
