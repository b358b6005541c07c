/*
 * Draws a pie chart filling the view's bounds: a translucent gray full circle, then a light green
 * wedge clockwise from twelve o'clock. update takes a percentage, stores it as a fraction and
 * requests a redraw.
 */
package com.daldavel.android.sightsinging.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.getColorWithAlpha

class PieChartView(context: Context, attrs: AttributeSet? = null): View(context, attrs) {

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.lightGreenColor)
        style = Paint.Style.FILL
    }

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = getColorWithAlpha(context, R.color.lightGrayColor, 0.3)
        style = Paint.Style.FILL
    }

    private val rect: RectF = RectF()
    private var percentage = 0F

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val rect = rect.apply { set(0f, 0f, width.toFloat(), height.toFloat()) }
        canvas.drawArc(rect, -90F, 360F, true, backgroundPaint)

        if (percentage > 0) {
            canvas.drawArc(rect, -90F, percentage * 360F, true, paint)
        }
    }

    fun update(percentage: Float) {
        // Scales 0 to 100 down to a fraction; update(25f) stores 0.25, which onDraw turns into a
        // 90 degree sweep.
        this.percentage = percentage / 100
        invalidate()
    }
}
