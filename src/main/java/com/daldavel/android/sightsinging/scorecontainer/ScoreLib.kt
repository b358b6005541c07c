/*
 * Computes where notes sit on the staff image and builds tinted ImageViews for notes, rests,
 * accidentals and feedback bars. Layout values are in dip; getNotePositionX and getNotePositionY
 * turn them into px with convertDipToPx, and callers then pass those px positions into the prepare
 * functions, which add their own dip offsets after converting them. Each function reads the shared
 * global setting for clef, quarterNotePerBar and beatType. useDownStem is asked with the same
 * arguments for placement and image choice, so a note's vertical offset always matches its stem
 * image. Drawables are found by names built at runtime and resolved with getIdentifier, so those
 * names must match the resource files.
 */
package com.daldavel.android.sightsinging.scorecontainer

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.daldavel.android.sightsinging.Accidental
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.additionalLineNeeded
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.convertLetterNotationToNaturalPitch
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.useDownStem
import com.daldavel.android.sightsinging.xPositionAdjustmentForLine
import kotlin.math.floor

/**
 * Applied in dip before conversion: added for up-stem notes and subtracted for down-stem notes and
 * rests.
 */
private const val ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY = 2f

const val LINE_WIDTH = 1.2f

/**
 * The pixel width of the score, one bar wider than the displayed bars.
 */
val pixelOfScoreWidth get() =
    (setting.actualBarsCount().value + 1) * pixelOfBarWidth

/**
 * Dimension getters here are dip values that callers convert to px. The bar width is split by
 * quarterNotePerBar both for note spacing and for feedback width.
 */
val pixelOfBarWidth get() = 240.0

/**
 * Subtracted from each bar's start in getNotePositionX, so bar 0 begins at 240 - 150 = 90 dip.
 */
val pixelOfScoreBeginningWidth get() = 150.0

val pixelOfScoreHeight get() = 58.0

/**
 * Added once per note, so a note on the first beat of a bar sits 10 dip right of that bar's start.
 */
val pixelOfSpaceBeforeInitialNote get() = 10.0

// MARK: - Functions for note placement

/** Returns the horizontal position of where a note image should be displayed on a score image
 * in display size.
 */
fun getNotePositionX(note: Note): Float {
    val nPosition = note.nPosition
    val quarterNotePerBar = setting.quarterNotePerBar
    // floor keeps positions inside a bar on that bar's index; a position exactly on a bar line
    // moves to the next bar.
    val barIndex = floor(nPosition / quarterNotePerBar).toInt()
    val pixelPerQuarter = pixelOfBarWidth / quarterNotePerBar
    // Bar n starts at (n + 1) * 240 - 150 dip. The extra bar width matches the score image being
    // one bar wider than the displayed bars.
    val beginningOfBar = (barIndex * pixelOfBarWidth) + pixelOfBarWidth -
            pixelOfScoreBeginningWidth
    val positionWithinBar = (nPosition - (barIndex * quarterNotePerBar))
    // Each quarter advances 4 dip less than a full share of the bar. Example with 4 quarters per
    // bar and nPosition 5: barIndex 1, 60 dip per quarter, bar start 330, position within bar 1,
    // giving 330 + 1 * 56 + 10 = 396 dip before conversion.
    return convertDipToPx(
        (beginningOfBar + positionWithinBar * (pixelPerQuarter - 4) + pixelOfSpaceBeforeInitialNote).toFloat()
    )
}

/** Returns the vertical position of where a note image should be displayed on a score
 * in display size.
 */
fun getNotePositionY(note: Note, scoreImagePositionY: Float, marginTopToParentViewGroup: Float): Float {
    val notePositionYBeforeConversion = getNotePositionYBeforeConversion(note, scoreImagePositionY, marginTopToParentViewGroup)
    // The whole sum is converted, including scoreImagePositionY and marginTopToParentViewGroup, so
    // both must be passed in dip, not px.
    return convertDipToPx(notePositionYBeforeConversion)
}

