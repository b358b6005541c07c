package com.daldavel.android.sightsinging.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.daldavel.android.sightsinging.convertDipToPx

/**
 * Draws the outline pass first, then the fill pass on top, so the fill covers the inner half of
 * the stroke.
 */
class OutlinedTextView(context: Context, attrs: AttributeSet? = null, text: String, fontSize: Float, textColor: Int, outlineColor: Int) : View(context, attrs) {
    private val mText: String = text
    private val outlinePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        color = outlineColor
        strokeWidth = convertDipToPx(OUTLINE_WIDTH)
        textSize = convertDipToPx(fontSize)
    }
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = textColor
        textSize = convertDipToPx(fontSize)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Calculate the text position in the view's own canvas: left edge, baseline at the bottom
        val x = 0f
        val y = height.toFloat()

        // check text size
        var textsize = textPaint.measureText(mText)
        // Shrinks the fill paint 0.5 px at a time until the text fits the measured width, and the
        // outline with it; the smaller size stays on the paints for later draws.
        while(measuredWidth < textsize){
            textPaint.textSize = textPaint.textSize - 0.5f
            textsize = textPaint.measureText(mText)
        }
        outlinePaint.textSize = textPaint.textSize

        // Draw the outline text
        canvas.drawText(mText, x, y, outlinePaint)

        // Draw the actual text
        canvas.drawText(mText, x, y, textPaint)
    }
}

/**
 * Outline stroke width in dip, converted to pixels when the paint is built.
 */
const val OUTLINE_WIDTH = 5f
