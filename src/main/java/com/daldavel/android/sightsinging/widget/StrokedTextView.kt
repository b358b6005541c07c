package com.daldavel.android.sightsinging.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class StrokedTextView(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs)

{
    /**
     * 0 is fully transparent, so no outline shows until a colour is set.
     */
    var strokeColor = 0
    var fillColor = Color.BLACK

    /**
     * Stroke pass, then fill pass on top, so the stroke shows only past the glyph edges.
     */
    override fun onDraw(canvas: Canvas) {
        setTextColor(strokeColor)
        // set stroke width (specify stroke width as necessary)
        paint.strokeWidth = textSize / 32f
        paint.style = Paint.Style.STROKE
        super.onDraw(canvas)
        setTextColor(fillColor)
        // set style back to fill and text color
        paint.strokeWidth = 0f
        paint.style = Paint.Style.FILL
        super.onDraw(canvas)
    }

}