/** Returns the vertical position of a note before converting to display size. */
private fun getNotePositionYBeforeConversion(
    note: Note,
    scoreImagePositionY: Float,
    marginTopToParentViewGroup: Float
): Float {
    val nLetterNotation = note.nLetterNotation
    val clef = setting.actualClef()
    // Rests are matched by exact string equality. Their base offset depends only on the note type.
    if (nLetterNotation == "rest") {  // note is rest
        val nType = note.nType
        val baseNumber = when (nType) {
            NoteType.WHOLE -> 35.0f
            NoteType.QUARTER -> 30.0f
            NoteType.HALF, NoteType.EIGHTH, NoteType.SIXTEENTH -> 40.0f
        }
        // Rests are placed from the top margin only, independent of the score image position.
        return baseNumber + marginTopToParentViewGroup - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
    }
    val pitch = convertLetterNotationToNaturalPitch(nLetterNotation)
    // A pitch that cannot be converted gives NaN before any clef arithmetic takes place.
    if (pitch.isNaN()) {
        return Float.NaN
    }

    // Vertical step offset of the pitch from the reference pitch 39
    var pitchFromE4OnFirstLine = pitch - 39
    // Adds one extra step for each threshold the pitch is above. Example: pitch 45 gives 45 - 39 =
    // 6, plus 1 for being above 40, so 7 steps. Each step later moves the note 3 dip.
    pitchFromE4OnFirstLine += if (pitch > 40.0) 1 else 0
    pitchFromE4OnFirstLine += if (pitch > 47.0) 1 else 0
    pitchFromE4OnFirstLine += if (pitch > 52.0) 1 else 0
    pitchFromE4OnFirstLine += if (pitch > 59.0) 1 else 0
    pitchFromE4OnFirstLine += if (pitch > 64.0) 1 else 0
    pitchFromE4OnFirstLine += if (pitch > 71.0) 1 else 0
    pitchFromE4OnFirstLine += if (pitch > 76.0) 1 else 0
    val scoreBaseLine =
        scoreImagePositionY + marginTopToParentViewGroup
    // Down-stem images start 35 dip lower (133 vs 98), and the discrepancy sign flips. The net
    // difference between the two stem directions is 31 dip.
    val downStem = useDownStem(note, clef, false)
    return when(clef) {
        // Higher pitch gives a smaller y, meaning higher on screen. Example: treble, up stem, 7
        // steps gives scoreBaseLine + 98 - 21 + 2 = scoreBaseLine + 79.
        Clef.TREBLE -> (if (downStem) scoreBaseLine + 133 - pitchFromE4OnFirstLine * 3 - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
            else { scoreBaseLine + 98 - pitchFromE4OnFirstLine * 3 + ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY  })
        // Each clef subtracts a fixed dip amount from the treble formula: 72, 12, 36, 48 and 60,
        // which are 24, 4, 12, 16 and 20 steps of 3 dip.
        Clef.BASS -> (if (downStem) scoreBaseLine + 133 - 72 - pitchFromE4OnFirstLine * 3 - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
            else { scoreBaseLine + 98 - 72 - pitchFromE4OnFirstLine * 3 + ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY  })
        Clef.SOPRANO -> (if (downStem) scoreBaseLine + 133 - 12 - pitchFromE4OnFirstLine * 3 - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
            else { scoreBaseLine + 98 - 12 - pitchFromE4OnFirstLine * 3 + ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY  })
        Clef.ALTO -> (if (downStem) scoreBaseLine + 133 - 36 - pitchFromE4OnFirstLine * 3 - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
            else { scoreBaseLine + 98 - 36 - pitchFromE4OnFirstLine * 3 + ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY })
        Clef.TENOR -> (if (downStem) scoreBaseLine + 133 - 48 - pitchFromE4OnFirstLine * 3 - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
            else { scoreBaseLine + 98 - 48 - pitchFromE4OnFirstLine * 3 + ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY })
        Clef.BARITONE -> (if (downStem) scoreBaseLine + 133 - 60 - pitchFromE4OnFirstLine * 3 - ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY
            else { scoreBaseLine + 98 - 60 - pitchFromE4OnFirstLine * 3 + ANDROID_SPECIFIC_POSITION_Y_DISCREPANCY })
    }.toFloat()
}

