/*
 * Lays out a drill-mode preview staff. onDraw draws one empty bar. setupScore adds a hidden
 * whole-note ImageView to a parent ViewGroup for each LetterNotation the clef allows, plus an
 * accidental ImageView for sharps and flats. updateScore then shows or hides those views from a
 * set of selected notation values. Each note's position comes from its index in
 * LetterNotation.values(), a 25 dp horizontal step, and the positionYs table shifted per clef.
 * setupScore must run before updateScore, which reads the two view lists that setupScore fills.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.LetterNotation
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.additionalLineNeeded
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.getUnavailableLetterNotations
import com.daldavel.android.sightsinging.xPositionAdjustmentForLine
import com.daldavel.android.sightsinging.scorecontainer.SCORE_IMAGE_POSITION_Y
import com.daldavel.android.sightsinging.scorecontainer.ScoreView
import com.daldavel.android.sightsinging.scorecontainer.pixelOfBarWidth
import com.daldavel.android.sightsinging.scorecontainer.pixelOfScoreBeginningWidth

private const val TAG = "DrillModeScoreView"

class DrillModeScoreView(context: Context, attrs: AttributeSet? = null) : ScoreView(context, attrs) {
    // Vertical position of each letter notation, indexed by its position in LetterNotation.values()
    private val positionYs = arrayOf (
        62, 62,
        56, 56, 56,
        50, 50, 50,
        44, 44, 44,
        38, 38, 38,
        32, 32, 32,
        26, 26, 26,
        20, 20, 20,
        14, 14, 14,
        8, 8, 8,
        2, 2, 2,
        -4, -4, -4,
        -10, -10, -10,
        -16, -16)
        .toList()

    /**
     * Filled by setupScore in iteration order and read by updateScore; each view is also added to
     * the parent ViewGroup given to setupScore.
     */
    private val noteImageViews = ArrayList<ImageView>()
    /**
     * Gets a null entry for notations with no sharp or flat, so readers must null-check each
     * entry.
     */
    private val accidentalImageViews = ArrayList<ImageView?>()

    /**
     * Draws one bar as the last stave, with no opening vertical line, across DISPLAY_WIDTH_OF_ALL,
     * using the shared bar width, score-beginning width and score Y position.
     */
    override fun onDraw(canvas: Canvas) {
        drawScoreImage(canvas, DISPLAY_WIDTH_OF_ALL, 1, drawInitialVerticalLine = false, isLastStave = true, pixelOfBarWidth.toFloat(), pixelOfScoreBeginningWidth.toFloat(), SCORE_IMAGE_POSITION_Y)
    }

    /**
     * Creates the note views and adds them as INVISIBLE; calling it again appends more views
     * instead of replacing the existing ones.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    fun setupScore(clef: Clef, parentViewGroup: ViewGroup) {
        // Vertical shift in dp applied to every note of the clef; for example, in bass a notation
        // whose positionYs entry is 56 lands at 8 + 56 - 30 = 34 dp.
        var yPosAdjustment = 0F

        when (clef) {
            Clef.TREBLE -> {
                // Nothing to do.
            }
            Clef.BASS -> {
                yPosAdjustment = -30F
            }
            Clef.ALTO -> {
                yPosAdjustment = -36F
            }
            Clef.TENOR -> {
                yPosAdjustment = -6F
            }
            else -> {
                // An unlisted clef is only logged, and layout continues with no shift.
                Log.e(TAG, "[Error] The clef, '$clef', is not supported here.")
            }
        }

        // Octave for notations that are in neither list below; the lower and upper lists move it
        // by -1 and +1.
        val baseOctave = when (clef) {
            Clef.BASS, Clef.TENOR -> 3
            else -> 4
        }

        val unavailableLetterNotations = getUnavailableLetterNotations(clef)
        // Notations in these two lists take their letter from the character at index 5 of their
        // value.
        val lowerLetterNotations = listOf(LetterNotation.LOWER_G, LetterNotation.LOWER_G_SHARP, LetterNotation.LOWER_A_FLAT, LetterNotation.LOWER_A, LetterNotation.LOWER_A_SHARP, LetterNotation.LOWER_B_FLAT, LetterNotation.LOWER_B, LetterNotation.LOWER_B_SHARP)
        val upperLetterNotations = listOf(LetterNotation.UPPER_C_FLAT, LetterNotation.UPPER_C, LetterNotation.UPPER_C_SHARP, LetterNotation.UPPER_D_FLAT, LetterNotation.UPPER_D, LetterNotation.UPPER_D_SHARP, LetterNotation.UPPER_E_FLAT, LetterNotation.UPPER_E, LetterNotation.UPPER_E_SHARP, LetterNotation.UPPER_F_FLAT, LetterNotation.UPPER_F)

        LetterNotation.values().forEachIndexed { index, letterNotation ->
            if (unavailableLetterNotations.contains(letterNotation)) return@forEachIndexed

            val letterName: String
            val letterNameWithOctave: String
            val accidentalLetter: String
            val octaveDiff =
                when {
                    lowerLetterNotations.contains(letterNotation) -> {
                        letterName = letterNotation.value.substring(5, 6)
                        -1
                    }
                    upperLetterNotations.contains(letterNotation) -> {
                        letterName = letterNotation.value.substring(5, 6)
                        1
                    }
                    else -> {
                        // Any other notation takes everything before the first '-' as its letter
                        // name.
                        letterName = letterNotation.value.split("-").first()
                        0
                    }
                }
            // Example: in bass, an upper notation gets octave 3 + 1 = 4.
            letterNameWithOctave = letterName + (baseOctave + octaveDiff)
            // Text after the last '-'. Only SHARP or FLAT marks an accidental, and a value with no
            // '-' yields the whole value, which matches neither.
            accidentalLetter = letterNotation.value.split("-").last()

            var appliedAccidental = false
            // Negates the line-based adjustment; sharps and flats then move 3 dp further right,
            // leaving room for the accidental drawn 4 dp left of the note.
            var xRelativePosition = xPositionAdjustmentForLine(letterNameWithOctave, clef) * -1
            if ((accidentalLetter == "SHARP") || (accidentalLetter == "FLAT")) {
                appliedAccidental = true
                xRelativePosition += 3
            }
            // Example: at index 2 with zero adjustment and a sharp, x = 48 + 25 * 2 + 3 = 101 dp.
            val xPosition = DISPLAY_OFFSET_OF_ALL + DISPLAY_INTERVAL_OF_WHOLE_SCORE * index + xRelativePosition

            val yPosition = 8F + positionYs[index] + yPosAdjustment

            val slimNoteImage = ContextCompat.getDrawable(context, R.drawable.slim_note_whole)

            // Notes outside the staff get their ledger lines layered onto the note image
            val imageDrawable = if (additionalLineNeeded(letterNameWithOctave, clef)) {
                // Set per clef and note name below; the zoom-out and vertical length are pixel
                // insets for the LayerDrawable.
                var imageResFile = ""
                var additionalLineZoomOut = 0
                var additionalLineExtraVerticalLength = 6

                when (clef) {
                    Clef.TREBLE ->
                        when (letterNameWithOctave) {
                            "C4" -> {
                                imageResFile = "note_line_low_1"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = 6
                            }
                            "B3" -> {
                                imageResFile = "note_line_low_2"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = 6
                            }
                            "A3" -> {
                                imageResFile = "note_line_low_3"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = 6
                            }
                            "G3" -> {
                                imageResFile = "note_line_low_4"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = 6
                            }
                        }
                    Clef.BASS ->
                        when (letterNameWithOctave) {
                            "C4" -> {
                                imageResFile = "note_line_low_1"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = 6
                            }
                            "D4" -> {
                                imageResFile = "note_line_low_1"
                                additionalLineZoomOut = 5
                                // A negative length reverses the inset on layer 1, moving the
                                // ledger-line image down instead of up.
                                additionalLineExtraVerticalLength = -46
                            }
                        }
                    Clef.ALTO ->
                        when (letterNameWithOctave) {
                            "B4" -> {
                                imageResFile = "note_line_low_1"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = 6
                            }
                            "C5" -> {
                                imageResFile = "note_line_low_1"
                                additionalLineZoomOut = 5
                                additionalLineExtraVerticalLength = -46
                            }
                        }
                    Clef.TENOR ->
                        when (letterNameWithOctave) {
                            "A2" -> {
                                imageResFile = "note_line_low_2"
                                additionalLineZoomOut = 25
                                additionalLineExtraVerticalLength = 6
                            }
                            "G2" -> {
                                imageResFile = "note_line_low_3"
                                additionalLineZoomOut = 25
                                additionalLineExtraVerticalLength = 6
                            }
                            "B2" -> {
                                imageResFile = "note_line_low_1"
                                additionalLineZoomOut = 25
                                additionalLineExtraVerticalLength = 6
                            }
                        }
                    else -> {
                        Log.e(TAG, "[Error] The clef, '$clef', is not supported here.")
                    }
                }

                // Looks up the ledger-line drawable by resource name at runtime.
                val additionalLineImage = ContextCompat.getDrawable(context, context.resources.getIdentifier(imageResFile, "drawable", context.packageName))
                LayerDrawable(arrayOf(slimNoteImage, additionalLineImage)).also {
                    // Layer 0, the note, is inset by zoomOut on the left and outset by the same
                    // amount on the right, which shifts it right without changing its width.
                    it.setLayerInset(0, additionalLineZoomOut, 0, -1 * additionalLineZoomOut, 0)
                    // Layer 1, the ledger lines, gets a negative top inset and an equal positive
                    // bottom inset, which shifts it up by that many pixels: 6 px up by default, or
                    // 46 px down for -46.
                    it.setLayerInset(1, 0, -1 * additionalLineExtraVerticalLength, 0, 1 * additionalLineExtraVerticalLength)
                }
            } else {
                slimNoteImage
            }

            // Sized 28 x 48 dp, with dp positions converted to pixels; the view stays INVISIBLE
            // until updateScore selects it.
            val imageView = ImageView(context).also {
                it.setImageDrawable(imageDrawable)
                it.layoutParams = ViewGroup.LayoutParams(
                    convertDipToPx(28F).toInt(),
                    convertDipToPx(48F).toInt()
                )
                it.x = convertDipToPx(xPosition)
                it.y = convertDipToPx(yPosition)
                it.setColorFilter(ContextCompat.getColor(it.context, R.color.noteColor))
                it.contentDescription = it.context.getString(R.string.note_image_description)
                it.visibility = View.INVISIBLE
                parentViewGroup.addView(it)
            }
            noteImageViews.add(imageView)

            val accidentalImageView: ImageView?
            if (appliedAccidental) {
                val accidentalResName: String
                val dpYPosition: Float
                // Flats sit 21 dp and sharps 24 dp below the note's top, both 4 dp left of the
                // note.
                when (accidentalLetter) {
                    "FLAT" -> {
                        accidentalResName = "flat"
                        dpYPosition = 21F
                    }
                    "SHARP" -> {
                        accidentalResName = "sharp"
                        dpYPosition = 24F
                    }
                    else -> {
                        accidentalResName = ""
                        dpYPosition = 24F
                    }
                }

                accidentalImageView = ImageView(context).also {
                    it.setImageResource(it.context.resources.getIdentifier(accidentalResName, "drawable", it.context.packageName))
                    it.layoutParams = ViewGroup.LayoutParams(
                        convertDipToPx(8F).toInt(),
                        convertDipToPx(31F).toInt()
                    )
                    it.x = convertDipToPx(xPosition - 4F)
                    it.y = convertDipToPx(yPosition + dpYPosition)
                    it.visibility = View.INVISIBLE
                    parentViewGroup.addView(it)
                }
            } else accidentalImageView = null

            // Adds an entry, null or not, for every available notation, so this list grows in step
            // with noteImageViews.
            accidentalImageViews.add(accidentalImageView)
        }
    }

    /**
     * Shows the note and accidental of each available notation whose value is in
     * selectedLetterNotations and hides the rest, so an empty set hides everything. It relies on
     * setupScore having filled both view lists first.
     */
    fun updateScore(clef: Clef, selectedLetterNotations: Set<String>) {
        val unavailableLetterNotations = getUnavailableLetterNotations(clef)

        LetterNotation.values().forEachIndexed { index, letterNotation ->
            if (unavailableLetterNotations.contains(letterNotation)) return@forEachIndexed

            // Matches on the LetterNotation.value strings, not on enum instances.
            val isNotChecked = !selectedLetterNotations.contains(letterNotation.value)

            val imageView = noteImageViews[index]
            imageView.visibility = if (isNotChecked) View.INVISIBLE else View.VISIBLE

            if (accidentalImageViews[index] != null) {
                val accidentalImageView = accidentalImageViews[index]!!
                accidentalImageView.visibility = if (isNotChecked) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}

/**
 * Layout constants: the staff width passed to drawScoreImage, then, in dp, the left offset of the
 * first note and the horizontal step between notations.
 */
private const val DISPLAY_WIDTH_OF_ALL = 910F
private const val DISPLAY_OFFSET_OF_ALL = 48F
private const val DISPLAY_INTERVAL_OF_WHOLE_SCORE = 25F
