/*
 * Draws a music stave and places notes, beams, tuplets, ties and syllable labels as child views
 * for a sight-singing exercise. onDraw paints the stave lines, bar lines and closing bar directly
 * on the canvas. renderNotes walks the note list once and adds image and text views to a parent
 * ViewGroup, keeping each in a tracking list or map so clearNotes can remove them later. For each
 * beam, tuplet and tie it also adds a hidden green copy, stored under a note index; the
 * renderCorrectFeedbackFor* methods show that copy. The renderCorrect/IncorrectFeedbackForNote
 * methods read positions from the views renderNotes made, so renderNotes must run before them.
 */
package com.daldavel.android.sightsinging.scorecontainer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.daldavel.android.sightsinging.Accidental
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.MoveableDo
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Syllable
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.Tuplet
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.useDownStem
import com.daldavel.android.sightsinging.additionalLineNeeded
import com.daldavel.android.sightsinging.getLetterName
import com.daldavel.android.sightsinging.getSolfege
import com.daldavel.android.sightsinging.xPositionAdjustmentForLine
import com.daldavel.android.sightsinging.playNote
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.convertPxToDip
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.widget.OutlinedTextView

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

open class ScoreView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Paint shared by every stave line, bar line and closing-bar rectangle drawn in
     * drawScoreImage.
     */
    private val stavePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).also {
        it.color = ContextCompat.getColor(context, R.color.noteColor)
        it.strokeWidth = 1.2f
    }
    /**
     * Set on every onDraw and read by setScoreViewWidth, so it stays 0 until the first draw.
     */
    private var scoreImageWidth: Float = 0F
    /**
     * Views added to the parent by renderNotes. Each one is kept here so clearNotes can remove it
     * from that same parent.
     */
    private val noteImageViews: MutableList<ImageView> = mutableListOf()
    private val accidentalViews: MutableList<ImageView> = mutableListOf()
    private val beamViews: MutableList<BeamView> = mutableListOf()
    private val tupletViews: MutableList<ImageView> = mutableListOf()
    private val tieViews: MutableList<ImageView> = mutableListOf()
    private val noteLabels: MutableList<OutlinedTextView> = mutableListOf()
    /**
     * Keyed by the note's index in the list passed to renderNotes, so feedback for one note
     * replaces any earlier feedback view stored under that key.
     */
    private val feedbackNoteViews: MutableMap<Int, ImageView> = mutableMapOf()
    private val feedbackNoteForSecondQuarterOfHalfNoteViews: MutableMap<Int, ImageView> = mutableMapOf()
    private val feedbackAccidentalViews: MutableList<ImageView> = mutableListOf()
    /**
     * Hidden green copies of beams, tuplets and ties, keyed by the index of the note where the
     * beam or tuplet ends or the tie stops. A tie that runs past the last note of the stave is
     * stored under tieAcrossStavesKey.
     */
    private val feedbackBeamViews: MutableMap<Int, BeamView> = mutableMapOf()
    private val feedbackTupletViews: MutableMap<Int, ImageView> = mutableMapOf()
    private val feedbackTieViews: MutableMap<Int, ImageView> = mutableMapOf()
    /**
     * When non-null, this bar count is used in place of the setting, and it also sets the image
     * width from the bar width.
     */
    var barsCountOverride: Int? = null
    /**
     * When true, onDraw ends the stave with a thin line plus a thick bar; when false it ends with
     * a single thin bar.
     */
    var onLastStave = true

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val barsCount: Int
        // Example with an override of 2, a bar width of 100 and a beginning width of 40: width =
        // (2 + 1) * 100 - 40 = 260.
        if (barsCountOverride == null) {
            barsCount = setting.actualBarsCount().value
            scoreImageWidth = (pixelOfScoreWidth - pixelOfScoreBeginningWidth).toFloat()
        } else {
            barsCount = barsCountOverride!!
            scoreImageWidth = ((barsCount + 1) * pixelOfBarWidth - pixelOfScoreBeginningWidth).toFloat()
        }
        drawScoreImage(canvas, scoreImageWidth, barsCount, false, onLastStave, pixelOfBarWidth.toFloat(),
                       pixelOfScoreBeginningWidth.toFloat(), SCORE_IMAGE_POSITION_Y)
    }

    /**
     * Coordinates are built in the units of the arguments and passed through convertDipToPx only
     * at the draw calls. A null canvas draws nothing.
     */
    protected fun drawScoreImage(canvas: Canvas?, width: Float, barsCount: Int, drawInitialVerticalLine: Boolean,
                                 isLastStave: Boolean, pixelOfBarWidth: Float, pixelOfScoreBeginningWidth: Float,
                                 scoreImagePositionY: Float) {
        val staveY = scoreImagePositionY + 5F
        // Draw a 5-line stave.
        val staveCoordinates: MutableList<Float> = mutableListOf()
        for (staveLine in 0 until 5) {
            val y = staveY + 11.89F * staveLine
            staveCoordinates.addAll(mutableListOf(0F, y, width, y))
        }
        canvas?.drawLines(staveCoordinates.map { convertDipToPx(it) }.toFloatArray(), stavePaint)
        // Draw vertical lines at the beginning of each bar.
        val barLineCoordinates: MutableList<Float> = mutableListOf()
        val startPosition = if (drawInitialVerticalLine) 0 else 1
        val horizontalMargin = pixelOfBarWidth - pixelOfScoreBeginningWidth
        // Example with bar width 100, beginning width 40 and 3 bars, skipping the initial line:
        // margin = 60, so lines fall at 160 and 260.
        for (barLine in startPosition until barsCount) {
            val x = horizontalMargin + pixelOfBarWidth * barLine
            barLineCoordinates.addAll(mutableListOf(x, staveY, x, staveY + 47F))
        }
        if (isLastStave) {
            barLineCoordinates.addAll(mutableListOf(width - 8F, staveY, width - 8F, staveY + 47F))
        }
        canvas?.drawLines(barLineCoordinates.map { convertDipToPx(it) }.toFloatArray(), stavePaint)
        // Draw a final bar end.
        if (isLastStave) {
            canvas?.drawRect(convertDipToPx(width - 4.5F), convertDipToPx(staveY), convertDipToPx(width), convertDipToPx(staveY + 47F),
                    stavePaint)
        } else {
            canvas?.drawRect(convertDipToPx(width - 1.2F), convertDipToPx(staveY), convertDipToPx(width), convertDipToPx(staveY + 47F),
                    stavePaint)
        }
    }

    /**
     * Sets the layout width to the score image width plus the scroll view width minus
     * INDICATOR_CENTER_POSITION_X. The running score adds one bar. Reads scoreImageWidth, so it
     * depends on a prior onDraw. It also writes into the existing layoutParams, which must already
     * be set.
     */
    fun setScoreViewWidth(inRunningScore: Boolean, scrollViewWidth: Float){
        var scoreViewWidth = scoreImageWidth +
                (convertPxToDip(scrollViewWidth)-INDICATOR_CENTER_POSITION_X)
        if (inRunningScore){
            // In the running score, add the width of one more bar.
            scoreViewWidth = Math.max(scoreViewWidth+pixelOfBarWidth, scrollViewWidth+pixelOfBarWidth).toFloat()
        }
        val params = layoutParams
        params.width = convertDipToPx(scoreViewWidth).toInt()
        this.layoutParams = params
    }

    /**
     * Rebuilds every note-related view. Beam, tuplet and tie state is carried between loop
     * iterations: a beam group collects positions from BEGIN through CONTINUE and is drawn at END,
     * and a tie start X is held until the stopping note. Beams and tuplets are never drawn across
     * calls, and a tie is drawn across calls only through the cross-stave branches.
     */
    fun renderNotes(notes: List<Note>, key: Key, inStaveContainer: Boolean, parentViewGroup: ViewGroup) {
        clearNotes(parentViewGroup)
        val clef = setting.actualClef()
        val syllable = setting.syllable
        val renderSyllableAtTop = getRenderSyllableAtTop(notes, clef)
        val isMajor = setting.actualIsMajor()
        val language = getLanguage(context)
        val isJapanese = language == "ja"
        var beamPositions: MutableList<PointF> = mutableListOf()
        var beamSeconds: MutableList<Beam?> = mutableListOf()
        var notesUnderBeam: MutableList<Note?> = mutableListOf()
        var beamFirstAverageY = Float.NaN
        var tupletStartPositionX = Float.NaN
        var inRest = false
        var tieStartPositionX = Float.NaN
        var noteImagePositionX: Float
        var noteImagePositionY: Float
        var byBeamX: Float
        // Each iteration works out the note's position, updates beam and tie state, adds the note,
        // its accidental and any syllable labels, and skips the labels for rests or when no
        // syllable is set.
        for (i in notes.indices) {
            val note = notes[i]
            noteImagePositionX = getNotePositionX(note)
            noteImagePositionY = getNotePositionY(note, SCORE_IMAGE_POSITION_Y, MARGIN_TOP_TO_PARENT_VIEWGROUP)
            val isAccidental = note.nAccidental != Accidental.NONE
            // Shifts the note right by 5 to make room for the accidental image drawn before it.
            if (isAccidental) {
                noteImagePositionX += 5F
            }
            // A backward hook moves the note 8 left, and a forward hook on the previous note moves
            // this note 8 right. Example: note at x 100 whose predecessor has FORWARD_HOOK gives
            // byBeamX 108.
            byBeamX = noteImagePositionX +
                    if (note.nBeamSecond == Beam.BACKWARD_HOOK) -8F
                    else if (i > 0 && notes[i - 1].nBeamSecond == Beam.FORWARD_HOOK) 8F
                    else 0F
            var ledgerLineOffsetX = convertDipToPx(0F)
            var stemIsDown = useDownStem(note, clef, false)
            val noteName = note.nLetterNotation.splitToSequence(":").first()
            // A stem-up note that needs a ledger line gets a 0.65 dp shift so the beam anchor
            // lines up with it.
            if (!stemIsDown && additionalLineNeeded(noteName, clef)) {
                ledgerLineOffsetX = convertDipToPx(0.65f)
            }
            if (note.nBeam != Beam.BLANK) {
                // inRest stays true for the rest of the group once any beamed note is a rest, and
                // it is reset only at END.
                if (note.nLetterNotation == "rest") {
                    inRest = true
                }
                when (note.nBeam) {
                    Beam.BEGIN -> {
                        tupletStartPositionX = byBeamX + ledgerLineOffsetX
                        beamPositions.add(PointF(tupletStartPositionX, noteImagePositionY))
                        beamSeconds.add(note.nBeamSecond)
                        notesUnderBeam.add(note)
                        // The beam's first Y starts at this note's Y and may be pushed outward by
                        // CONTINUE notes before END uses it.
                        beamFirstAverageY = noteImagePositionY
                    }
                    Beam.END -> {
                        beamPositions.add(PointF(byBeamX + ledgerLineOffsetX, noteImagePositionY))
                        beamSeconds.add(note.nBeamSecond)
                        notesUnderBeam.add(note)
                        // ビームの位置を調整する
                        // リズムの符尾に続けて休符のビームが表記されるとき、休符のビームが符尾に重ならないようにビームを若干上げる。
                        val beamAverageYPosition = (beamFirstAverageY + noteImagePositionY) / 2
                        val lowerBeamPosition = convertDipToPx(20F)
                        val beamYAdjustment = if (inRest && !stemIsDown && beamAverageYPosition > lowerBeamPosition) {
                            lowerBeamPosition - beamAverageYPosition
                        } else {
                            0f
                        }
                        // The stem direction of the END note is used for the whole group, and the
                        // feedback beam is keyed by this END index i.
                        renderBeam(beamFirstAverageY + beamYAdjustment, noteImagePositionY + beamYAdjustment, beamPositions, beamSeconds,
                                notesUnderBeam, stemIsDown, i, parentViewGroup)
                        if (note.nTuplet == Tuplet.STOP) {
                            // The tuplet is placed on the stem side: the larger Y (lower) for
                            // stems down, the smaller Y (higher) for stems up.
                            val tupletPositionY = if (stemIsDown) max(beamFirstAverageY, noteImagePositionY) else min(
                                    beamFirstAverageY, noteImagePositionY)
                            renderTuplet(tupletStartPositionX, byBeamX, tupletPositionY + beamYAdjustment, stemIsDown, i, parentViewGroup)
                        }
                        // Resets the group state so the next BEGIN starts fresh. These NaN values
                        // mark "no open group".
                        beamPositions.clear()
                        beamSeconds.clear()
                        notesUnderBeam.clear()
                        tupletStartPositionX = Float.NaN
                        beamFirstAverageY = Float.NaN
                        inRest = false
                    }
                    Beam.CONTINUE -> {
                        beamPositions.add(PointF(byBeamX + ledgerLineOffsetX, noteImagePositionY))
                        beamSeconds.add(note.nBeamSecond)
                        notesUnderBeam.add(note)
                        // Alter the first average y position when it's needed for drawing a beam.
                        if (stemIsDown && beamFirstAverageY <= noteImagePositionY) {
                            beamFirstAverageY = noteImagePositionY + convertDipToPx(5F)
                        } else if (!stemIsDown && beamFirstAverageY >= noteImagePositionY) {
                            beamFirstAverageY = noteImagePositionY - convertDipToPx(5F)
                        }
                    }
                    else -> {
                    }
                }
            }
            // STOP is handled before START so that a STOP_START note first closes the incoming tie
            // and then opens a new one from itself.
            if (note.nTie == Tie.STOP || note.nTie == Tie.STOP_START) {
                // The first note of a stave has no open tie here, so the tie is drawn from the
                // stave's left edge: this note's X minus the space before the first note.
                if (inStaveContainer && i == 0) {
                    tieStartPositionX = getNotePositionX(note) - convertDipToPx(pixelOfSpaceBeforeInitialNote.toFloat())
                } else if (tieStartPositionX.isNaN()) {
                    Log.d("ScoreView", "[Error] 'tieStartPositionX' is NaN. This can be caused by a tie connecting two notes in different staves.")
                }
                // Draws even when the start is NaN after logging. The tie is then keyed by this
                // note's index i.
                renderTie(tieStartPositionX, byBeamX, noteImagePositionY, stemIsDown, i, parentViewGroup)
                tieStartPositionX = Float.NaN
            }
            if (note.nTie == Tie.START || note.nTie == Tie.STOP_START) {
                // The tie begins 16 dp right of the note anchor, past the notehead.
                tieStartPositionX = byBeamX + ledgerLineOffsetX + convertDipToPx(16F)
                // On the last note of a stave the tie cannot reach its target, so its end is
                // estimated from the note length. Example: a bar of 400 px with 4 quarters per bar
                // gives 100 px per quarter, so a 1-quarter note ends at start + 100 px - 16 dp.
                if (inStaveContainer && i == notes.size - 1) {
                    val pixelOfNoteLength = convertDipToPx(pixelOfBarWidth.toFloat()) / setting.quarterNotePerBar
                    val tieEndPositionX = (tieStartPositionX + note.nLength * pixelOfNoteLength - convertDipToPx(16F)).toFloat()
                    renderTie(tieStartPositionX, tieEndPositionX, noteImagePositionY, stemIsDown, tieAcrossStavesKey, parentViewGroup)
                }
            }
            val noteImageViewColor = R.color.noteColor
            val noteImageView = prepareNoteImageView(note, byBeamX, noteImagePositionY, noteImageViewColor, context)
            noteImageView.isSoundEffectsEnabled = false
            // Tapping plays the note and shows a marker; rests only receive the click and do
            // nothing.
            noteImageView.setOnClickListener {
                if (note.nLetterNotation != "rest") {
                    playTappedNote(note, noteImageView, parentViewGroup)
                }
            }
            parentViewGroup.addView(noteImageView)
            noteImageViews.add(noteImageView)

            if (isAccidental) {
                val accidentalImageViewColor = R.color.noteColor
                val accidentalImageView = prepareAccidentalImageView(note, byBeamX, noteImagePositionY, accidentalImageViewColor, context)
                parentViewGroup.addView(accidentalImageView)
                accidentalViews.add(accidentalImageView)
            }
            if (syllable == Syllable.NONE ||
                    note.nLetterNotation == "rest") {
                continue
            }
            // Scale degrees are used for moveable-do syllables unless steps-course mode is on and
            // either it is a master course or the standard course is at level 9 or higher.
            val isScaleDegree = (syllable != Syllable.FIXED_DO && syllable != Syllable.LETTER_NAME &&
                                    (!setting.inStepsCourseMode() ||
                                     ((setting.stepsCourse != Course.STANDARD ||
                                       setting.stepsCourseLevelId < 9) &&
                                      !setting.inStepsMasterCourses())))
            // Labels sit 5 right of the note anchor, or net 10 left when an accidental is present.
            byBeamX += 5
            if (isAccidental) {
                byBeamX -= 15f
            }
            // Labels go above the stave at -7 dp when renderSyllableAtTop is true, otherwise below
            // it at 83 dp.
            val syllablePositionY = if (renderSyllableAtTop) convertDipToPx(-7f) else convertDipToPx(83f)
            val syllableLabel = if (syllable == Syllable.LETTER_NAME) {
                getLetterName(note)
            } else {
                getSolfege(note, key, isMajor, isScaleDegree, context)
            }
            // Japanese letter and fixed-do labels use 12 instead of 14.
            val fontSize = if (isJapanese && !isScaleDegree) 12f else 14f
            val fontColorId = if (isScaleDegree) R.color.darkOrangeColor else R.color.colorPrimary
            var textView: OutlinedTextView = OutlinedTextView(context, null, syllableLabel,
                                                              fontSize,
                                                              ContextCompat.getColor(context, fontColorId),
                                                              ContextCompat.getColor(context, R.color.backgroundColor))
            textView.layoutParams = ViewGroup.LayoutParams(convertDipToPx(28f).toInt(), convertDipToPx(30f).toInt())
            textView.x = byBeamX
            textView.y = syllablePositionY
            // Maximum Z keeps labels drawn above notes, beams and tap markers.
            textView.z = Float.MAX_VALUE
            parentViewGroup.addView(textView)
            noteLabels.add(textView)
            // In scale-degree mode a caret is drawn as a second label 4 dp higher. Labels longer
            // than one character get a leading space so the caret shifts right over them.
            if (isScaleDegree && setting.moveableDo == MoveableDo.SCALE_DEGREE) {
                val caretLabel = if (syllableLabel.length > 1) " ˆ" else "ˆ"
                textView = OutlinedTextView(context, null, caretLabel, fontSize,
                                            ContextCompat.getColor(context, R.color.darkOrangeColor),
                                            ContextCompat.getColor(context, R.color.backgroundColor))
                textView.layoutParams = ViewGroup.LayoutParams(convertDipToPx(28f).toInt(), convertDipToPx(30f).toInt())
                textView.x = byBeamX
                textView.y = syllablePositionY - convertDipToPx(4f)
                textView.z = Float.MAX_VALUE
                parentViewGroup.addView(textView)
                noteLabels.add(textView)
            }
        }
    }

    /**
     * Plays the note and shows a fading vertical marker over it. The note stays unclickable until
     * the handler runs after the note's length in seconds, then becomes clickable again and the
     * marker is removed. That callback sets clickable to true even if disableControls ran in the
     * meantime.
     */
    private fun playTappedNote(note: Note, noteImageView: ImageView, parentViewGroup: ViewGroup) {
        val setting = setting
        noteImageView.isClickable = false
        playNote(note, "1")
        // The marker X adds the same line adjustment the feedback methods use, plus 5 dp, so it
        // sits over the notehead.
        val noteMarkerX = noteImageView.x + convertDipToPx(5F) + convertDipToPx(xPositionAdjustmentForLine(
                note.nLetterNotation.splitToSequence(":").first(), setting.actualClef()).toFloat())
        val noteMarker = View(context)
        noteMarker.setBackgroundResource(R.drawable.tapped_note_marker_background)
        noteMarker.alpha = 0.8F
        val markerWidth = convertDipToPx(6F).toInt()
        // The marker spans the parent's height minus 20 at the top and 20 at the bottom.
        val markerHeight = (parentViewGroup.height - 2 * 20F).toInt()
        noteMarker.layoutParams = ViewGroup.LayoutParams(markerWidth, markerHeight)
        noteMarker.x = noteMarkerX
        noteMarker.y = 20F
        // The fade lasts as long as the note sounds, nLength x secondPerQuarterNote seconds, and
        // the marker is removed when it ends.
        noteMarker.animate().alpha(0F).setDuration((setting.secondPerQuarterNote * note.nLength * 1000).toLong())
        parentViewGroup.addView(noteMarker)
        noteImageView.bringToFront()

        val duration = (setting.secondPerQuarterNote * note.nLength * 1000).toLong()
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            noteImageView.isClickable = true
            parentViewGroup.removeView(noteMarker)
        }, duration)
    }

    /**
     * Removes all note views and invalidates so onDraw repaints the stave.
     */
    fun clearAll(parentViewGroup: ViewGroup){
        clearNotes(parentViewGroup)
        invalidate()
    }

    /**
     * Removes every tracked view from the parent and empties each list and map. The parent must be
     * the one passed to renderNotes, or the views stay attached while being dropped from tracking.
     */
    private fun clearNotes(parentViewGroup: ViewGroup) {
        for (view in noteImageViews) {
            parentViewGroup.removeView(view)
        }
        noteImageViews.clear()
        for (view in accidentalViews) {
            parentViewGroup.removeView(view)
        }
        accidentalViews.clear()
        for (view in beamViews) {
            parentViewGroup.removeView(view)
        }
        beamViews.clear()
        // Feedback beams, tuplets and ties are fully removed here, whereas clearFeedbackNotes only
        // hides them.
        for (key in feedbackBeamViews.keys) {
            feedbackBeamViews[key]?.let {
                parentViewGroup.removeView(it)
            }
        }
        feedbackBeamViews.clear()
        for (view in tupletViews) {
            parentViewGroup.removeView(view)
        }
        tupletViews.clear()
        for (key in feedbackTupletViews.keys) {
            feedbackTupletViews[key]?.let {
                parentViewGroup.removeView(it)
            }
        }
        feedbackTupletViews.clear()
        for (view in tieViews) {
            parentViewGroup.removeView(view)
        }
        tieViews.clear()
        for (key in feedbackTieViews.keys) {
            feedbackTieViews[key]?.let {
                parentViewGroup.removeView(it)
            }
        }
        feedbackTieViews.clear()
        for (l in noteLabels) {
            parentViewGroup.removeView(l)
        }
        noteLabels.clear()
        clearFeedbackNotes(parentViewGroup)
    }

    /**
     * Removes coloured feedback notes and accidentals, but only hides feedback beams, tuplets and
     * ties. Those stay attached, so renderCorrectFeedbackFor* can show them again without another
     * renderNotes.
     */
    fun clearFeedbackNotes(parentViewGroup: ViewGroup) {
        for (k in feedbackNoteViews.keys) {
            feedbackNoteViews[k]?.let {
                parentViewGroup.removeView(it)
            }
        }
        feedbackNoteViews.clear()
        for (key in feedbackNoteForSecondQuarterOfHalfNoteViews.keys) {
            feedbackNoteForSecondQuarterOfHalfNoteViews[key]?.let {
                parentViewGroup.removeView(it)
            }
        }
        feedbackNoteForSecondQuarterOfHalfNoteViews.clear()
        for (view in feedbackAccidentalViews) {
            parentViewGroup.removeView(view)
        }
        feedbackAccidentalViews.clear()
        for (key in feedbackBeamViews.keys) {
            feedbackBeamViews[key]?.visibility = INVISIBLE
        }
        for (key in feedbackTupletViews.keys) {
            feedbackTupletViews[key]?.visibility = INVISIBLE
        }
        for (key in feedbackTieViews.keys) {
            feedbackTieViews[key]?.visibility = INVISIBLE
        }
    }

    /**
     * Adds a visible beam and a hidden green beam with identical geometry. A later beam ending at
     * the same index replaces the map entry.
     */
    private fun renderBeam(startY: Float, endY: Float, notePositions: List<PointF>,
                           beamSeconds: List<Beam?>, notesUnderBeam: List<Note?>, isStemDown: Boolean,
                           secondNoteIndex: Int, parentViewGroup: ViewGroup) {
        // Normal beam.
        val normalBeamView = getBeamView(startY, endY, notePositions, beamSeconds, notesUnderBeam, isStemDown, false)
        parentViewGroup.addView(normalBeamView)
        beamViews.add(normalBeamView)
        // Hidden beam that will be displayed when answered correctly.
        val feedbackBeamView = getBeamView(startY, endY, notePositions, beamSeconds, notesUnderBeam, isStemDown, true)
        feedbackBeamView.visibility = INVISIBLE
        parentViewGroup.addView(feedbackBeamView)
        feedbackBeamViews[secondNoteIndex] = feedbackBeamView
    }

    /**
     * Builds a BeamView sized to enclose the beam. Points are moved to the stem side, and then
     * converted from parent coordinates into the view's own coordinates. Works on a copy, so the
     * caller's list is not changed.
     */
    private fun getBeamView(startY: Float, endY: Float, notePositions: List<PointF>,
                            beamSeconds: List<Beam?>, notesUnderBeam: List<Note?>,
                            isStemDown: Boolean, isCorrectFeedback: Boolean): BeamView {
        notePositions.toMutableList().let { localNotePositions ->
            val beamColor: Int
            val portionColor: Int
            if (isCorrectFeedback) {
                beamColor = ContextCompat.getColor(context, R.color.greenColor)
                portionColor = ContextCompat.getColor(context, R.color.greenColor)
            } else {
                // The main beam is drawn fully opaque, and the portions use 62 percent alpha.
                beamColor = getColorWithAlpha(context, R.color.noteColor, 1.0)
                portionColor = getColorWithAlpha(context, R.color.noteColor, 0.62)
            }

            val horizontalOffsetDown = convertDipToPx(14.5f)
            val verticalOffset = convertDipToPx(1f)
            var tmpStartY = startY + verticalOffset
            var tmpEndY = endY + verticalOffset
            for (i in localNotePositions.indices) {
                // Every point moves 14.5 dp right, toward the stem-up side, and 1 dp down.
                val tmpNotePositionX = localNotePositions[i].x + horizontalOffsetDown
                val tmpNotePositionY = localNotePositions[i].y + verticalOffset
                localNotePositions[i] = PointF(tmpNotePositionX, tmpNotePositionY)
            }
            // For stems down, points move 11.4 dp back left and 38 dp down, so in net they sit 3.1
            // dp right of the anchor, below the notes.
            if (isStemDown) {
                val tmpAdjustX = convertDipToPx(-11.4f)
                val tmpAdjustY = convertDipToPx(38f)
                tmpStartY += tmpAdjustY
                tmpEndY += tmpAdjustY
                for (i in localNotePositions.indices) {
                    localNotePositions[i] = PointF(localNotePositions[i].x + tmpAdjustX, localNotePositions[i].y + tmpAdjustY)
                }
            }
            // Calculate beamView's x ,y and width, height.
            val beamBeginningX = localNotePositions.first().x
            val beamEndX = localNotePositions.last().x
            val controlPointAdjustmentX = convertDipToPx(2f)
            val staveBackgroundImageHeight = convertDipToPx(36f)
            // The origin is 2 dp left of the first stem and 36 dp above the higher beam end. The
            // view size adds 2 dp on each side and 36 dp above and below, which leaves room for
            // curves and hooks. Example: stems at 100 and 160 give a width of 60 + 4 dp.
            val origin = PointF(beamBeginningX - controlPointAdjustmentX, min(tmpStartY, tmpEndY) - staveBackgroundImageHeight)
            val beamWidth = beamEndX - beamBeginningX
            val beamHeight = abs(tmpEndY - tmpStartY) + convertDipToPx(8f)
            // Adjust each points to the offset position from the beamView's x, y.
            for (i in localNotePositions.indices) {
                localNotePositions[i] = PointF(localNotePositions[i].x - origin.x, localNotePositions[i].y - origin.y)
            }
            tmpStartY -= origin.y
            tmpEndY -= origin.y

            val localStartX = beamBeginningX - origin.x
            val localEndX = beamEndX - origin.x

            val beamView = BeamView(context, null, localStartX, tmpStartY, localEndX, tmpEndY,
                                    isStemDown, localNotePositions.toList(), beamSeconds.toList(), notesUnderBeam.toList(),
                                    beamColor, portionColor)
            beamView.layoutParams = ViewGroup.LayoutParams((beamWidth + 2 * controlPointAdjustmentX).toInt(),
                                                           (beamHeight + 2 * staveBackgroundImageHeight).toInt())
            beamView.x = origin.x
            beamView.y = origin.y
            return beamView
        }
    }

    /**
     * Adds a visible tuplet mark and a hidden green copy, keyed by the index of the beam's END
     * note.
     */
    private fun renderTuplet(startX: Float, endX: Float, positionY: Float, isStemDown: Boolean, secondNoteIndex: Int,
                             parentViewGroup: ViewGroup) {
        val tupletImageView = getTupletImageView(startX, endX, positionY, isStemDown, false)
        parentViewGroup.addView(tupletImageView)
        tupletViews.add(tupletImageView)
        val feedbackTupletView = getTupletImageView(startX, endX, positionY, isStemDown, true)
        feedbackTupletView.visibility = INVISIBLE
        parentViewGroup.addView(feedbackTupletView)
        feedbackTupletViews[secondNoteIndex] = feedbackTupletView
    }

    private fun getTupletImageView(startX: Float, endX: Float, positionY: Float, isStemDown: Boolean,
                                   isCorrectFeedback: Boolean): ImageView {
        val tupletImageViewColor = if (isCorrectFeedback) R.color.greenColor else R.color.noteColor
        // Stem up places the mark 8 dp right of the midpoint and 12 dp above. Stem down places it
        // 2 dp left and 48 dp below.
        var additionalX = convertDipToPx(5f)
        var additionalY = convertDipToPx(-12f)
        if (isStemDown) {
            // The note's stem direction is down. Place tuplet to down side.
            additionalX = convertDipToPx(-5f)
            additionalY = convertDipToPx(48f)
        }
        additionalX += convertDipToPx(3f)

        val tupletImageView = ImageView(context)
        tupletImageView.setImageResource(R.drawable.tuplet)
        tupletImageView.layoutParams = ViewGroup.LayoutParams(convertDipToPx(12f).toInt(), convertDipToPx(14.7f).toInt())
        tupletImageView.x = (startX + endX) / 2 + additionalX
        tupletImageView.y = positionY + additionalY
        // mutate() gives this drawable its own state so the tint does not recolour other views
        // using the same resource.
        DrawableCompat.wrap(tupletImageView.drawable).let {
            DrawableCompat.setTint(it.mutate(), ContextCompat.getColor(context, tupletImageViewColor))
        }
        return tupletImageView
    }

    /**
     * Offsets the tie ends by stem direction, widens it if it is too short, and adds a visible tie
     * and a hidden green copy keyed by secondNoteIndex.
     */
    private fun renderTie(startX: Float, endX: Float, positionY: Float, isStemDown: Boolean, secondNoteIndex: Int, parentViewGroup: ViewGroup) {
        var additionalStartX = convertDipToPx(-5f)
        var additionalEndX = convertDipToPx(2f)
        if (isStemDown) {
            // The note's stem direction is down. Place tie to down side.
            additionalStartX = convertDipToPx(0f)
            additionalEndX = convertDipToPx(6f)
        }
        val tieWidth = endX + additionalEndX - (startX + additionalStartX)
        val tieMinWidth = convertDipToPx(10f)
        // Example with stems up, where 1 dp = 1 px: start and end both at 100 give a width of 102
        // - 95 = 7, which is below 10, so the ends become 91 and 106, a width of 15.
        if (tieWidth < tieMinWidth) {
            // Widen the tie when the calculated width is too short.
            val tmpWidth = convertDipToPx(4f)
            additionalStartX -= tmpWidth
            additionalEndX += tmpWidth
        }
        val tieImageView = getTieImageView(startX + additionalStartX, endX + additionalEndX, positionY, isStemDown, false)
        parentViewGroup.addView(tieImageView)
        tieViews.add(tieImageView)
        val feedbackTieView = getTieImageView(startX + additionalStartX, endX + additionalEndX, positionY, isStemDown, true)
        feedbackTieView.visibility = INVISIBLE
        parentViewGroup.addView(feedbackTieView)
        feedbackTieViews[secondNoteIndex] = feedbackTieView
    }

    private fun getTieImageView(startX: Float, endX: Float, positionY: Float, isStemDown: Boolean, isCorrectFeedback: Boolean): ImageView {
        val tieImageViewColor = if (isCorrectFeedback) R.color.greenColor else R.color.noteColor
        // Stem up draws the tie 44.5 dp below the note Y, under the notes. Stem down draws the
        // upside-down image 4.5 dp above.
        var additionalY = convertDipToPx(44.5f)
        var imageName = "tie"
        if (isStemDown) {
            // The note's stem direction is down. Place tie to down side.
            additionalY = convertDipToPx(-4.5f)
            imageName = "tie_upsidedown"
        }

        val tieImageView = ImageView(context)
        tieImageView.setImageResource(tieImageView.context.resources.getIdentifier(imageName, "drawable", tieImageView.context.packageName))
        val width = (endX - startX).toInt()
        val height = convertDipToPx(9f).toInt()
        tieImageView.layoutParams = ViewGroup.LayoutParams(width, height)
        // FIT_XY stretches the tie image to the computed width and the fixed 9 dp height.
        tieImageView.scaleType = ImageView.ScaleType.FIT_XY
        tieImageView.x = startX
        tieImageView.y = positionY + additionalY
        DrawableCompat.wrap(tieImageView.drawable).let {
            DrawableCompat.setTint(it.mutate(), ContextCompat.getColor(context, tieImageViewColor))
        }
        return tieImageView
    }

    /**
     * Draws a green copy of the note over the note view at this index, so renderNotes must have
     * produced at least index + 1 notes. An accidental, if present, is added in green as well.
     */
    fun renderCorrectFeedbackForNote(originalNote: Note, index: Int, parentViewGroup: ViewGroup) {
        val setting = setting
        val noteImagePositionX = noteImageViews[index].x + convertDipToPx(xPositionAdjustmentForLine(
                originalNote.nLetterNotation.splitToSequence(":").first(), setting.actualClef()).toFloat())
        val noteImagePositionY = noteImageViews[index].y
        val feedbackNoteView = prepareFeedbackImageView(originalNote, noteImagePositionX, noteImagePositionY, R.color.greenColor, context)
        parentViewGroup.addView(feedbackNoteView)
        feedbackNoteViews[index] = feedbackNoteView
        if (originalNote.nAccidental != Accidental.NONE) {
            val feedbackAccidentalView = prepareAccidentalImageView(originalNote, noteImagePositionX, noteImagePositionY, R.color.greenColor, context)
            parentViewGroup.addView(feedbackAccidentalView)
            feedbackAccidentalViews.add(feedbackAccidentalView)
        }
    }

    fun renderCorrectFeedbackForTuplet(secondNoteIndex: Int) {
        feedbackTupletViews[secondNoteIndex]?.visibility = VISIBLE
    }

    fun renderCorrectFeedbackForBeam(secondNoteIndex: Int) {
        feedbackBeamViews[secondNoteIndex]?.visibility = VISIBLE
    }

    fun renderCorrectFeedbackForTie(secondNoteIndex: Int) {
        feedbackTieViews[secondNoteIndex]?.visibility = VISIBLE
    }

    /**
     * Draws the sung pitch in place of the expected note. X comes from the expected note's view,
     * moved one quarter-note width right for the second quarter of a half note. Y comes from the
     * sung pitch. The two halves are stored in separate maps so both can be shown at once.
     */
    fun renderIncorrectFeedbackForNote(originalNote: Note, index: Int, feedbackNote: Note,
                                       isSecondQuarterOfHalfNote: Boolean,
                                       parentViewGroup: ViewGroup) {
        val setting = setting
        var noteImagePositionX = noteImageViews[index].x
        if (isSecondQuarterOfHalfNote) {
            noteImagePositionX += convertDipToPx((pixelOfBarWidth / setting.quarterNotePerBar).toFloat())
        }
        var noteImagePositionY = getNotePositionY(feedbackNote, SCORE_IMAGE_POSITION_Y, MARGIN_TOP_TO_PARENT_VIEWGROUP)
        // A NaN Y from getNotePositionY means the sung note cannot be placed, so nothing is drawn.
        if (noteImagePositionY.isNaN()) {
            return
        }
        // Correct the feedbackNote's y position when:
        // The original note's pitch is in the same staff line but feedbackNote's is slightly higher pitch than the original note.
        val originalNoteName = originalNote.nLetterNotation.splitToSequence(":").first()
        val feedbackNoteName = feedbackNote.nLetterNotation.splitToSequence(":").first()
        if (originalNoteName == feedbackNoteName) {
            // Same letter name but a different pitch, such as a sharpened or flattened note,
            // nudges the feedback 3 units down or up so it does not exactly cover the original.
            if (originalNote.nPitch > feedbackNote.nPitch) {
                // feedbackNote's position should be slightly lower in the staff line, since the originalNote's pitch is lower.
                noteImagePositionY += 3F
            } else if (originalNote.nPitch < feedbackNote.nPitch) {
                noteImagePositionY -= 3F
            }
        }

        noteImagePositionX += convertDipToPx(xPositionAdjustmentForLine(originalNoteName, setting.actualClef()).toFloat())
        // Pitches within 1 of each other are yellow, others red. Example: 60 against 61 is yellow,
        // 60 against 63 is red.
        val feedbackNoteViewColor = if (abs(originalNote.nPitch - feedbackNote.nPitch) <= 1.0) R.color.yellowColor else R.color.redColor
        val feedbackNoteView = prepareFeedbackImageView(feedbackNote, noteImagePositionX, noteImagePositionY, feedbackNoteViewColor, context)
        parentViewGroup.addView(feedbackNoteView)
        if (isSecondQuarterOfHalfNote) {
            feedbackNoteForSecondQuarterOfHalfNoteViews[index] = feedbackNoteView
        } else {
            feedbackNoteViews[index] = feedbackNoteView
        }
    }

    /**
     * Applies to every label, carets included, without removing them.
     */
    fun hideSyllable(hide: Boolean) {
        for (textView in noteLabels) {
            textView.visibility = if (hide) INVISIBLE else View.VISIBLE
        }
    }

    /**
     * Only the note image views are affected; clickability drives whether a tap plays the note.
     */
    fun enableControls() {
        for (imageView in noteImageViews) {
            imageView.isClickable = true
        }
    }

    fun disableControls() {
        for (imageView in noteImageViews) {
            imageView.isClickable = false
        }
    }
}

// vertical position of the image of musical score generated
const val SCORE_IMAGE_POSITION_Y = 20.0f

// x-coordinate where msaging lines are pairwise connected in the horizontal direction (dp)
private const val INDICATOR_CENTER_POSITION_X = 90.0f

/**
 * The private 6 dp margin in this file is separate from ScoreBeginningView's private 1 dp margin
 * of the same name.
 */
// margin-top (dp) between the first staves and the top of the parentview group
private const val MARGIN_TOP_TO_PARENT_VIEWGROUP = 6.0f

/**
 * Log tag for this class; the Log.d call in renderNotes passes the same text as a literal.
 */
private const val TAG = "ScoreView"