fun prepareNoteImageView(
    note: Note, positionX: Float, positionY: Float, color: Int, context: Context
) : ImageView {
    // Only the part before the first colon is used as the note name; without a colon, the whole
    // string is used.
    val noteName = note.nLetterNotation.splitToSequence(":").first()
    val noteImageNamePostfix = if (noteName == "rest") {
        "_" + note.nType.value
    } else {
        // Sixteenths switch to the quarter image whenever they are beamed, while eighths also need
        // to be outside a no-beam tuplet. A "_dotted" suffix is added after this choice.
        when(note.nType) {
            NoteType.EIGHTH -> {
                // Beamed eighth notes outside a no-beam tuplet use the quarter note image.
                if (note.nBeam != Beam.BLANK && !note.inNoBeamTuplet) {
                    "_" + NoteType.QUARTER.value
                } else {
                    "_" + NoteType.EIGHTH.value
                }
            }
            NoteType.SIXTEENTH -> {
                // Beamed sixteenth notes use the quarter note image.
                if (note.nBeam == Beam.BLANK) {
                    "_" + NoteType.SIXTEENTH.value
                } else {
                    "_" + NoteType.QUARTER.value
                }
            }
            else -> "_" + note.nType.value
        }
    }.let { additionalName ->
        // dotted notes
        if (note.nDot) { additionalName + "_dotted" }
        else { additionalName }
    }
    val imageViewWidth: Float
    val imageViewHeight: Float
    val noteImageName: String
    // Rests use a 20 x 36 dip view and notes a 28 x 48 dip view, both converted to px for the
    // layout params.
    if (noteName == "rest") {
        imageViewWidth = convertDipToPx(20.0f)
        imageViewHeight = convertDipToPx(36.0f)
        noteImageName = "rest" + noteImageNamePostfix
    } else {
        imageViewWidth = convertDipToPx(28.0f)
        imageViewHeight = convertDipToPx(48.0f)
        // Example: a dotted, beamed eighth with a down stem resolves to "note_" + QUARTER.value +
        // "_dotted_upsidedown".
        noteImageName =
            if (useDownStem(note, setting.actualClef(), false)) {
                "note" + noteImageNamePostfix + "_upsidedown"
            } else {
                "note" + noteImageNamePostfix
            }
    }

    var modifiedPositionX = positionX
    // Rests never get the line-based left shift, and eighth and sixteenth rests keep the given x.
    if (noteName == "rest") {
        // Shift rests horizontally depending on their type.
        when(note.nType) {
            NoteType.QUARTER -> modifiedPositionX += convertDipToPx(5.0f)
            // With beatType 2, half and whole rests shift only 5 dip; otherwise they shift 20 and
            // 85 dip.
            NoteType.HALF -> modifiedPositionX +=
                (if (setting.beatType == 2) convertDipToPx(5.0f)
                                else convertDipToPx(20.0f))
            NoteType.WHOLE -> modifiedPositionX +=
                (if (setting.beatType == 2) convertDipToPx(5.0f)
                                else convertDipToPx(85.0f))
            else -> {}
        }
    } else {
        // Notes move left by the clef-specific adjustment for their name. prepareFeedbackImageView
        // uses the same adjustment so the feedback bar lines up with the note.
        modifiedPositionX -= convertDipToPx(xPositionAdjustmentForLine(noteName, setting.actualClef()).toFloat())
    }

    var drawable: Drawable? = ContextCompat.getDrawable(
        context, context.resources.getIdentifier(noteImageName, "drawable", context.packageName))

    // When a ledger line is needed, the note drawable is replaced by a two-layer drawable with the
    // note below and the line on top.
    if (additionalLineNeeded(noteName, setting.actualClef())) {
        val clef = setting.actualClef()
        // Ledger line image and horizontal inset of the note image
        val (lineImageName, additionalWidth) = when (clef) {
            // Low-line names use an inset of 25 and high-line names an inset of 5. A name outside
            // the table falls back to an empty image name and zero inset.
            Clef.TREBLE -> when(noteName) {
                "C4" -> "note_line_low_1" to 25
                "B3" -> "note_line_low_2" to 25
                "A3" -> "note_line_low_3" to 25
                "G3" -> "note_line_low_4" to 25
                "F3" -> "note_line_low_5" to 25
                "E3" -> "note_line_low_6" to 25
                "A5" -> "note_line_high_1" to 5
                "B5" -> "note_line_high_2" to 5
                "C6" -> "note_line_high_3" to 5
                else -> "" to 0
            }
            Clef.BASS -> when(noteName) {
                "E4" -> "note_line_high_3" to 5
                "D4" -> "note_line_high_2" to 5
                "C4" -> "note_line_high_1" to 5
                "E2" -> "note_line_low_1" to 25
                "D2" -> "note_line_low_2" to 25
                "C2" -> "note_line_low_3" to 25
                "B1" -> "note_line_low_4" to 25
                "A1" -> "note_line_low_5" to 25
                "G1" -> "note_line_low_6" to 25
                else -> "" to 0
            }
            Clef.SOPRANO -> when(noteName) {
                "G5" -> "note_line_high_2" to 5
                "F5" -> "note_line_high_1" to 5
                "A5" -> "note_line_high_3" to 5
                "G3" -> "note_line_low_2" to 25
                "F3" -> "note_line_low_3" to 25
                "A3" -> "note_line_low_1" to 25
                else -> "" to 0
            }
            Clef.ALTO -> when(noteName) {
                "D5" -> "note_line_high_3" to 5
                "C5" -> "note_line_high_2" to 5
                "B4" -> "note_line_high_1" to 5
                "F2" -> "note_line_low_6" to 25
                "G2" -> "note_line_low_5" to 25
                "A2" -> "note_line_low_4" to 25
                "B2" -> "note_line_low_3" to 25
                "C3" -> "note_line_low_2" to 25
                "D3" -> "note_line_low_1" to 25
                else -> "" to 0
            }
            Clef.TENOR -> when(noteName) {
                "B4" -> "note_line_high_3" to 5
                "A4" -> "note_line_high_2" to 5
                "G4" -> "note_line_high_1" to 5
                "G2" -> "note_line_low_3" to 25
                "F2" -> "note_line_low_4" to 25
                "E2" -> "note_line_low_5" to 25
                "D2" -> "note_line_low_6" to 25
                "B2" -> "note_line_low_1" to 25
                "A2" -> "note_line_low_2" to 25
                else -> "" to 0
            }
            Clef.BARITONE -> when(noteName) {
                "G4" -> "note_line_high_3" to 5
                "F4" -> "note_line_high_2" to 5
                "E4" -> "note_line_high_1" to 5
                "G2" -> "note_line_low_1" to 25
                "F2" -> "note_line_low_2" to 25
                "E2" -> "note_line_low_3" to 25
                else -> "" to 0
            }
        }
        val lineDrawable = ContextCompat.getDrawable(
            context, context.resources.getIdentifier(lineImageName, "drawable", context.packageName))
        drawable = LayerDrawable(arrayOf(drawable, lineDrawable))
        // Layer insets are in px, not dip. A left inset of w and a right inset of -w move the note
        // w px right while keeping its width.
        drawable.setLayerInset(0, 0 + additionalWidth, 0, 0 - additionalWidth, 0)
        drawable.setLayerInset(1, 0, -6, 0, 6)
    }
    // Draw note image
    val imageView = ImageView(context)
    imageView.setImageDrawable(drawable)
    // The view's width and height are the px sizes chosen earlier. The x and y positions are the
    // px positions passed in, with the rest or line shift applied to x.
    imageView.layoutParams = ViewGroup.LayoutParams(imageViewWidth.toInt(), imageViewHeight.toInt())
    imageView.x = modifiedPositionX
    imageView.y = positionY
    imageView.contentDescription = context.getString(R.string.note_image_description)
    // color is a color resource id resolved through ContextCompat.getColor. mutate keeps the tint
    // from spreading to other drawables loaded from the same resource.
    val wrappedDrawable = DrawableCompat.wrap(imageView.drawable)
    DrawableCompat.setTint(wrappedDrawable.mutate(), ContextCompat.getColor(context, color))
    return imageView
}

