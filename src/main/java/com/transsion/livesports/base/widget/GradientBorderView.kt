/*
 * Draws a rounded-rectangle outline whose stroke is painted with a linear gradient. Colors,
 * optional center stop, stroke width, corner radius and direction come from XML attributes at
 * construction. The shader depends only on the view size and direction, so it is built in
 * onSizeChanged and rebuilt by the setters. Before the view has a positive size, setters only
 * store values and the shader is created at the first size change. onDraw strokes the rectangle
 * using whatever shader the paint currently holds.
 */
package com.transsion.livesports.base.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.transsion.livesports.R

class GradientBorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bounds = RectF()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }

    private var startColor = 0x99FFFFFF.toInt()
    private var endColor = 0x26FFFFFF
    private var centerPosition = 0.5f
    private var borderWidth = dpToPx(0.5f)
    private var borderRadius = dpToPx(4f)
    private var direction = Direction.TOP_TO_BOTTOM
    /**
     * Null selects a two-color gradient; a non-null value adds a third color at centerPosition
     * along the gradient line.
     */
    private var centerColor: Int? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.GradientBorderView)
        startColor = typedArray.getColor(R.styleable.GradientBorderView_lsGradientBorderStartColor, startColor)
        // Checking hasValue lets the center color be absent, unlike a default color, so views
        // without the attribute keep the two-color form.
        centerColor = if (typedArray.hasValue(R.styleable.GradientBorderView_lsGradientBorderCenterColor)) {
            typedArray.getColor(R.styleable.GradientBorderView_lsGradientBorderCenterColor, startColor)
        } else {
            null
        }
        endColor = typedArray.getColor(R.styleable.GradientBorderView_lsGradientBorderEndColor, endColor)
        centerPosition = typedArray.getFloat(R.styleable.GradientBorderView_lsGradientBorderCenterPosition, centerPosition)
            .coerceIn(0f, 1f)
        borderWidth = typedArray.getDimension(R.styleable.GradientBorderView_lsGradientBorderWidth, borderWidth)
        borderRadius = typedArray.getDimension(R.styleable.GradientBorderView_lsGradientBorderRadius, borderRadius)
        // An out-of-range integer is clamped to a valid ordinal, for example 9 becomes 5, which is
        // TOP_RIGHT_TO_BOTTOM_LEFT, and -1 becomes LEFT_TO_RIGHT.
        direction = Direction.entries[
            typedArray.getInt(R.styleable.GradientBorderView_lsGradientBorderDirection, direction.ordinal)
                .coerceIn(0, Direction.entries.lastIndex)
        ]
        typedArray.recycle()

        // The stroke width is copied to the paint once here; later changes must go through
        // setBorderWidth to keep the field and the paint in step.
        borderPaint.strokeWidth = borderWidth
    }

    private fun dpToPx(value: Float): Float {
        return value * resources.displayMetrics.density
    }

    private fun updateShader() {
        // Before layout the size is zero, so this returns and keeps the previous shader;
        // onSizeChanged calls this again once a real size exists.
        if (width <= 0 || height <= 0) return

        val points = getGradientPoints()
        val colorList: IntArray
        val stopList: FloatArray?
        if (centerColor == null) {
            colorList = intArrayOf(startColor, endColor)
            // Null stops spread the two colors evenly from the start point to the end point.
            stopList = null
        } else {
            colorList = intArrayOf(startColor, centerColor!!, endColor)
            // For example, with centerPosition 0.3, TOP_TO_BOTTOM and a height of 100 px, the
            // center color lands at y = 30.
            stopList = floatArrayOf(0f, centerPosition, 1f)
        }

        borderPaint.shader = LinearGradient(
            points[0], points[1], points[2], points[3],
            colorList,
            stopList,
            Shader.TileMode.CLAMP
        )
    }

    /**
     * Returns x0, y0, x1, y1 over the full view bounds, not the inset stroke rectangle, so the
     * stroke edges get the end colors.
     */
    private fun getGradientPoints(): FloatArray {
        val w = width.toFloat()
        val h = height.toFloat()
        return when (direction) {
            Direction.LEFT_TO_RIGHT      -> floatArrayOf(0f, 0f, w, 0f)
            Direction.TOP_TO_BOTTOM      -> floatArrayOf(0f, 0f, 0f, h)
            Direction.RIGHT_TO_LEFT      -> floatArrayOf(w, 0f, 0f, 0f)
            Direction.BOTTOM_TO_TOP      -> floatArrayOf(0f, h, 0f, 0f)
            Direction.TOP_LEFT_TO_BOTTOM_RIGHT -> floatArrayOf(0f, 0f, w, h)
            Direction.TOP_RIGHT_TO_BOTTOM_LEFT -> floatArrayOf(w, 0f, 0f, h)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (width <= 0 || height <= 0 || borderWidth <= 0) return

        // Inset by half the stroke so the whole border stays inside the view
        val offset = borderWidth / 2
        // With a 2 px stroke on a 100 px wide view, the path runs from 1 to 99 and the stroke
        // covers 0 to 100.
        bounds.set(offset, offset, width - offset, height - offset)
        canvas.drawRoundRect(bounds, borderRadius, borderRadius, borderPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    enum class Direction {
        LEFT_TO_RIGHT,
        TOP_TO_BOTTOM,
        RIGHT_TO_LEFT,
        BOTTOM_TO_TOP,
        TOP_LEFT_TO_BOTTOM_RIGHT,
        TOP_RIGHT_TO_BOTTOM_LEFT
    }

    /**
     * The radius is not part of the shader, so a redraw is enough.
     */
    fun setBorderRadius(radius: Float) {
        borderRadius = radius
        invalidate()
    }

    fun setBorderWidth(width: Float) {
        borderWidth = width
        borderPaint.strokeWidth = width
        updateShader()
        invalidate()
    }

    fun setGradientColors(startColor: Int, endColor: Int, direction: Direction = this.direction) {
        this.startColor = startColor
        // Clearing centerColor switches updateShader back to the two-color branch; the direction
        // stays unchanged unless one is passed.
        this.centerColor = null
        this.endColor = endColor
        this.direction = direction
        updateShader()
        invalidate()
    }

    fun setGradientColors(
        startColor: Int,
        centerColor: Int,
        endColor: Int,
        direction: Direction = this.direction
    ) {
        this.startColor = startColor
        // Keeps the current centerPosition, which is set only from XML.
        this.centerColor = centerColor
        this.endColor = endColor
        this.direction = direction
        updateShader()
        invalidate()
    }
}
