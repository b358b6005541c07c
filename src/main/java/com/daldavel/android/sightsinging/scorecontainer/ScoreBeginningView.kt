/*
 * Draws the five stave lines at the start of a score line on this view's own canvas, and places
 * the clef, key signature and time signature as tinted ImageView children of a separate container
 * ViewGroup passed in by the caller. The render method adds those images. The view keeps a
 * reference to each one it adds, so the next render or clearAll removes exactly those views from
 * the container. Each render step first clears its own earlier views, so repeated render calls
 * replace images instead of stacking them. The onFirstStave flag gates the time signature in both
 * render and clearAll, so it should hold the same value across a render and its matching clearAll,
 * or the time signature view stays in the container.
 */
package com.daldavel.android.sightsinging.scorecontainer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.nthFlatExist
import com.daldavel.android.sightsinging.nthSharpExist
import com.daldavel.android.sightsinging.setting

class ScoreBeginningView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Stroke width is in canvas pixels; the stave lines use the same noteColor that every placed
     * image is tinted with.
     */
    private val stavePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.noteColor)
        strokeWidth = 1.2f
    }
    /**
     * Tracked so clearKeySignatures can remove exactly these views; the list's size also sets the
     * time signature's x position.
     */
    private val keySignatureViews: MutableList<ImageView> = mutableListOf()
    /**
     * Null whenever no clef image is currently placed in the container.
     */
    private var clefView: ImageView? = null
    private var timeSignatureView: ImageView? = null

    /**
     * When false, render and clearAll skip the time signature, so only the first stave shows one.
     */
    var onFirstStave: Boolean = true

    /** Draw stave */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The width value, converted to Float, becomes the right end of every stave line.
        drawScoreBeginningImage(canvas, pixelOfScoreBeginningWidth.toFloat(), SCORE_BEGINNING_IMAGE_POSITION_Y)
    }

    /**
     * Draw the staves at the beginning (drawing only staves).
     * Note that this function is to be used for all staff in general, not only the first one.
     */
    private fun drawScoreBeginningImage(
        canvas: Canvas?,
        pixelOfScoreBeginningWidth: Float,
        scoreBeginningImagePositionY: Float
    ) {
        val pts: MutableList<Float> = mutableListOf()
        // With the constants below, the first line starts at 25 + 1 * 5 = 30 dp.
        val startingPositionY = scoreBeginningImagePositionY + MARGIN_TOP_TO_PARENT_VIEWGROUP * 5
        (0..4).forEach { i ->
            val y = startingPositionY + 11.89f * i
            // drawLines reads four floats per segment (x0, y0, x1, y1), so five lines give 20
            // floats.
            pts.addAll(listOf(0.0f, y, pixelOfScoreBeginningWidth, y))
        }
        // Every coordinate, x as well as y, goes through convertDipToPx; with a null canvas the ?.
        // call draws nothing.
        canvas?.drawLines(pts.map { convertDipToPx(it) }.toFloatArray(), stavePaint)
    }

    /**
     * Key signatures must be rendered before the time signature, because the time signature's x
     * position is computed from the number of accidentals just placed.
     */
    fun render(clef: Clef, key: Key, time: TimeSignature, scoreContainerView: ViewGroup) {
        renderClef(clef, scoreContainerView)
        renderKeySignatures(key, scoreContainerView)
        if (onFirstStave) {
            renderTimeSignature(time, scoreContainerView)
        }
    }

    fun clearAll(scoreContainerView: ViewGroup) {
        clearClef(scoreContainerView)
        clearKeySignatures(scoreContainerView)
        if (onFirstStave) {
            clearTimeSignature(scoreContainerView)
        }
    }

    /**
     * The four C clefs (soprano, alto, tenor, baritone) share the clef_alto image at the same size
     * and differ only in marginTop. Soprano sits lowest at 51.5 dp, and baritone sits highest at 3
     * dp.
     */
    private fun renderClef(clef: Clef, scoreContainerView: ViewGroup) {
        clearClef(scoreContainerView)

        val view: ImageView
        val marginTop: Float
        val width: Float
        val height: Float
        var marginStart = 5.0f
        var resName = "clef_alto"

        when (clef) {
            Clef.TREBLE -> {
                resName = "clef_treble"
                width = 36.0f
                height = 92.0f
                marginTop = 5.0f
            }
            Clef.BASS -> {
                resName = "clef_bass"
                width = 41.0f
                height = 45.0f
                marginTop = 29.0f
                marginStart = 3.0f
            }
            Clef.SOPRANO -> {
                width = 39.0f
                height = 53.0f
                marginTop = 51.5f
            }
            Clef.ALTO -> {
                width = 39.0f
                height = 53.0f
                marginTop = 27.5f
            }
            Clef.TENOR -> {
                width = 39.0f
                height = 53.0f
                marginTop = 15.5f
            }
            Clef.BARITONE -> {
                width = 39.0f
                height = 53.0f
                marginTop = 3.0f
            }
        }
        // getIdentifier resolves the drawable by name at runtime and returns 0 when no resource
        // has that name.
        val imageId = context.resources.getIdentifier(resName, "drawable", context.packageName)
        view = ImageView(context).apply {
            setImageResource(imageId)
            layoutParams = ViewGroup.LayoutParams(
                convertDipToPx(width).toInt(),
                convertDipToPx(height).toInt()
            )
            // The image is positioned by setting x and y in pixels directly, not by layout
            // margins; the 1 dp top margin is added before conversion.
            x = convertDipToPx(marginStart)
            y = convertDipToPx(marginTop + MARGIN_TOP_TO_PARENT_VIEWGROUP)
            setColorFilter(ContextCompat.getColor(this.context, R.color.noteColor))
        }

        this.clefView = view
        scoreContainerView.addView(view)
    }

    private fun clearClef(scoreContainerView: ViewGroup) {
        scoreContainerView.removeView(clefView)
        clefView = null
    }

    /**
     * Builds a 12 x 37 dp sharp image at a position given in dp; the top margin is added to
     * positionY here, not by callers.
     */
    private fun getSharpView(positionX: Float, positionY: Float): ImageView {
        return ImageView(context).apply {
            setImageResource(R.drawable.sharp)
            layoutParams = ViewGroup.LayoutParams(convertDipToPx(12.0f).toInt(), convertDipToPx(37.0f).toInt())
            x = convertDipToPx(positionX)
            y = convertDipToPx(positionY + MARGIN_TOP_TO_PARENT_VIEWGROUP)
            setColorFilter(ContextCompat.getColor(this.context, R.color.noteColor))
        }
    }

    /**
     * Same as getSharpView, but for the 29 dp tall flat image.
     */
    private fun getFlatView(positionX: Float, positionY: Float): ImageView {
        return ImageView(context).apply {
            setImageResource(R.drawable.flat)
            layoutParams = ViewGroup.LayoutParams(convertDipToPx(12.0f).toInt(), convertDipToPx(29.0f).toInt())
            x = convertDipToPx(positionX)
            y = convertDipToPx(positionY + MARGIN_TOP_TO_PARENT_VIEWGROUP)
            setColorFilter(ContextCompat.getColor(this.context, R.color.noteColor))
        }
    }

    private fun renderKeySignatures(key: Key, scoreContainerView: ViewGroup) {
        /**
         * Render sharps.
         */

        clearKeySignatures(scoreContainerView)

        // The vertical offset comes from setting.actualClef(), not from the clef argument given to
        // render.
        val clef = setting.actualClef()

        // offset of the commonly used sharp/flat sign position
        val y: Float = when (clef) {
            Clef.TREBLE -> 0.0f
            Clef.BASS -> 12.0f
            Clef.SOPRANO -> 30.0f
            Clef.ALTO -> 6.0f
            Clef.TENOR -> -6.0f
            Clef.BARITONE -> 24.0f
        }

        // set the values of positionX and positionY, that is, y-coordinates, described by 0..7 scales.
        val keySignaturePositionsX = listOf(45.0f, 55.0f, 65.0f, 75.0f, 85.0f, 95.0f, 105.0f)
        val sharpPositionsY = listOf(10.0f, 28.0f, 4.0f, 22.0f, 40.0f, 16.0f, 34.0f)

        (1..7).forEach { i ->
            if (nthSharpExist(i, key)) {
                // 42 dp is seven 6 dp steps, where one step is about half a stave spacing. Tenor
                // moves sharps 1 and 3 down by this amount, while soprano and baritone move the
                // listed sharps up. For example, the first sharp in tenor gets 10 + (-6) + 42 = 46
                // dp, plus 1 dp of margin in getSharpView, giving 47 dp.
                val position = when (i) {
                    1 -> {
                        // displace the first sharp existed: set around 0 on the score.
                        if (clef == Clef.TENOR) {
                            42.0f
                        } else {
                            0.0f
                        }
                    }
                    3 -> {
                        // displace the third sharp existed: set around 0 on the score.
                        if (clef == Clef.TENOR) {
                            42.0f
                        } else {
                            0.0f
                        }
                    }
                    2, 4, 5, 7 -> {
                        // displace the second, fourth, fifth, and seventh sharps existed: set one-octave higher.
                        if (clef == Clef.SOPRANO || clef == Clef.BARITONE) {
                            -42.0f
                        } else {
                            0.0f
                        }
                    }
                    6 -> {
                        // displace the sixth sharp existed: set one-octave higher.
                        if (clef == Clef.SOPRANO) {
                            -42.0f
                        } else {
                            0.0f
                        }
                    }
                    else -> error { "[Error] the flow should not come here." }
                }
                val view = getSharpView(
                    positionX = keySignaturePositionsX[i - 1],
                    positionY = sharpPositionsY[i - 1] + y + position
                )
                // The view is added to the container and recorded, so it can be removed on the
                // next render or clear.
                scoreContainerView.addView(view)
                keySignatureViews.add(view)
            }
        }

        /**
         * Render flats.
         */

        val flatPositionsY = listOf(33.0f, 15.0f, 39.0f, 21.0f, 45.0f, 27.0f, 51.0f)

        (1..7).forEach { i ->
            if (nthFlatExist(i, key)) {
                val position = when (i) {
                    // In soprano and baritone, the odd-numbered flats are raised by the 42 dp
                    // step, while the even-numbered flats stay in place for every clef.
                    1, 3, 5 -> {
                        // displace the first, third, and fifth flat existed: set one-octave higher.
                        when (clef) {
                            Clef.SOPRANO, Clef.BARITONE -> -42.0f
                            else -> 0.0f
                        }
                    }
                    7 -> {
                        // displace the seventh flat existed: set one-octave higher.
                        when (clef) {
                            Clef.SOPRANO, Clef.BARITONE -> -42.0f
                            else -> 0.0f
                        }
                    }
                    2, 4, 6 -> {
                        // displace the second, fourth, and sixth flats existed: set around 0 on the score.
                        0.0f
                    }
                    else -> error { "[Error] the flow should not come here." }
                }
                val view = getFlatView(positionX = keySignaturePositionsX[i - 1], positionY = flatPositionsY[i - 1] + y + position)
                scoreContainerView.addView(view)
                keySignatureViews.add(view)
            }
        }
    }

    private fun clearKeySignatures(scoreContainerView: ViewGroup) {
        // Clearing the list after removal resets its size to 0, so a later time signature does not
        // count stale accidentals.
        keySignatureViews.forEach { view -> scoreContainerView.removeView(view) }
        keySignatureViews.clear()
    }

    private fun renderTimeSignature(time: TimeSignature, scoreContainerView: ViewGroup) {
        clearTimeSignature(scoreContainerView)

        val resName: String = when (time) {
            TimeSignature.TIME_SIGNATURE_2_2 -> "time_2_2"
            TimeSignature.TIME_SIGNATURE_3_2 -> "time_3_2"
            TimeSignature.TIME_SIGNATURE_4_2 -> "time_4_2"
            TimeSignature.TIME_SIGNATURE_2_4 -> "time_2_4"
            TimeSignature.TIME_SIGNATURE_3_4 -> "time_3_4"
            TimeSignature.TIME_SIGNATURE_4_4 -> "time_4_4"
            TimeSignature.TIME_SIGNATURE_3_8 -> "time_3_8"
            TimeSignature.TIME_SIGNATURE_6_8 -> "time_6_8"
            TimeSignature.TIME_SIGNATURE_9_8 -> "time_9_8"
        }

        // With n accidentals, the last one's left edge is at 35 + 10n dp, and this puts the time
        // signature 20 dp to the right of it. For example, n = 3 gives 85 dp, and n = 0 gives 55
        // dp.
        val marginStart = 10.0f * keySignatureViews.size + 55.0f
        val view = ImageView(context).apply {
            setImageResource(context.resources.getIdentifier(resName, "drawable", context.packageName))
            layoutParams = ViewGroup.LayoutParams(
                convertDipToPx(22.0f).toInt(),
                convertDipToPx(48.0f).toInt()
            )
            x = convertDipToPx(marginStart)
            // The vertical position is 31 dp for every clef and time signature.
            y = convertDipToPx(30.0f + MARGIN_TOP_TO_PARENT_VIEWGROUP)
            setColorFilter(ContextCompat.getColor(this.context, R.color.noteColor))
        }

        this.timeSignatureView = view
        scoreContainerView.addView(view)
    }

    private fun clearTimeSignature(scoreContainerView: ViewGroup) {
        // The field is reset to null after removal so a later clear does not target a view already
        // taken out.
        scoreContainerView.removeView(timeSignatureView)
        timeSignatureView = null
    }
}

/**
 * Base y (dp) for the stave lines; onDraw adds five times the top margin to it.
 */
private const val SCORE_BEGINNING_IMAGE_POSITION_Y = 25.0f

// margin-top (dp) between the first staves and the top of the parentview group
private const val MARGIN_TOP_TO_PARENT_VIEWGROUP = 1.0f
