/*
 * Draws a bar chart on a Canvas. setScale and setXLabelSkip store a display setting and request a
 * redraw. animate stores the entries and colours, then runs a 500 ms animator that raises growth
 * from 0 to 1 and redraws on every frame. onDraw splits the inner width into one equal slot per
 * entry and draws each bar 60% of its slot wide. A bar's height is its value's place within the
 * scale, times growth, and labels sit below an axis raised to make room for them.
 */
package com.daldavel.android.sightsinging.libraries.barchart.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.libraries.barchart.data.Scale

/**
 * One vertical bar per entry, in the map's order, scaled to the Scale, with the entry's key as its
 * x label on every n-th bar (setXLabelSkip).
 */
class BarChartView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Only bars whose index divides evenly by this get a label: with 3, bars 0, 3 and 6 are
     * labelled.
     */
    private var xLabelSkip = 1
    private var scale = Scale(0f, 1f)
    private var entries: List<Pair<String, Float>> = emptyList()
    private var colors: List<Int> = emptyList()
    /**
     * Fraction of full height that bars are drawn at; animate drives it from 0 to 1.
     */
    private var growth = 1f
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.iosColorTertiary)
        textAlign = Paint.Align.CENTER
        // Ten scaled pixels, so the label size follows the user's font-size setting.
        textSize = 10 * resources.displayMetrics.scaledDensity
    }

    fun setXLabelSkip(skip: Int) {
        // Values below 1 become 1, which keeps the index % xLabelSkip in onDraw from dividing by
        // zero.
        xLabelSkip = maxOf(1, skip)
        invalidate()
    }

    fun setScale(scale: Scale) {
        this.scale = scale
        invalidate()
    }

    /**
     * Bars grow from the axis; bar i takes colors[i], or colorPrimary when there is none.
     */
    fun animate(data: MutableMap<String, Float>, colors: List<Int>) {
        // toList copies the pairs into a new list, so later changes to the map don't alter the
        // drawn bars.
        entries = data.toList()
        this.colors = colors
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener {
                growth = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (entries.isEmpty()) return
        // The axis leaves 1.5 text heights for labels: with height 200, no padding and textSize
        // 20, axisY is 170.
        val axisY = height - paddingBottom - labelPaint.textSize * 1.5f
        val chartHeight = axisY - paddingTop
        val slotWidth = (width - paddingLeft - paddingRight).toFloat() / entries.size
        val range = scale.max - scale.min
        val defaultColor = ContextCompat.getColor(context, R.color.colorPrimary)
        entries.forEachIndexed { index, (label, value) ->
            val left = paddingLeft + slotWidth * index + slotWidth * 0.2f
            // With scale 0..10, a value of 12.5 gives 1.25, clamped to 1, and -1 gives 0; an empty
            // or inverted range draws every bar flat.
            val ratio = if (range > 0) ((value - scale.min) / range).coerceIn(0f, 1f) else 0f
            barPaint.color = colors.getOrElse(index) { defaultColor }
            // With chartHeight 150, ratio 0.5 and growth 0.4, the bar is 30 px tall, rising from
            // the axis.
            canvas.drawRect(left, axisY - chartHeight * ratio * growth, left + slotWidth * 0.6f, axisY, barPaint)
            if (index % xLabelSkip == 0) {
                // Centred on the bar, but shifted right when half the label's width would cross
                // the left padding; the baseline keeps descenders above the bottom padding.
                canvas.drawText(label, maxOf(left + slotWidth * 0.3f, paddingLeft + labelPaint.measureText(label) / 2), height - paddingBottom - labelPaint.descent(), labelPaint)
            }
        }
    }
}