fun prepareAccidentalImageView(
    note: Note, notePositionX: Float, notePositionY: Float, color: Int, context: Context
) : ImageView {
    val imageViewWidth = convertDipToPx(10.0f)
    val imageViewHeight = convertDipToPx(31.0f)
    var modifiedPositionX: Float
    var modifiedPositionY: Float
    // Offsets are in dip, relative to the note view's px position. Down-stem note images sit 35
    // dip lower (see the 133 vs 98 in the y formula), so the accidental uses a smaller y offset
    // for them.
    if (useDownStem(note, setting.actualClef(), false)) {
        modifiedPositionX = -8.0f
        modifiedPositionY = -6.0f
    } else {
        modifiedPositionX = -9.0f
        modifiedPositionY = 24.0f
    }
    // Accidental values other than the five handled here give an empty image name.
    val accidentalImageName = when (note.nAccidental) {
        Accidental.SHARP -> "sharp"
        Accidental.FLAT -> {
            // Flats and double flats are raised a further 6 dip. Example: a flat on an up-stem
            // note is drawn at x - 9 dip and y + 18 dip.
            modifiedPositionY -= 6.0f
            "flat"
        }
        Accidental.NATURAL -> "natural"
        Accidental.DOUBLE_SHARP -> "double_sharp"
        Accidental.DOUBLE_FLAT -> {
            modifiedPositionY -= 6.0f
            "double_flat"
        }
        else -> ""
    }

    val accidentalImageView = ImageView(context)
    accidentalImageView.setImageResource(context.resources.getIdentifier(accidentalImageName, "drawable", context.packageName))
    accidentalImageView.layoutParams = ViewGroup.LayoutParams(imageViewWidth.toInt(), imageViewHeight.toInt())
    accidentalImageView.x = notePositionX + convertDipToPx(modifiedPositionX)
    accidentalImageView.y = notePositionY + convertDipToPx(modifiedPositionY)
    val wrappedDrawable = DrawableCompat.wrap(accidentalImageView.drawable)
    DrawableCompat.setTint(wrappedDrawable.mutate(), ContextCompat.getColor(context, color))
    return accidentalImageView
}

