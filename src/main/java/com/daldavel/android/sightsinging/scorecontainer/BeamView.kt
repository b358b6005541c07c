package com.daldavel.android.sightsinging.scorecontainer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View

import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.convertDipToPx

/**
 * Draws one beam group in its own local frame: the primary beam from (startX, startY) to
 * (endX, endY), the stem portions that join each note's stem to the beam, and the second beams and
 * hooks given by each note's nBeamSecond. Beams grow from the stem end towards the note heads.
 */
class BeamView(context: Context, attrs: AttributeSet? = null,
               private val startX: Float, private val startY: Float,
               private val endX: Float, private val endY: Float,
               private val isStemDown: Boolean,
               private val notePositions: List<PointF>,
               private val beamSeconds: List<Beam?>,
               private val notesUnderBeam: List<Note?>,
               beamColor: Int, portionColor: Int) : View(context, attrs) {
    private val beamPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = beamColor
    }
    private val portionPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = portionColor
        strokeWidth = convertDipToPx(LINE_WIDTH)
    }
    private val beamThickness = convertDipToPx(4.5f)
    private val secondBeamGap = convertDipToPx(7f)
    private val hookLength = convertDipToPx(8f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Towards the note heads: down for up stems, up for down stems.
        val direction = if (isStemDown) -1f else 1f

        // Stem portions between each note's stem and the beam; rests have no stem.
        for (i in notePositions.indices) {
            if (notesUnderBeam.getOrNull(i)?.nLetterNotation == "rest") continue
            val position = notePositions[i]
            canvas.drawLine(position.x, position.y, position.x, beamY(position.x), portionPaint)
        }

        drawBeam(canvas, startX, endX, 0f, direction)

        // Second beams run from a BEGIN to the following END; hooks are short stubs.
        var secondBeamStartX = Float.NaN
        for (i in notePositions.indices) {
            val x = notePositions[i].x
            when (beamSeconds.getOrNull(i)) {
                Beam.BEGIN -> secondBeamStartX = x
                Beam.END -> {
                    if (!secondBeamStartX.isNaN()) {
                        drawBeam(canvas, secondBeamStartX, x, secondBeamGap, direction)
                    }
                    secondBeamStartX = Float.NaN
                }
                Beam.FORWARD_HOOK -> drawBeam(canvas, x, x + hookLength, secondBeamGap, direction)
                Beam.BACKWARD_HOOK -> drawBeam(canvas, x - hookLength, x, secondBeamGap, direction)
                else -> {}
            }
        }
    }

    /**
     * The y of the primary beam's stem-side edge at x.
     */
    private fun beamY(x: Float): Float {
        if (endX == startX) return startY
        return startY + (endY - startY) * (x - startX) / (endX - startX)
    }

    private fun drawBeam(canvas: Canvas, fromX: Float, toX: Float, offset: Float, direction: Float) {
        val fromY = beamY(fromX) + offset * direction
        val toY = beamY(toX) + offset * direction
        val path = Path()
        path.moveTo(fromX, fromY)
        path.lineTo(toX, toY)
        path.lineTo(toX, toY + beamThickness * direction)
        path.lineTo(fromX, fromY + beamThickness * direction)
        path.close()
        canvas.drawPath(path, beamPaint)
    }
}
