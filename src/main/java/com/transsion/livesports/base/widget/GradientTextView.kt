/*
 * Paints a text view's glyphs with a linear gradient shader set on its text paint. Colors and an
 * optional center stop come from XML attributes. The view starts horizontal, and only the setters
 * change the vertical flag. The shader is rebuilt whenever the size or text changes, because a
 * horizontal gradient spans the measured text width and a vertical one spans the view height.
 */
package com.transsion.livesports.base.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.noober.background.BackgroundFactory
import com.transsion.livesports.R

class GradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var startColor = Color.BLUE
    private var endColor = Color.GREEN
    private var centerColor: Int? = null
    private var centerPosition = 0.5f
    private var vertical = false

    init {
        BackgroundFactory.setViewBackground(context, attrs, this)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)
        startColor = typedArray.getColor(R.styleable.GradientTextView_gradientTvStartColor, startColor)
        // A resolved value of 0 is treated as no center color, so the two-stop gradient is used.
        centerColor = typedArray.getColor(R.styleable.GradientTextView_gradientTvCenterColor, 0).takeIf { it != 0 }
        endColor = typedArray.getColor(R.styleable.GradientTextView_gradientTvEndColor, endColor)
        centerPosition = typedArray.getFloat(R.styleable.GradientTextView_gradientTvCenterPosition, 0.5f)
            .coerceIn(0f, 1f)
        typedArray.recycle()
    }

    private fun updateShader() {
        val text = text ?: return
        val content = text.toString()
        // Empty text has no width to span, so the existing shader is kept.
        if (content.isEmpty()) return

        val textWidth = paint.measureText(content)
        // Horizontal gradients run from x = 0 to the measured text width; for example, 120 px of
        // text puts endColor at x = 120, and CLAMP repeats it past that point.
        val endX = if (vertical) 0f else textWidth
        val endY = if (vertical) height.toFloat() else 0f
        // A vertical gradient needs a laid-out height; until onSizeChanged gives one, no shader is
        // set.
        if (textWidth <= 0 || (vertical && endY <= 0)) return

        paint.shader = if (centerColor == null) {
            LinearGradient(
                0f, 0f,
                endX, endY,
                intArrayOf(startColor, endColor),
                floatArrayOf(0f, 1f),
                Shader.TileMode.CLAMP
            )
        } else {
            LinearGradient(
                0f, 0f,
                endX, endY,
                intArrayOf(startColor, centerColor!!, endColor),
                floatArrayOf(0f, centerPosition, 1f),
                Shader.TileMode.CLAMP
            )
        }
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        updateShader()
    }

    /**
     * Also resets the orientation to horizontal.
     */
    fun setGradientColors(startColor: Int, endColor: Int) {
        this.startColor = startColor
        this.centerColor = null
        this.endColor = endColor
        this.vertical = false
        updateShader()
    }

    fun setGradientColors(startColor: Int, endColor: Int, vertical: Boolean) {
        this.startColor = startColor
        this.centerColor = null
        this.endColor = endColor
        this.vertical = vertical
        updateShader()
    }

    /**
     * Leaves the vertical flag as it was; passing null gives the two-color gradient.
     */
    fun setGradientColors(startColor: Int, centerColor: Int?, endColor: Int) {
        this.startColor = startColor
        this.centerColor = centerColor
        this.endColor = endColor
        updateShader()
    }

    fun setCenterPosition(position: Float) {
        // Clamped to the gradient line, for example 1.4 becomes 1, so the center color meets
        // endColor at the end.
        this.centerPosition = position.coerceIn(0f, 1f)
        updateShader()
    }
}
