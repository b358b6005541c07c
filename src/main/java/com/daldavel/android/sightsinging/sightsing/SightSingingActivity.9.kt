package com.daldavel.android.sightsinging.sightsing

import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Instrument
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ScoreGenerator
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.Syllable
import com.daldavel.android.sightsinging.adjustAppearingAccidentals
import com.daldavel.android.sightsinging.convertLetterNotationToActualPitch
import com.daldavel.android.sightsinging.convertPitchToLetterNotation
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getTonicIndexForLetterSeeds
import com.daldavel.android.sightsinging.letterSeeds
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.transpose
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import java.util.Locale
import kotlin.math.abs

class SightSingingActivity: EntitlementObserveActivity(), TempoPickerFragment.Callbacks,
        RateMainFragment.Callbacks, AskForRatingFragment.Callbacks, AskForFeedbackFragment.Callbacks, KeyPickerFragment.Callbacks,
        SwipeGestureListener.Receiver,
        DiagnosticReportFragment.Callbacks, DiagnosticStepTransitionFragment.Callbacks,
        MinorScalePickerFragment.Callbacks {

    private val sightSingingRepository = SightSingingRepository.get()
    internal lateinit var scoreContainerView: ScoreContainerView
    private lateinit var instrumentShiftIndicator: TextView
    private lateinit var transposeButton: Button
    private lateinit var keyLabel1: TextView
    private lateinit var keyLabel2: TextView
    private lateinit var menu: Menu
    private var scoreLabelRendered: Boolean = false
    private var totalNoteCount: Int = 0
    private lateinit var minorScaleContainerView: View
    private lateinit var minorScaleLabel: TextView

    private var targetPitchInPeriod: MutableList<Double> = mutableListOf()
    private var actualPitchValueInPeriod: MutableList<Double> = mutableListOf()
    private var resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, List<Double>> = mutableMapOf()
    private var isTonal: Boolean = true

    private lateinit var notes: List<Note>
    private lateinit var key: Key

    /**
     * With newScore false, the current key and notes are drawn again and the recorded feedback is
     * restored. Returns false only when a new score has no notes.
     */
    private fun generateScore(newScore: Boolean, keepSameKeyAndTime: Boolean, transpose: Boolean): Boolean {
        val setting = setting
        if (newScore) {
            // Keep the previous key and a copy of the previous notes so a drill sheet can be transposed.
            val oldKey: Key? = if (this::key.isInitialized) key else null
            // The notes are copied only when a previous key exists, so a later reassignment of
            // notes cannot change the saved drill sheet.
            val oldNotes: MutableList<Note>? = oldKey?.let { _ -> notes.map {it.copy()}.toMutableList() }
            initialNoteIndexesForBars.clear()
            targetPitchInPeriod.clear()
            actualPitchValueInPeriod.clear()
            resultedPitchValuesForHalfNoteInPeriod.clear()
            if (!keepSameKeyAndTime) {
                // A random time signature is picked together with the key. The timing constants
                // must be refreshed after the selector changes.
                key = setting.actualKeySignatures().random()
                setting.randomTimeSignatureSelector =
                    (0 until setting.timeSignatures.size).random()
                setTimingConstants()
            }
            // In drill mode the drill key replaces any random or kept key, even when
            // keepSameKeyAndTime is true.
            if (setting.actualMode() == Mode.DRILL) {
                key = setting.drillKey
            }
            // Only the steps course sets the cutoffs, so every other mode starts from zero.
            cutoffBarsCount = 0
            cutoffNotesCount = 0
            if (setting.inFlaggedMode()) {
                val flaggedSheet = sightSingingRepository.flaggedSheetInSession!!
                notes = flaggedSheet.notes
            } else if (setting.inDiagnosticMode()) {
                notes = ScoreGenerator(key, setting.actualIsMajor()).generateNotes()
            } else if (setting.inTrainingMode()) {
                notes = ScoreGenerator(key, setting.actualIsMajor()).generateNotes()
            } else if (setting.inStepsCourseMode()) {
                val stepsCourseSheet = setting.stepsCourseSheet!!
                notes = stepsCourseSheet.notes
                cutoffBarsCount = stepsCourseSheet.cutoffBarsCount
                cutoffNotesCount = stepsCourseSheet.cutoffNotesCount
            } else if (setting.actualMode() == Mode.DRILL) {
                notes = when {
                    transpose -> transpose(oldNotes!!, oldKey!!, true, Key.NATURAL, true)
                    else -> ScoreGenerator(Key.NATURAL, true).generateNotes()
                }
                // Drill sheets are always made or kept in NATURAL major, then moved to the drill
                // key. After that, accidentals are adjusted per bar.
                notes = transpose(notes, Key.NATURAL, true, key, true)
                notes = adjustAppearingAccidentals(notes, key, setting.quarterNotePerBar)
            } else {
                notes = ScoreGenerator(key, setting.actualIsMajor()).generateNotes()
            }
            // An empty score returns false before any view is changed.
            if (notes.isEmpty()) return false
        }
        generateInitialNoteIndexesForBars()
        transposeButton.visibility = when(setting.actualMode()) {
            Mode.DRILL -> View.VISIBLE
            else -> View.GONE
        }
        if (setting.instrumentAdjustment == Instrument.NONE) {
            instrumentShiftIndicator.visibility = View.GONE
        } else {
            instrumentShiftIndicator.visibility = View.VISIBLE
            val instrumentString = when(setting.instrumentAdjustment) {
                // Unreachable because of the check above. It is kept so the when stays exhaustive.
                Instrument.NONE -> ""
                Instrument.BFLAT -> getString(R.string.instrument_bflat)
                Instrument.A -> getString(R.string.instrument_a)
                Instrument.F -> getString(R.string.instrument_f)
                Instrument.EFLAT -> getString(R.string.instrument_eflat)
            }
            instrumentShiftIndicator.text = getString(R.string.instrument_shift_indicator, instrumentString)
        }
        val keyLabelStrings = getKeyLabelString()
        keyLabel1.text = keyLabelStrings[0]
        keyLabel2.text = keyLabelStrings[1]
        if (setting.actualMode() != Mode.DRILL && !setting.actualIsMajor() && setting.isScaleMode) {
            val minorScaleString = when(setting.actualMinorScale()) {
                MinorScale.NATURAL -> getString(R.string.natural_on_minor_scale_label)
                MinorScale.HARMONIC -> getString(R.string.harmonic_on_minor_scale_label)
            }
            minorScaleLabel.text = minorScaleString
            // Japanese labels use a smaller text size.
            val scale = if (getLanguage(applicationContext) == "ja") 12F else 14F
            minorScaleLabel.textSize = scale
            minorScaleContainerView.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the label's layout space, so the rest of the row does not shift.
            minorScaleContainerView.visibility = View.INVISIBLE
        }
        scoreContainerView.renderScore(notes, key)
        if (!newScore) {
            scoreContainerView.restoreScrollViewPosition()
            var noteIndex = 0
            // This replays the stored feedback. noteIndex follows notes in step with
            // actualPitchValueInPeriod, so that list must not be longer than notes. Rests get no
            // feedback, but the index still moves past them.
            for (resultedPitchValue in actualPitchValueInPeriod) {
                if (notes[noteIndex].nLetterNotation != "rest") {
                    totalNoteCount++
                    renderFeedback(
                        noteIndex,
                        resultedPitchValue,
                        resultedPitchValuesForHalfNoteInPeriod.get(noteIndex)
                    )
                }
                noteIndex++
            }
            // Clear the label first, and draw it again only if it was shown before this render.
            clearScoreLabel()
            if (scoreLabelRendered) {
                renderScoreLabel()
            }
        }
        if (setting.inStepsCourseMode()) {
            val course = setting.stepsCourse!!
            when (course) {
                Course.STANDARD -> {
                    if (setting.syllable == Syllable.MOVEABLE_DO) {
                        val stepId = setting.stepsCourseLevelId
                        // For moveable-do users, this popup appears once, on standard-course steps
                        // 9 or 10. The stored flag keeps it from showing again.
                        if (!setting.isSyllableForNontonalPopupAlreadyDisplayed && (stepId == 9 || stepId == 10)) {
                            displayAlertDialog(this, null, R.string.syllable_for_nontonal_message)
                            setting.isSyllableForNontonalPopupAlreadyDisplayed = true
                            storeSetting(this.applicationContext!!)
                        }
                    }
                }
                Course.MASTER_TREBLE, Course.MASTER_BASS -> {
                    if (setting.syllable == Syllable.MOVEABLE_DO) {
                        if (!setting.isSyllableForNontonalPopupAlreadyDisplayedForMaster) {
                            displayAlertDialog(this, null, R.string.syllable_for_nontonal_message_with_master_courses)
                            setting.isSyllableForNontonalPopupAlreadyDisplayedForMaster = true
                            storeSetting(this.applicationContext!!)
                        }
                    }
                }
                Course.CHORUBUNGEN_FIRST, Course.CHORUBUNGEN_SECOND -> {
                    if (!setting.isChorubungenPopupAlreadyDisplayed) {
                        displayAlertDialog(this, null, R.string.chorubungen_message)
                        setting.isChorubungenPopupAlreadyDisplayed = true
                        storeSetting(this.applicationContext!!)
                    }
                }
                else -> {}
            }
        }
        return true
    }

    private var cutoffBarsCount: Int = 0
    private var cutoffNotesCount: Int = 0
    private var initialNoteIndexesForBars: MutableList<Int> = mutableListOf()

    private fun generateInitialNoteIndexesForBars() {
        val quarterNotePerBar = setting.quarterNotePerBar
        var totalQuarterNoteLen = 0.0
        for ((index, note) in notes.withIndex()) {
            // A new bar starts at the first note, and again at the note right after the running
            // length reaches quarterNotePerBar. Lengths are doubles, so the check uses a 0.01
            // tolerance. Example: with 4.0 quarter notes per bar and lengths 1, 1, 2, 1, the bar
            // starts are indexes 0 and 3.
            if (index == 0 || abs(totalQuarterNoteLen - quarterNotePerBar) < 0.01) {
                initialNoteIndexesForBars.add(index)
                totalQuarterNoteLen = 0.0
            }
            totalQuarterNoteLen += note.nLength

        }
    }

    private fun getKeyLabelString(): Array<String> {
        val setting = setting

        if (setting.inDiagnosticMode()) {
            // Diagnostic mode shows no key label.
            return arrayOf("", "")
        }

        // Non-tonal scores get empty key labels.
        if (isTonal) {
            val letterSeeds = letterSeeds
            val clef = setting.actualClef()
            val majorKey = setting.actualIsMajor()
            val tonicLetterNotation =
                letterSeeds[getTonicIndexForLetterSeeds(clef, key, majorKey)]
            val tonicNote =
                convertLetterNotationToActualPitch(tonicLetterNotation, key)
            val tonalPitch =
                convertPitchToLetterNotation(tonicNote, key, false)
            var accidental = ""
            // The first character is the tonic letter, lowercased for minor keys. Any accidental
            // is the part after the first ":".
            var capital = tonalPitch.substring(0, 1)
            if (!majorKey) {
                capital = capital.lowercase(Locale.getDefault())
            }
            if (tonalPitch.splitToSequence(":").count() > 1) {
                accidental = tonalPitch.splitToSequence(":").elementAt(1)
            }
            val scale = if(!majorKey) {
                "minor"
            } else {
                "Major"
            }
            return arrayOf(capital + accidental, scale)
        }
        return arrayOf("", "")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is kept so it can be changed later.
        this.menu = menu
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_main, menu)
        return super.onCreateOptionsMenu(menu)
    }



}