/**
 * Counts votes over the non-rest notes, comparing nPitch with clef-specific limits. A pitch at or
 * above the high limit votes for the syllable below, and a pitch at or below the low limit votes
 * for it above.
 */
fun getRenderSyllableAtTop(notes: List<Note>, clef: Clef): Boolean {
    var considerSyllableAtTop = 0
    var considerSyllableAtBottom = 0
    for (note in notes) {
        if (note.nLetterNotation != "rest") {
            val (lowLimit, highLimit) = when (clef) {
                Clef.TREBLE -> Pair(61.0, 82.0)
                Clef.BASS -> Pair(39.0, 61.0)
                Clef.SOPRANO -> Pair(56.0, 75.0)
                Clef.ALTO -> Pair(49.0, 68.0)
                Clef.TENOR -> Pair(46.0, 64.0)
                Clef.BARITONE -> Pair(42.0, 60.0)
            }
            // The high check comes first, and a pitch strictly between the limits casts no vote.
            if (note.nPitch >= highLimit) {
                considerSyllableAtBottom += 1
            } else if (note.nPitch <= lowLimit) {
                considerSyllableAtTop += 1
            } else {
                continue
            }
        }
    }
    // Ties, including an empty list, place the syllable at the bottom. Example in treble with
    // pitches 60, 62 and 85: one vote for the top, none for 62, one for the bottom, so the result
    // is false.
    return considerSyllableAtBottom < considerSyllableAtTop
}

fun prepareFeedbackImageView(
    note: Note, positionX: Float, positionY: Float, color: Int, context: Context
) : ImageView {
    val clef = setting.actualClef()
    val noteName = note.nLetterNotation.splitToSequence(":").first()

    // Offset the feedback view vertically depending on the stem direction.
    val positionYAdjusted: Float = positionY +
            if (useDownStem(note, clef, false)) { convertDipToPx(3.0f) } else { convertDipToPx(34.0f) }
    // Width is the note length in quarters times the dip per quarter, minus 10. Unlike
    // getNotePositionX, there is no 4 dip reduction per quarter. Example: 4 quarters per bar and
    // nLength 1 gives 60 - 10 = 50 dip.
    val baseWidth = (pixelOfBarWidth / setting.quarterNotePerBar) * note.nLength - 10
    val widthAdjusted: Float = baseWidth.toFloat() + xPositionAdjustmentForLine(noteName, clef)
    // Widening the bar by the adjustment and moving x left by the same converted amount keeps the
    // right edge where it would be without the adjustment.
    val positionXAdjusted: Float = positionX - convertDipToPx(xPositionAdjustmentForLine(noteName, clef).toFloat())

    val feedbackView = ImageView(context)
    feedbackView.setBackgroundResource(R.drawable.feedback)
    feedbackView.layoutParams = ViewGroup.LayoutParams(
        convertDipToPx(widthAdjusted).toInt(), convertDipToPx(12.0f).toInt())
    feedbackView.x = positionXAdjusted
    feedbackView.y = positionYAdjusted
    // The tint is applied to the background, because the feedback graphic is set as the background
    // rather than as the image.
    val wrappedDrawable = DrawableCompat.wrap(feedbackView.background)
    DrawableCompat.setTint(wrappedDrawable.mutate(), ContextCompat.getColor(context, color))
    return feedbackView
}

/**
 * The key used for ties across staves.
 */
val tieAcrossStavesKey get() = -10000
