/*
 * Runs one sight-singing screen: it builds or loads a score for the current mode, plays it back,
 * reads sung pitch from a Pure Data patch and grades each note. setupScreen and generateScore
 * prepare the sheet, and startSightSinging posts periodic getpitch bangs and heartbeats on
 * main-looper Handlers timed from systemClockStartTime. pdListener folds the incoming values into
 * one pitch per note, calls renderFeedback and, after the last note, scores, stores and hands off
 * to the mode's follow-up. The Pd service is bound in onResume and torn down in onPause and after
 * every run. Grading counters are shared across these methods and zeroed in resetScore.
 */
package com.daldavel.android.sightsinging.sightsing

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ComponentName
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldavel.android.sightsinging.Accidental
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.DATA_POINTS_PER_QUARTER_NOTE
import com.daldavel.android.sightsinging.DOUBLE_COMPARISON_ERROR
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.Effects
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.IndicatorDisplay
import com.daldavel.android.sightsinging.Instrument
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.KeySignatureTextDisplay
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.MAX_FLAGGED_SHEETS_COUNT
import com.daldavel.android.sightsinging.Metronome
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.RATING_POPUP_REQUIRED_TOTAL_COUNT
import com.daldavel.android.sightsinging.REQUEST_CODE_RECORD_AUDIO
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.SCORE_GREEN_BORDER
import com.daldavel.android.sightsinging.SCORE_REQUIRED_FOR_MEDAL
import com.daldavel.android.sightsinging.SCORE_YELLOW_BORDER
import com.daldavel.android.sightsinging.ScoreCategory
import com.daldavel.android.sightsinging.ScoreGenerator
import com.daldavel.android.sightsinging.Stem
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.Swipe
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.Syllable
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.TonicButtonMode
import com.daldavel.android.sightsinging.Tuplet
import com.daldavel.android.sightsinging.UnlockCode
import com.daldavel.android.sightsinging.adjustAppearingAccidentals
import com.daldavel.android.sightsinging.adjustPitchBasedOnOctaveAndInstrumentChoices
import com.daldavel.android.sightsinging.classifyPitch
import com.daldavel.android.sightsinging.completedSound
import com.daldavel.android.sightsinging.convertDipToPx
import com.daldavel.android.sightsinging.convertLetterNotationToActualPitch
import com.daldavel.android.sightsinging.convertPitchToLetterNotation
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.databinding.ActivityMainBinding
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticSheet
import com.daldavel.android.sightsinging.diagnostic.getNextDiagnosticReportForTraining
import com.daldavel.android.sightsinging.diagnostic.getNextDiagnosticStepAndReport
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TodaysTrainingAdapterSmall
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TrainingCompletion
import com.daldavel.android.sightsinging.diagnostic.todaystraining.convertDiagnosticReportForTraining
import com.daldavel.android.sightsinging.diagnostic.todaystraining.getTrainingSheet
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.dynamicscoreimage.DynamicScoreImageFragment
import com.daldavel.android.sightsinging.festivalSound
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getLetterSeeds
import com.daldavel.android.sightsinging.getPlayStoreUrl
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.getTonicIndexForLetterSeeds
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.letterSeeds
import com.daldavel.android.sightsinging.notification.removeScheduledNotification
import com.daldavel.android.sightsinging.openUrl
import com.daldavel.android.sightsinging.playHeartbeat
import com.daldavel.android.sightsinging.playNote
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.assistant.AssistantFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.report.ReportActivity
import com.daldavel.android.sightsinging.report.addExerciseResult
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.scorecontainer.pixelOfBarWidth
import com.daldavel.android.sightsinging.scorecontainer.pixelOfSpaceBeforeInitialNote
import com.daldavel.android.sightsinging.setHeartbeatVolume
import com.daldavel.android.sightsinging.setSampleRate
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.setting.SettingsActivity
import com.daldavel.android.sightsinging.setupRecordedAttempt
import com.daldavel.android.sightsinging.startPlayer
import com.daldavel.android.sightsinging.startRecorder
import com.daldavel.android.sightsinging.steps.convertGivenScoreDataToStepsCourseSheet
import com.daldavel.android.sightsinging.steps.getCommentary
import com.daldavel.android.sightsinging.steps.getCourseTitle
import com.daldavel.android.sightsinging.steps.getItemCountWithCourse
import com.daldavel.android.sightsinging.steps.getScoreCategory
import com.daldavel.android.sightsinging.steps.getScorePassMarkWithCourse
import com.daldavel.android.sightsinging.steps.readScoreData
import com.daldavel.android.sightsinging.stopPlayer
import com.daldavel.android.sightsinging.stopRecorder
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.transpose
import com.daldavel.android.sightsinging.updateTodayCount
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.time.LocalDate
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.roundToInt
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import org.puredata.android.io.AudioParameters
import org.puredata.android.service.PdService
import org.puredata.android.utils.PdUiDispatcher
import org.puredata.core.PdBase
import org.puredata.core.PdListener
import org.puredata.core.utils.IoUtils

/**
 * Fragment tags for the dialogs. onCreate finds restored dialogs by the same tag strings, so a tag
 * passed to show and the tag looked up there must stay identical, or a restored dialog keeps no
 * callbacks.
 */
private const val DIALOG_RATE_ASK_FOR_FEEDBACK = "DialogRateAskForFeedback"
private const val DIALOG_RATE_MAIN = "DialogRateMain"
private const val DIALOG_RATE_ASK_FOR_RATING = "DialogRateAskForRating"
private const val DIALOG_DYNAMIC_SCORE_IMAGE = "DialogDynamicScoreImage"
private const val DIALOG_COMMENTARY = "DialogCommentary"
private const val DIALOG_ASSISTANT = "DialogAssistant"
private const val DIALOG_MINOR_SCALE = "DialogMinorScale"
private const val DIALOG_TEMPO = "DialogTempo"

/**
 * Tag of the key picker that transposeButton opens for drill mode.
 */
private const val DIALOG_DRILL_KEY = "DialogDrillKey"

/**
 * Tags of the two diagnostic dialogs; the same strings are the values dialogToBeDisplayed holds
 * while a dialog waits for the activity to be resumed.
 */
private const val DIALOG_DIAGNOSTIC_REPORT = "DialogDiagnosticReport"
private const val DIALOG_DIAGNOSTIC_STEP_TRANSITION = "DialogDiagnosticStepTransition"

/**
 * Log tag for Pure Data messages; the Pd methods below and SightSingingPdDispatcher log under the
 * same text.
 */
private const val PD_TAG = "PD in SightSinging"
/**
 * Recorded attempt in filesDir; clearRecording deletes the file of this name before
 * setupRecordedAttempt prepares a new one.
 */
private const val RECORDING_FILE_NAME = "recordedAttempt.wav"

/**
 * Starting value of sampleRate, and the rate getMinSampleRate falls back to when neither candidate
 * reports a usable buffer size.
 */
private const val DEFAULT_MIN_SAMPLE_RATE = 44100

/**
 * Seconds setupScreen waits before enabling controls when it redraws an existing score while a
 * non-zero saved indicator bar is in effect; the score view restores its scroll position in that
 * case.
 */
const val SCREEN_SETUP_TIME_FOR_SCROLL_POSITION = 2

/**
 * Keys for the run state that onSaveInstanceState writes and onCreate reads back; each value must
 * be written and read under identical strings.
 */
private const val BUNDLE_KEY_INDICATOR_BAR_INDEX = "indicatorBarIndex"
private const val BUNDLE_KEY_CUTOFF_BARS_COUNT = "cutoffBarsCount"
private const val BUNDLE_KEY_CUTOFF_NOTES_COUNT = "cutoffNotesCount"
private const val BUNDLE_KEY_NEW_DIAGNOSTIC_REPORT = "newDiagnosticReport"
private const val BUNDLE_KEY_DIALOG_TO_BE_DISPLAYED = "dialogToBeDisplayed"

/**
 * Keys for the sheet, its key, the per-note sung pitches and the half-note map, which let a
 * recreated activity redraw the grading without a new run.
 */
private const val BUNDLE_KEY_NOTES = "notes"
private const val BUNDLE_KEY_KEY = "key"
private const val BUNDLE_KEY_ACTUAL_PITCH_VALUE_IN_PERIOD = "actualPitchValueInPeriod"
private const val BUNDLE_KEY_RESULTED_PITCH_VALUES_FOR_HALF_NOTE_IN_PERIOD = "resultedPitchValuesForHalfNoteInPeriod"
private const val BUNDLE_KEY_SYLLABLE_HIDDEN = "syllableHidden"
private const val BUNDLE_KEY_KEY_LABEL_HIDDEN = "keyLabelHidden"
private const val BUNDLE_KEY_SCORE_LABEL_RENDERED = "scoreLabelRendered"

private const val TAG = "SightSingingActivity"

/**
 * Seconds added after initialWaitingTime before the first getpitch bang is sent and before
 * pdListener starts accepting samples.
 */
private const val PD_FIDDLE_DELAY = 0.023219954648526078

/**
 * Implements each dialog's callback interface so that onCreate can hand this activity back to
 * dialogs the fragment manager restores; SwipeGestureListener.Receiver routes swipes to the item
 * and next buttons.
 */
class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks, RateMainFragment.Callbacks, AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks, KeyPickerFragment.Callbacks, SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks, DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    /**
     * When the Pd service binds, audio starts at once only if recording permission is already
     * granted; otherwise the permission request is made, and its result reaches initPd through
     * onRequestPermissionsResult.
     */
    private val pdConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            pdService = (service as PdService.PdBinder).service
            if (!isRecordingAudioPermitted()) {
                ActivityCompat.requestPermissions(
                    this@SightSingingActivity,
                    arrayOf(Manifest.permission.RECORD_AUDIO),
                    REQUEST_CODE_RECORD_AUDIO
                )
            } else {
                initPd()
            }
        }

        // Nothing is cleared here; pdService keeps its last value until the next connection or
        // until cleanupPd's unbind fails.
        override fun onServiceDisconnected(name: ComponentName?) {
        }
    }

    /**
     * Receives every message from PdBase once initPd installs it; initPd attaches pdListener to
     * the pitch receiver and cleanupPd releases it.
     */
    private val pdDispatcher = object : PdUiDispatcher() {}

    /**
     * Menu items looked up in onPrepareOptionsMenu. They are null until the menu exists, so
     * enableControls, disableControls and updateScoreLocationIndicator reach them only through ?.
     */
    private var scoreImageButton: MenuItem? = null
    private var scaleView: MenuItem? = null
    private var commentaryButton: MenuItem? = null
    private var reportButton: MenuItem? = null
    private var settingButton: MenuItem? = null

    /**
     * Indicator bar restored from saved state; it is handed to scoreContainerView.initialize and
     * decides setupScreen's enable delay. It is 0 on a first start.
     */
    private var savedIndicatorBarIndex = 0

    /**
     * Note the sight-singing timer is currently in; advanced by the timer runnable in
     * startSightSinging and reset in stopSightSinging. pdListener keeps its own count and does not
     * read this.
     */
    private var currentNoteIndex = 0

    /**
     * Diagnostic result chosen by processDiagnosticStepTransition; read by
     * DiagnosticStepTransitionAction, the report dialog and onSaveInstanceState.
     */
    var newDiagnosticReport: DiagnosticReport? = null

    // popups
    private var dialogToBeDisplayed: String? = null

    /**
     * Seconds since systemClockStartTime at which the note being collected begins. pdListener
     * ignores samples earlier than this and adds each closed note's length to it.
     */
    private var accumulatedTimeReceiveFloat = 0.0
    /**
     * How many octaves, 0 to 2, the current notes may be shifted up or down; set by setupOctave
     * and used to decide whether an octave alert can suggest a shift.
     */
    private var allowedHigherOctave = 0
    private var allowedLowerOctave = 0
    /**
     * Per-run counts of misses whose sung pitch comes within 5 of the target after removing a 12
     * or 24 offset; renderFeedback fills them and pdListener compares each with
     * goodOctaveIndicator.
     */
    private var badOctaveIndicatorOneAbove = 0
    private var badOctaveIndicatorOneBelow = 0
    private var badOctaveIndicatorTwoAbove = 0
    private var badOctaveIndicatorTwoBelow = 0
    lateinit var binding: ActivityMainBinding
    /**
     * Whether the current steps course item has commentary; enableControls re-enables the
     * commentary item only when true.
     */
    private var commentaryButtonAvailable = false
    /**
     * Credit for the run: 1 per exact note and 0.5 per note within 1, so it can hold halves, e.g.
     * 7.5.
     */
    private var correctNoteCount = 0.0
    /**
     * Trailing bars and notes of a steps course sheet that are neither sung nor played; zero in
     * other modes.
     */
    private var cutoffBarsCount = 0
    private var cutoffNotesCount = 0
    /**
     * Sheet this screen appended to the session's flagged list outside flagged mode, kept so that
     * unchecking the flag removes that same object.
     */
    private var flaggedSheetAddedUnderNonFlaggedMode: FlaggedSheet? = null
    /**
     * Makes the next setupScreen build a new score whatever its arguments say; setupScreen clears
     * it after reading it.
     */
    private var forceNewScore = false
    /**
     * Notes sung within 5 of the target, exact hits included; the octave alert fires only when a
     * shifted range beats this count.
     */
    private var goodOctaveIndicator = 0
    /**
     * Heartbeats fired in the current run; its remainder by the accent group size selects strong
     * beats.
     */
    private var heartBeatHandlerCounter = 0
    /**
     * True while playback or singing runs; buttons, menu actions and item moves check these flags
     * and ignore input meanwhile.
     */
    private var inPlaying = false
    private var inSightSinging = false
    //waitingTimeGap + measure
    private var initialWaitingTime = 0.0
    /**
     * Whether the sheet on screen is flagged; it drives the switch, the icon tint and the icon's
     * dimming in enable/disable.
     */
    private var isFlagged = false
    /**
     * Hides the key labels; forced on in real steps mode and diagnostic mode and carried across
     * recreation.
     */
    private var keyLabelHidden = false
    /**
     * Seconds into the score where the current recording began; startPlaying offsets recorded
     * playback by it.
     */
    private var lastRecordingStartTime = 0.0
    /**
     * Not private because ModeValueChangedAnimatorListener and MoveToItemAnimatorListener restore
     * these views' opacity after a fade.
     */
    lateinit var levelInfoContainer: LinearLayout
    lateinit var levelLabel: TextView
    private var menu: Menu? = null
    /**
     * Not private so ReceiveFloatShowEffects can pulse them; setupOctave hides, checks and enables
     * them.
     */
    lateinit var octaveHigherControl: RadioGroup
    lateinit var octaveLowerControl: RadioGroup
    /**
     * Handle from PdBase.openPatch; 0 means no patch is open, which makes startAudio load one.
     */
    private var patchHandle = 0
    /**
     * When true, setupScreen keeps isFlagged and the added sheet instead of recomputing them;
     * onResume sets it back to false after one use.
     */
    private var sameFlaggedStatus = false
    /**
     * Scale-mode switch inside the scale_view action view; null until onPrepareOptionsMenu, which
     * attaches scaleSwitchValueChanged.
     */
    private var scaleSwitch: SwitchCompat? = null
    lateinit var scoreContainerView: ScoreContainerView
    /**
     * Set once a run reaches its end, so the score label is shown again when the screen is redrawn
     * after recreation.
     */
    private var scoreLabelRendered = false
    /**
     * Length of a quarter note in seconds, copied from settings by setTimingConstants.
     */
    private var secondPerQuarterNote = 0.0
    /**
     * Number of timer ticks posted in this run; the next tick's absolute time is computed from it.
     */
    private var sightSingingHandlerCounter = 0
    /**
     * Index of the first note of the bar where singing began; entry i of actualPitchValueInPeriod
     * belongs to notes[startNoteIndex + i].
     */
    private var startNoteIndex = 0
    // Compared with SystemClock.uptimeMillis() to time the incoming pitch values.
    private var systemClockStartTime = 0L
    lateinit var tempoContainerView: View
    /**
     * Today's exercise count inside the report action view; until the menu is prepared,
     * updateTodayCount receives null.
     */
    private var todayCountText: TextView? = null
    /**
     * Non-rest notes graded in this run; the score is correctNoteCount divided by it.
     */
    private var totalNoteCount = 0
    /**
     * Seconds of blank space before the first note, scaled from one bar; heartbeats and playback
     * start after it.
     */
    private var waitingTimeGap = 0.0
    /**
     * A private monitor object, so code outside this class cannot synchronize on it.
     * Guards pdService and patchHandle across startAudio, stopAudio and cleanupPd. The monitor is
     * reentrant, so the nested stopAudio call in cleanupPd does not block.
     */
    private val lock = Any()
    /**
     * Single worker thread, so exercise results are written one at a time and in the order runs
     * finish.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Shown after a finished practice run in a steps course to say the grade was not recorded.
     */
    private lateinit var gradeNotStoredLabel: TextView
    /**
     * Notes of the sheet on screen; the indexes in actualPitchValueInPeriod, the half-note map and
     * initialNoteIndexesForBars all refer to this list.
     */
    private lateinit var notes: List<Note>
    /**
     * Play in-app review client created in onCreate; pdListener uses it for the review prompt.
     */
    private lateinit var reviewManager: ReviewManager

    /**
     * One value per note since startNoteIndex, rests included, as stored after snapping; saved and
     * restored with the activity state.
     */
    private var actualPitchValueInPeriod: MutableList<Double> = mutableListOf()
    /**
     * Raw samples for the note being collected; pdListener clears it each time it closes a note.
     */
    private var rawPitchData: MutableList<Double> = mutableListOf()
    /**
     * Session state shared with other screens: flagged sheets and the current one, the diagnostic
     * step and sheet, and the training sheet.
     */
    private val sightSingingRepository = SightSingingRepository.get()

    // Collects pitch values from Pure Data, scores each note and handles the end of the exercise.
    private val pdListener = object : PdListener.Adapter() {
        // Called for each value the patch sends on the pitch receiver. Samples are grouped per
        // note: once a note has enough of them or its time window has passed, the group is reduced
        // to one pitch, snapped to the target when close, graded and drawn, and the next note
        // starts. After the final graded note the run is scored, stored and followed up by mode.
        override fun receiveFloat(source: String?, x: Float) {
            // Index of the note now collecting samples: notes already closed plus the start
            // offset. Example: a run started at note 8 with 3 notes closed is collecting note 11.
            val noteHavePitchCount = actualPitchValueInPeriod.size + startNoteIndex
            // All notes before the cutoff notes are closed, so later samples from the trailing
            // timer ticks are dropped.
            if (noteHavePitchCount == notes.size - cutoffNotesCount) {
                return
            }
            // Seconds since the run began, on the same clock as the timer runnable.
            val time = (SystemClock.uptimeMillis() - systemClockStartTime)/1000f
            // Samples from before the current note's start, such as the count-in for the first
            // note, are ignored.
            if(time > accumulatedTimeReceiveFloat) {
                rawPitchData.add(x.toDouble())
                // Length in quarter notes, e.g. 2.0 for a half note.
                val currentNoteLengthInQuarterNote = notes[noteHavePitchCount].nLength
                val currentNoteIntervalInSeconds = secondPerQuarterNote * currentNoteLengthInQuarterNote
                // Latest time to close the current note: its end plus half of its length.
                val currentNoteTotalValueReceiveIntervalShouldHappen = accumulatedTimeReceiveFloat + currentNoteIntervalInSeconds + currentNoteIntervalInSeconds * 0.5
                // Close the current note once enough samples have arrived or its time window has passed.
                if(
                        rawPitchData.size >= (currentNoteLengthInQuarterNote*DATA_POINTS_PER_QUARTER_NOTE).roundToInt()
                        || time >= currentNoteTotalValueReceiveIntervalShouldHappen
                        ) {
                    // The next note starts exactly one note length later regardless of when this
                    // one closed, so a late close does not shift later notes.
                    accumulatedTimeReceiveFloat += currentNoteIntervalInSeconds

                    // Worked trim: 10 samples give cutoffCount 4, so only sorted indexes 4 and 5
                    // are averaged; 1 or 2 samples give cutoffCount 0 and all are kept.
                    val sortedList = rawPitchData.sorted()
                    val cutoffCount = (sortedList.size * 0.4).toInt()
                    var accumulatedRawPitchValue = 0.0
                    var accumulatedCounter = 0

                    /**
                     * Trim 40% from each end of the sorted samples and average the remaining
                     * positive values.
                     */
                    for (i in cutoffCount until (sortedList.size - cutoffCount)) {
                        val value = sortedList[i]
                        if (value > 0) {
                            accumulatedRawPitchValue += value
                            accumulatedCounter++
                        }
                    }
                    // Zero and negative samples are skipped in the loop above; if none remain the
                    // note gets 0.0.
                    val resultedPitchValueRaw = if (accumulatedCounter == 0) {
                        0.0
                    } else {
                        (accumulatedRawPitchValue / accumulatedCounter)
                    }

                    // Adjust the pitch for the octave adjustment and instrument settings.
                    val resultedPitchValue = adjustPitchBasedOnOctaveAndInstrumentChoices(
                        resultedPitchValueRaw)

                    // classifyPitch gives the value that is stored and drawn; the unclassified
                    // value is still the one tested against the 0.75 tolerance below.
                    var adjustedResultedPitchValue: Double = classifyPitch(resultedPitchValue)
                    actualPitchValueInPeriod.add(adjustedResultedPitchValue)


                    // Same index as noteHavePitchCount now that this note's value has been
                    // appended.
                    val currentNoteIndex = actualPitchValueInPeriod.size + startNoteIndex - 1
                    val currentNote = notes[currentNoteIndex]
                    // Rests keep their stored value but are neither graded nor drawn.
                    if(currentNote.nLetterNotation != "rest") {
                        totalNoteCount += 1

                        // If the sung pitch is within 0.75 of the expected pitch, above or below,
                        // it is taken as the expected pitch.
                        val soundingPitch = currentNote.nPitch
                        // Example: target 60 and an adjusted value of 60.6 differ by 0.6, so the
                        // stored value becomes exactly 60 and renderFeedback's equality test
                        // counts the note correct.
                        if(abs(soundingPitch - resultedPitchValue) <= 0.75) {
                            actualPitchValueInPeriod.removeAt(actualPitchValueInPeriod.size - 1)
                            adjustedResultedPitchValue = soundingPitch
                            actualPitchValueInPeriod.add(adjustedResultedPitchValue)
                        }

                        // Filled only for notes of length 2.0, whose halves are judged separately
                        // so that a wrong half note can be drawn as two quarter notes.
                        val resultedPitchValuesForHalfNote: MutableList<Double> = mutableListOf()

                        if(currentNote.nLength == 2.0) {
                            // Example: 9 samples split into the first 4 and the last 5.
                            val midPoint = rawPitchData.size / 2
                            val list1 = rawPitchData.subList(0, midPoint)
                            val list2 = rawPitchData.subList(midPoint, rawPitchData.size)

                            val firstHalfValue = list1.sorted()
                            // Each half is trimmed like the whole note, but the cutoff count from
                            // the first half's size is used for both halves; with 4 and 5 samples
                            // it is 1 for each.
                            val halfCutoffCount = (firstHalfValue.size * 0.4).toInt()
                            var halfAccumulatedRawPitchValue = 0.0
                            var halfAccumulatedCounter = 0
                            for (j in halfCutoffCount until (firstHalfValue.size - halfCutoffCount)) {
                                val value = firstHalfValue[j]
                                if (value > 0) {
                                    halfAccumulatedRawPitchValue += value
                                    halfAccumulatedCounter++
                                }
                            }

                            val halfResultedPitchValueRaw = if (halfAccumulatedCounter == 0) {
                                0.0
                            } else {
                                (halfAccumulatedRawPitchValue / halfAccumulatedCounter)
                            }
                            val resultedPitchValueForHalfNote1 = adjustPitchBasedOnOctaveAndInstrumentChoices(
                                halfResultedPitchValueRaw)
                            val adjustedResultedPitchValueForFirstHalfNote: Double = classifyPitch(resultedPitchValueForHalfNote1)
                            resultedPitchValuesForHalfNote.add(adjustedResultedPitchValueForFirstHalfNote)

                            val secondHalfValue = list2.sorted()
                            var halfAccumulatedRawPitchValue2 = 0.0
                            var halfAccumulatedCounter2 = 0
                            for (j in halfCutoffCount until (secondHalfValue.size - halfCutoffCount)) {
                                val value = secondHalfValue[j]
                                if (value > 0) {
                                    halfAccumulatedRawPitchValue2 += value
                                    halfAccumulatedCounter2++
                                }
                            }

                            val halfResultedPitchValueRaw2 = if (halfAccumulatedCounter2 == 0) {
                                0.0
                            } else {
                                (halfAccumulatedRawPitchValue2 / halfAccumulatedCounter2)
                            }
                            val resultedPitchValueForHalfNote2 = adjustPitchBasedOnOctaveAndInstrumentChoices(
                                halfResultedPitchValueRaw2)
                            val adjustedResultedPitchValueForSecondHalfNote: Double = classifyPitch(resultedPitchValueForHalfNote2)
                            resultedPitchValuesForHalfNote.add(adjustedResultedPitchValueForSecondHalfNote)



                            // Kept by note index so generateScore can redraw the split feedback
                            // after recreation.
                            resultedPitchValuesForHalfNoteInPeriod[currentNoteIndex] = resultedPitchValuesForHalfNote
                        }
                        // Receives the snapped value and the two half values.
                        renderFeedback(currentNoteIndex, adjustedResultedPitchValue, resultedPitchValuesForHalfNote)
                    }

                    // The next note collects from an empty list.
                    rawPitchData.clear()

                    // A run is scored and stored only when it started at the first bar; a run
                    // started at a later bar shows feedback but ends without a score.
                    val shouldStartStoringData = startNoteIndex == 0 && actualPitchValueInPeriod.size == notes.size - cutoffNotesCount
                    if(shouldStartStoringData) {
                        // All notes of the exercise are done: score it, store the result and move on.
                        renderScoreLabel()
                        scoreLabelRendered = true


                        val setting = setting


                        // Example: 7.5 credits over 10 graded notes give 75. When every note is a
                        // rest, 0.0 / 0 is NaN and toInt yields 0.
                        val score: Int = (100 * (correctNoteCount/totalNoteCount)).toInt()
                        // Only real-mode steps runs hand the score to the level manager, whose
                        // result says whether, and by which rule, the next level unlocks.
                        var resetScope = UnlockCode.NONE
                        if (setting.inStepsCourseMode() && setting.stepsMode == StepsMode.REAL) {
                            resetScope = setting.levelManager.updateScore(applicationContext, score, setting.stepsCourse!!, setting.stepsCourseLevelId, setting.stepsCourseItemId)
                        }
                        // A single-thread executor runs these writes one at a time in submission
                        // order, off the listener's thread; today's count is shown once written.
                        executor.execute {
                            val settingInSeparateThread = setting
                            // The report level is derived from settings at the time the task runs
                            // on the worker thread.
                            val reportLevel: ReportLevel = settingInSeparateThread.determineReportLevel()

                            addExerciseResult(score, reportLevel, applicationContext)
                            runOnUiThread { updateTodayCount(todayCountText, applicationContext) }
                        }

                        // Octave check: if more notes matched a shifted range than matched the
                        // target, suggest that shift, but only when the octave control still has
                        // room in that direction. Branches are tried two-above, one-above,
                        // one-below, two-below, so the first range that beats goodOctaveIndicator
                        // wins even if a later one is larger.
                        var octaveAlertMessageId: Int
                        var octaveAlertTitleId: Int
                        var alertNeeded: Boolean

                        // Example: allowedHigherOctave 2 with octaveAdjustment 0 leaves room for
                        // two octaves, so the alert shows; with octaveAdjustment 1 the difference
                        // is 1 and it is suppressed.
                        if (goodOctaveIndicator < badOctaveIndicatorTwoAbove) {
                            if (allowedHigherOctave - setting.octaveAdjustment < 2) {
                                alertNeeded = false
                                octaveAlertTitleId = 0
                                octaveAlertMessageId = 0
                            } else {
                                alertNeeded = true
                                octaveAlertTitleId = R.string.two_octaves_higher_alert_title
                                octaveAlertMessageId = R.string.two_octaves_higher_alert_content
                            }
                        } else if (goodOctaveIndicator < badOctaveIndicatorOneAbove) {
                            if (allowedHigherOctave - setting.octaveAdjustment < 1) {
                                alertNeeded = false
                                octaveAlertTitleId = 0
                                octaveAlertMessageId = 0
                            } else {
                                alertNeeded = true
                                octaveAlertTitleId = R.string.an_octave_higher_alert_title
                                octaveAlertMessageId = R.string.an_octave_higher_alert_content
                            }
                        } else if (goodOctaveIndicator < badOctaveIndicatorOneBelow) {
                            // octaveAdjustment is negative when shifted down, so adding it gives
                            // the remaining downward room: allowedLowerOctave 1 with adjustment -1
                            // gives 0, and no alert.
                            if (allowedLowerOctave + setting.octaveAdjustment < 1) {
                                alertNeeded = false
                                octaveAlertTitleId = 0
                                octaveAlertMessageId = 0
                            } else {
                                alertNeeded = true
                                octaveAlertTitleId = R.string.an_octave_lower_alert_title
                                octaveAlertMessageId = R.string.an_octave_lower_alert_content
                            }
                        } else if (goodOctaveIndicator < badOctaveIndicatorTwoBelow) {
                            if (allowedLowerOctave + setting.octaveAdjustment < 2) {
                                alertNeeded = false
                                octaveAlertTitleId = 0
                                octaveAlertMessageId = 0
                            } else {
                                alertNeeded = true
                                octaveAlertTitleId = R.string.two_octaves_lower_alert_title
                                octaveAlertMessageId = R.string.two_octaves_lower_alert_content
                            }
                        } else {
                            alertNeeded = false
                            octaveAlertTitleId = 0
                            octaveAlertMessageId = 0
                        }

                        // An octave alert replaces every follow-up below for this run: no
                        // diagnostic or training transition, steps course handling, celebration or
                        // rating prompt happens after it; its action only pulses the octave
                        // controls.
                        if(alertNeeded) {
                            displayAlertDialog(this@SightSingingActivity,
                                getString(octaveAlertTitleId),
                                (getString(octaveAlertMessageId)+ " " +
                                        getString(R.string.octave_alerts_additional_content)),
                                ReceiveFloatShowEffects(this@SightSingingActivity)
                            )

                        } else if (setting.inDiagnosticMode()) {
                            // Each finished diagnostic sheet advances the step chain; a run while
                            // the session is already at END is only logged.
                            val diagnosticStepInSession = sightSingingRepository.diagnosticStepInSession
                            if (diagnosticStepInSession != DiagnosticStep.END) {
                                processDiagnosticStepTransition(score)
                            } else {
                                Log.w("SightSingingActivity", "[Warning] Should not call processDiagnosticStepTransition() with DiagnosticStep.End")
                            }
                        } else if (setting.inTrainingMode()) {
                            // Training mode records the score on the current training step.
                            processTrainingTransition(score)
                        } else if (setting.inStepsCourseMode()) {
                            // Steps course handling runs for both real and practice mode; the !!
                            // relies on a course being set in that mode.
                            val stepsCourse = setting.stepsCourse!!

                            val stepsCourseLevelId = setting.stepsCourseLevelId
                            val stepsCourseItemId = setting.stepsCourseItemId
                            val levelManager = setting.levelManager

                            // A perfect run celebrates here unless a level unlock celebrates later.
                            if (correctNoteCount.toInt() == totalNoteCount) {
                                // When an unlock is pending, the unlock block below calls
                                // festivalize itself, so a perfect run that also unlocks
                                // celebrates once.
                                if (resetScope == UnlockCode.NONE) {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        festivalize()
                                    }, 1500)
                                }
                            }

                            when (setting.stepsMode) {
                                StepsMode.REAL -> {
                                    // A real run's grade counts, so the not-stored label is
                                    // hidden.
                                    gradeNotStoredLabel.visibility = View.INVISIBLE

                                    if (resetScope != UnlockCode.NONE) {
                                        // The level after the current one is unlocked in the level
                                        // manager right away; the message follows 1.5 s later.
                                        val levelIdToBeUnlocked = stepsCourseLevelId + 1
                                        levelManager.unlockLevelWithCourse(applicationContext, stepsCourse, levelIdToBeUnlocked)

                                        Handler(Looper.getMainLooper()).postDelayed({
                                            festivalize()

                                            // The message names the rule that unlocked the level:
                                            // the last item's result, formatted with the level id
                                            // and 90, or the level average against the course pass
                                            // mark. UnlockCode.NONE cannot reach here because of
                                            // the enclosing check.
                                            val UnlockMessage = when (resetScope) {
                                                UnlockCode.BY_LAST_ITEM -> resources.getString(R.string.level_unlocked_by_last_item_message, stepsCourseLevelId, 90)
                                                UnlockCode.BY_ALL_ITEM_AVERAGE -> {
                                                    val scorePassMark = getScorePassMarkWithCourse(stepsCourse, stepsCourseLevelId)
                                                    resources.getString(R.string.level_unlocked_by_all_item_average_message, stepsCourseLevelId, scorePassMark)
                                                }
                                                UnlockCode.NONE -> error { "No unlock message for UnlockCode.NONE" }
                                            } + " " + resources.getString(R.string.level_unlocked_additional_message, levelIdToBeUnlocked)

                                            AssistantFragment.newInstance(UnlockMessage, false)
                                                    .show(supportFragmentManager, "DialogAssistant")
                                        }, 1500)
                                    }

                                    // Refreshes the recorded score, pass mark and average labels
                                    // after the score was submitted.
                                    updateStepsCourseLevelData()
                                }
                                StepsMode.PRACTICE -> {
                                    // Practice runs show the not-stored label and call updateScore
                                    // with -10 instead of the run's score.
                                    gradeNotStoredLabel.visibility = View.VISIBLE
                                    levelManager.updateScore(applicationContext, -10, stepsCourse, stepsCourseLevelId, stepsCourseItemId)

                                }
                                else -> {}
                            }
                        }
                        else if(correctNoteCount >= totalNoteCount * 8 / 10){
                            // Outside the special modes, a run scoring at least 80 percent may
                            // celebrate and prompt for a rating 1.5 s later. The threshold uses
                            // integer division: 9 graded notes give 72 / 10 = 7, so 7 credits
                            // pass.
                            Handler(Looper.getMainLooper()).postDelayed({
                                // Only a perfect run gets the confetti.
                                if (correctNoteCount.toInt() == totalNoteCount) {
                                    festivalize()
                                }

                                // Calculate whether to show the first rate me dialogue.
                                val reportTotal: Map<ReportKey, Int>? = setting.reportDataTotal.levelsData[ReportLevel.ALL]
                                // Count of all recorded exercises; null when there is no report
                                // data, which skips both prompts.
                                val totalExerciseCount = reportTotal?.get(ReportKey.COUNT)
                                // The app's own rating dialog appears once, after the required
                                // number of exercises; the stored flag keeps it from repeating.
                                if (!setting.isRatingPopupAlreadyDisplayed) {
                                    if (totalExerciseCount != null && totalExerciseCount >= RATING_POPUP_REQUIRED_TOTAL_COUNT) {
                                        val dialogRateMain = RateMainFragment()
                                        dialogRateMain.callbacks = this@SightSingingActivity
                                        dialogRateMain.show(supportFragmentManager, "DialogRateMain")
                                        setting.isRatingPopupAlreadyDisplayed = true
                                        storeSetting(applicationContext)
                                    }
                                } else {
                                    // Version name recorded after a review flow ends. The Play
                                    // review flow is requested only when the count is a multiple
                                    // of the required count and this name differs from the one
                                    // stored, so each version name prompts at most once after
                                    // completion.
                                    val currentApplicationVersionName = "2023.56"
                                    // If there is a new update, this all happens again from the beginning.
                                    if(totalExerciseCount != null && totalExerciseCount % RATING_POPUP_REQUIRED_TOTAL_COUNT == 0 && currentApplicationVersionName != setting.lastVersionPromptedForReview){
                                        // Ask Google Play for the in-app review flow.
                                        val request = reviewManager.requestReviewFlow()
                                        request.addOnCompleteListener { request ->
                                            if (request.isSuccessful) {
                                                val reviewInfo = request.result
                                                // Completion is recorded without looking at the
                                                // flow's result, so any finished flow counts as
                                                // prompted.
                                                val flowAskReview = reviewManager.launchReviewFlow(this@SightSingingActivity, reviewInfo)
                                                flowAskReview.addOnCompleteListener {
                                                    setting.lastVersionPromptedForReview = currentApplicationVersionName
                                                    storeSetting(applicationContext)
                                                }
                                            } else {
                                                // There was some problem, log the error code.
                                                val reviewErrorCode = (request.exception as ReviewException).errorCode
                                                Log.e("SightSingingActivity", "[Error] Failed to get a review info: $reviewErrorCode")
                                            }
                                        }
                                    }
                                }
                            }, 1500)
                        }
                    }
                }
            }
        }
    }

    /**
     * Not private; setupScreen and updateDiagnosticModeUI set it and onCreate restores it.
     */
    var syllableHidden: Boolean = false

    // Pure Data related
    private var pdService: PdService? = null

    /**
     * Rate given to the Pd service and to setSampleRate; initAudio sets it to the larger of the
     * minimum usable rate and AudioParameters' suggestion.
     */
    private var sampleRate = DEFAULT_MIN_SAMPLE_RATE

    /**
     * Index of the first note of each bar; startSightSinging maps the indicator bar to
     * startNoteIndex through it.
     */
    private var initialNoteIndexesForBars: MutableList<Int> = mutableListOf()
    /**
     * Cleared together with the other per-score lists when generateScore makes a new score.
     */
    private var targetPitchInPeriod: MutableList<Double> = mutableListOf()
    /**
     * Pitches of the two halves of each graded half note, keyed by note index; saved as JSON in
     * onSaveInstanceState.
     */
    private var resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, MutableList<Double>> = mutableMapOf()
    private lateinit var scoreLabel: TextView
    private lateinit var medalImage: ImageView
    /**
     * Key of the sheet on screen; chosen in generateScore and needed for feedback spelling, key
     * labels and the tonic button.
     */
    private lateinit var key: Key

    /**
     * Main-looper handlers whose queued tasks are cancelled with removeCallbacksAndMessages(null);
     * sightSingingHandler also carries the per-bar indicator updates, so stopSightSinging cancels
     * them with the pitch ticks.
     */
    private var sightSingingHandler = Handler(Looper.getMainLooper())
    private var playingHandler = Handler(Looper.getMainLooper())
    private var heartBeatHandler = Handler(Looper.getMainLooper())
    /**
     * Playback heartbeats, kept apart from the singing heartbeats so stopPlaying cancels only
     * these.
     */
    private var playHeartBeatHandler = Handler(Looper.getMainLooper())

    /**
     * False in real steps mode and diagnostic mode; enableControls and disableControls leave the
     * play button alone while it is false.
     */
    private var playButtonAvailable = true

    /**
     * Whether the sheet has a tonic; false disables the tonic button and blanks the key labels.
     * Only the steps course branch of setupScreen changes it.
     */
    private var isTonal = true

    /**
     * Checked before singing starts and when the Pd service connects.
     */
    private fun isRecordingAudioPermitted(): Boolean {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Binds the Pd service from a new thread; pdConnection's callback later starts audio or asks
     * for permission.
     */
    private fun initPdService() {
        thread(start = true) {
            bindService(Intent(this, PdService::class.java), pdConnection, BIND_AUTO_CREATE)
        }
    }

    /**
     * Scales the view to 1.13 and back twice: up over 400 ms, down at 400 ms, up again at 900 ms
     * and down at 1300 ms, ending about 1800 ms after the call.
     */
    internal fun showNotificationEffects(view: View) {
        view.animate().scaleY(1.13f).scaleX(1.13f).setDuration(400)
        Handler(Looper.getMainLooper()).postDelayed({
            view.animate().scaleY(1f).scaleX(1f).setDuration(500)
        }, 400)
        Handler(Looper.getMainLooper()).postDelayed({
            view.animate().scaleY(1.13f).scaleX(1.13f).setDuration(400)
        }, 900)
        Handler(Looper.getMainLooper()).postDelayed({
            view.animate().scaleY(1f).scaleX(1f).setDuration(500)
        }, 1300)
    }

    /**
     * Grades one note and draws its feedback. An exact match adds 1 to correctNoteCount, draws the
     * note correct and may mark a finished beam, tuplet or tie; a miss within 1 adds 0.5, draws
     * what was sung and sorts the miss into the octave indicators. resultedPitchValue must be the
     * stored value, which pdListener snaps to nPitch when close.
     */
    private fun renderFeedback(noteIndex: Int, resultedPitchValue: Double, resultedPitchValuesForHalfNote: List<Double>?) {
        val targetNote = notes.get(noteIndex)
        val targetPitch = targetNote.nPitch
        // Exact Double equality works because close values were replaced by nPitch itself in
        // pdListener.
        if (targetPitch == resultedPitchValue) {
            correctNoteCount += 1
            scoreContainerView.renderCorrectFeedbackForNote(targetNote, noteIndex)

            // At the last note of a beamed group, walk back over the group and any rests inside
            // it; the beam is drawn correct only when every sung note in it matched.
            if (targetNote.nBeam == Beam.END) {
                var i = noteIndex - 1
                var tempNote = notes.get(i)
                var flag = true
                while (flag && i >= 0 && (tempNote.nBeam == Beam.BEGIN || tempNote.nBeam == Beam.CONTINUE || tempNote.nLetterNotation == "rest")) {
                    // actualPitchValueInPeriod is offset by startNoteIndex while i indexes notes.
                    if (tempNote.nLetterNotation != "rest" && actualPitchValueInPeriod[i - startNoteIndex] != tempNote.nPitch) flag = false

                    i--
                    if (i >= 0) {
                        tempNote = notes.get(i)
                    }
                }

                if (flag) {
                    scoreContainerView.renderCorrectFeedbackForBeam(noteIndex)

                    // A tuplet ending on this note is marked correct together with its beam.
                    if (targetNote.nTuplet == Tuplet.STOP) {
                        scoreContainerView.renderCorrectFeedbackForTuplet(noteIndex)
                    }
                }
            }

            // A tie ending here is drawn correct only if the note before it was also sung
            // correctly; the size check requires an earlier value in this run.
            if ((targetNote.nTie == Tie.STOP || targetNote.nTie == Tie.STOP_START) && actualPitchValueInPeriod.size > 1) {
                val previousNoteActualPitch = actualPitchValueInPeriod[noteIndex - startNoteIndex - 1]
                val previousNote = notes[noteIndex - 1]
                if (previousNoteActualPitch == previousNote.nPitch) {
                    scoreContainerView.renderCorrectFeedbackForTie(noteIndex)
                }
            }

            // Exact hits count as on-target for the octave check.
            goodOctaveIndicator += 1
        } else {
            val diff = targetPitch - resultedPitchValue
            // Example: target 62 sung as 61 gives diff 1 and half credit; sung as 64 gives none.
            if (abs(diff) <= 1) {
                correctNoteCount += 0.5
            }

            // A half note is drawn as two quarter notes at each half's sung pitch, the second call
            // passing true; without two half values nothing is drawn for the miss.
            if (targetNote.nLength == 2.0) {
                if (resultedPitchValuesForHalfNote != null && resultedPitchValuesForHalfNote.size == 2) {
                    val firstHalfNotePitch = resultedPitchValuesForHalfNote[0]
                    var notation = convertPitchToLetterNotation(firstHalfNotePitch, key, false)
                    var halfNote = Note(
                        notation,
                        firstHalfNotePitch,
                        1.0,
                        Note.preprocessPositionData(targetNote.nPosition),
                        Accidental.NONE,
                        targetNote.nBeam,
                        targetNote.nBeamSecond,
                        Stem.BLANK,
                        NoteType.QUARTER,
                        targetNote.nTie,
                        targetNote.nTuplet,
                        targetNote.nDot
                    )
                    scoreContainerView.renderIncorrectFeedbackForNote(targetNote, noteIndex, halfNote, false)
                    val secondHalfNotePitch = resultedPitchValuesForHalfNote[1]
                    notation = convertPitchToLetterNotation(secondHalfNotePitch, key, false)
                    halfNote = Note(
                        notation,
                        secondHalfNotePitch,
                        1.0,
                        Note.preprocessPositionData(targetNote.nPosition),
                        Accidental.NONE,
                        targetNote.nBeam,
                        targetNote.nBeamSecond,
                        Stem.BLANK,
                        NoteType.QUARTER,
                        targetNote.nTie,
                        targetNote.nTuplet,
                        targetNote.nDot
                    )
                    scoreContainerView.renderIncorrectFeedbackForNote(targetNote, noteIndex, halfNote, true)
                }
            } else {
                // Other lengths are drawn as one note of the same length and type at the sung
                // pitch.
                val notation = convertPitchToLetterNotation(resultedPitchValue, key, false)
                val actualNote = Note(
                    notation,
                    resultedPitchValue,
                    targetNote.nLength,
                    Note.preprocessPositionData(targetNote.nPosition),
                    Accidental.NONE,
                    targetNote.nBeam,
                    targetNote.nBeamSecond,
                    Stem.BLANK,
                    targetNote.nType,
                    targetNote.nTie,
                    targetNote.nTuplet,
                    targetNote.nDot
                )
                scoreContainerView.renderIncorrectFeedbackForNote(targetNote, noteIndex, actualNote, false)
            }

            // Misses are sorted for the octave check: within 5 counts as on-target, otherwise the
            // first of the 24-higher, 12-higher, 12-lower and 24-lower offsets that brings the
            // value within 5 is counted. Example: target 60 sung as 72 fails the 24 test (60
            // against 48) and passes the 12 test, adding to badOctaveIndicatorOneAbove.
            if (abs(diff) < 5) {
                goodOctaveIndicator += 1
            } else if (abs(targetPitch - (resultedPitchValue - 24)) < 5) {
                badOctaveIndicatorTwoAbove += 1
            } else if (abs(targetPitch - (resultedPitchValue - 12)) < 5) {
                badOctaveIndicatorOneAbove += 1
            } else if (abs(targetPitch - (resultedPitchValue + 12)) < 5) {
                badOctaveIndicatorOneBelow += 1
            } else if (abs(targetPitch - (resultedPitchValue + 24)) < 5) {
                badOctaveIndicatorTwoBelow += 1
            }
        }
    }

    /**
     * Shows the score only when at least one note was graded, so a run of rests leaves the label
     * blank. Example: 8.5 of 10 gives 85, colored by SCORE_GREEN_BORDER and SCORE_YELLOW_BORDER.
     */
    private fun renderScoreLabel() {
        if (totalNoteCount > 0) {
            val score = (correctNoteCount / totalNoteCount * 100).toInt()
            // Steps courses award the medal from SCORE_REQUIRED_FOR_MEDAL upward; other modes only
            // when every graded note earned full credit.
            if (setting.inStepsCourseMode()) {
                if (score >= SCORE_REQUIRED_FOR_MEDAL) {
                    earnMedal()
                }
            } else {
                if (correctNoteCount.toInt() == totalNoteCount) {
                    earnMedal()
                }
            }
            val color = when {
                score >= SCORE_GREEN_BORDER -> ContextCompat.getColor(applicationContext, R.color.greenColor)
                score >= SCORE_YELLOW_BORDER -> ContextCompat.getColor(applicationContext, R.color.yellowColor)
                else -> ContextCompat.getColor(applicationContext, R.color.redColor)
            }
            scoreLabel.setTextColor(color)
            scoreLabel.text = resources.getString(R.string.score_rendering, score)
        }
    }

    /**
     * Called by resetScore and before restored feedback is redrawn.
     */
    private fun clearScoreLabel() {
        scoreLabel.text = ""
        medalImage.visibility = View.INVISIBLE
    }

    private fun earnMedal() {
        medalImage.visibility = View.VISIBLE
    }

    /**
     * Releases any earlier PdBase state, routes messages through pdDispatcher with pdListener on
     * the pitch receiver, then starts audio; any exception logs and finishes the activity.
     */
    private fun initPd() {
        try {
            PdBase.release()
            PdBase.setReceiver(pdDispatcher)
            pdDispatcher.addListener("pitch", pdListener)

            startAudio()
        } catch (e: Exception) {
            Log.e("PD in SightSinging", e.toString())
            finish()
        }
    }

    /**
     * Starts audio while holding lock. Input is tried stereo, then mono, then output only with a
     * warning; if even that fails, or the patch cannot load, the activity finishes. The patch
     * loads only when patchHandle is 0 and is followed by a one-second pause on the calling
     * thread. Audio then starts with a notification that leads back to this activity.
     */
    private fun startAudio() {
        synchronized(lock) {
            // Nothing to start before pdConnection has stored the service.
            if (null == pdService) return

            // The || stops at the first configuration that succeeds; initAudio reports failure
            // only on IOException.
            val inputsAvailable = initAudio(2, 2) || initAudio(1, 2)  // stereo vs mono input
            if (!inputsAvailable) {
                val success = initAudio(0, 2)
                if (!success) {
                    Log.e("PD in SightSinging", "Unable to initialize audio interface")
                    finish()
                    return
                } else {
                    Log.w("PD in SightSinging", "No audio input available")
                }
            }
            // cleanupPd resets the handle to 0, so the patch is loaded again after every teardown.
            if (0 == patchHandle) {
                try {
                    patchHandle = loadPatch()
                } catch (e: IOException) {
                    Log.e("PD in SightSinging", e.toString())
                    finish()
                    return
                }
                try {
                    Thread.sleep(1000)
                } catch (e: InterruptedException) {
                    // ignore
                }
            }
            val title = getString(R.string.app_title)
            pdService?.startAudio(
                Intent(this, SightSingingActivity::class.java), R.drawable.note_eighth,
                title, getString(R.string.return_to_app_text, title)
            )
        }
    }

    /**
     * Returns false only on IOException; with no service bound the call is skipped and true is
     * still returned.
     */
    private fun initAudio(nIn: Int, nOut: Int): Boolean {
        try {
            AudioParameters.init(this)
            sampleRate = max(getMinSampleRate(), AudioParameters.suggestSampleRate())
            pdService?.initAudio(sampleRate, nIn, nOut, 10.0f)
        } catch (e: IOException) {
            Log.e("PD in SightSinging", e.toString())
            return false
        }
        return true
    }

    /**
     * Returns the first of 44100 and 48000 for which AudioRecord gives a positive mono 16-bit
     * buffer size; an unsupported rate yields a negative error code and is passed over.
     */
    private fun getMinSampleRate(): Int {
        val sampleRates = listOf(44100, 48000)
        for (sampleRate in sampleRates) {
            if (AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) > 0) {
                return sampleRate
            }
        }
        return DEFAULT_MIN_SAMPLE_RATE
    }

    /**
     * Unpacks the raw pure_data zip into filesDir, overwriting existing files, opens
     * pitch_handler.pd and returns its handle, after sending the autooff bang and calling
     * setSampleRate and setupRecordedAttempt.
     */
    @Throws(IOException::class)
    private fun loadPatch(): Int {
        val dir = filesDir
        IoUtils.extractZipResource(resources.openRawResource(R.raw.pure_data), dir, true)
        val examplePatch = File(dir, "pitch_handler.pd")

        val pHandle = PdBase.openPatch(examplePatch.absolutePath)
        PdBase.sendBang("autooff")
        setSampleRate(sampleRate)

        setupRecordedAttempt()

        return pHandle
    }

    /**
     * A no-op until the service is bound.
     */
    private fun stopAudio() {
        synchronized(lock) {
            pdService?.stopAudio()
        }
    }

    /**
     * Full teardown in order: stop audio, close the patch and reset patchHandle, release the
     * dispatcher and PdBase, and unbind. Called from onPause and after each run, each time before
     * initPdService binds again.
     */
    private fun cleanupPd() {
        synchronized(lock) {
            stopAudio()
            if (0 != patchHandle) {
                PdBase.closePatch(patchHandle)
                patchHandle = 0
            }
            pdDispatcher.release()
            PdBase.release()
            try {
                // unbindService throws IllegalArgumentException when the service is not bound;
                // only then is pdService cleared here.
                unbindService(pdConnection)
            } catch (e: IllegalArgumentException) {
                // already unbound
                pdService = null
            }
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    /**
     * Fed from onTouchEvent.
     */
    private lateinit var swipeGestureDetector: GestureDetectorCompat

    /**
     * Inflates the layout and toolbar, restores the run from savedInstanceState when present,
     * reattaches dialog callbacks and builds the views. The score itself is drawn later by
     * setupScreen in onResume: forceNewScore makes a fresh one on a first start, while a restore
     * keeps the saved notes and flag state.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        toolbar = binding.toolbar
        toolbarTitle = binding.toolbarTitle
        // The toolbar's own title is hidden and copied into toolbarTitle, whose size is set per
        // language.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbarTitle.text = toolbar.title
        toolbarTitle.textSize = getToolbarTextSize(applicationContext)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        savedIndicatorBarIndex = 0

        // Gson needs the full generic type to rebuild the map with Int keys and mutable list
        // values.
        val resultedPitchValuesForHalfNoteInPeriodType: Type =
            object: TypeToken<MutableMap<Int, MutableList<Double>>>() {}.type

        if (savedInstanceState == null) {
            // A first start always builds a new score and recomputes the flag state.
            forceNewScore = true
            sameFlaggedStatus = false

        } else {
            // The key must have been saved; !! throws if it is missing.
            key = Key.fromString(savedInstanceState.getString("key"))!!
            // Notes are only saved when the list is not empty.
            notes = savedInstanceState.getParcelableArrayList<Note>("notes")?.toList() ?: emptyList()

            // Values were saved as floats, so they come back with float precision.
            actualPitchValueInPeriod = savedInstanceState.getFloatArray("actualPitchValueInPeriod")!!.map{ it.toDouble() }.toMutableList()

            resultedPitchValuesForHalfNoteInPeriod =
                Gson().fromJson(savedInstanceState.getString("resultedPitchValuesForHalfNoteInPeriod"),
                    resultedPitchValuesForHalfNoteInPeriodType)

            cutoffBarsCount = savedInstanceState.getInt("cutoffBarsCount")
            cutoffNotesCount = savedInstanceState.getInt("cutoffNotesCount")
            savedIndicatorBarIndex = savedInstanceState.getInt("indicatorBarIndex")
            syllableHidden = savedInstanceState.getBoolean("syllableHidden")
            keyLabelHidden = savedInstanceState.getBoolean("keyLabelHidden")
            scoreLabelRendered = savedInstanceState.getBoolean("scoreLabelRendered")
            // Written only when non-null; a missing key reads as 0, which is passed to fromInt.
            newDiagnosticReport = DiagnosticReport.fromInt(savedInstanceState.getInt("newDiagnosticReport"))
            // A diagnostic dialog that was queued but not yet shown before recreation; onResume
            // shows it.
            dialogToBeDisplayed = savedInstanceState.getString("dialogToBeDisplayed")

            // A restore redraws the same sheet and keeps isFlagged and the added flagged sheet for
            // the first setupScreen.
            forceNewScore = false
            sameFlaggedStatus = true

            // Reattach callbacks to dialogs restored by the fragment manager.
            val fragTempo = supportFragmentManager
                .findFragmentByTag("DialogTempo") as TempoPickerFragment?
            fragTempo?.callbacks = this
            val fragMinorScale = supportFragmentManager
                .findFragmentByTag("DialogMinorScale") as MinorScalePickerFragment?
            fragMinorScale?.callbacks = this
            val fragDrillKey = supportFragmentManager
                .findFragmentByTag("DialogDrillKey") as KeyPickerFragment?
            fragDrillKey?.callbacks = this

            // The rating dialogs call back into onRateMainClosed, onRateRequested and
            // onFeedbackRequested.
            val fragRateMain = supportFragmentManager
                .findFragmentByTag("DialogRateMain") as RateMainFragment?
            fragRateMain?.callbacks = this
            val fragRateAskForRating = supportFragmentManager
                .findFragmentByTag("DialogRateAskForRating") as AskForRatingFragment?
            fragRateAskForRating?.callbacks = this
            val fragRateAskForFeedback = supportFragmentManager
                .findFragmentByTag("DialogRateAskForFeedback") as AskForFeedbackFragment?
            fragRateAskForFeedback?.callbacks = this

            // The diagnostic dialogs call back into onDiagnosticReportClosed,
            // onDiagnosticReportOverwrite and onDiagnosticStepTransitionDismissed.
            val fragDiagnosticReport = supportFragmentManager
                .findFragmentByTag("DialogDiagnosticReport") as DiagnosticReportFragment?
            fragDiagnosticReport?.callbacks = this

            val fragDiagnosticStepTransition = supportFragmentManager
                .findFragmentByTag("DialogDiagnosticStepTransition") as DiagnosticStepTransitionFragment?
            fragDiagnosticStepTransition?.callbacks = this
        }

        swipeGestureDetector = GestureDetectorCompat(this, SwipeGestureListener(this))

        reviewManager = ReviewManagerFactory.create(this)

        // initializeUI reads savedIndicatorBarIndex, so it runs after the restore above.
        initializeUI()
    }

    /**
     * Saves what onCreate reads back. Notes are written only when non-empty, and the indicator bar
     * comes from the score view's current position rather than savedIndicatorBarIndex.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("key", key.value)
        if (notes.isNotEmpty()) {
            outState.putParcelableArrayList("notes", notes as ArrayList<Note>)
        }
        // Doubles are narrowed to floats for the bundle.
        outState.putFloatArray("actualPitchValueInPeriod", actualPitchValueInPeriod.map{ it.toFloat() }.toFloatArray())
        // Stored as a JSON string and read back with the TypeToken in onCreate.
        outState.putString("resultedPitchValuesForHalfNoteInPeriod",
            Gson().toJson(resultedPitchValuesForHalfNoteInPeriod))
        outState.putInt("cutoffBarsCount", cutoffBarsCount)
        outState.putInt("cutoffNotesCount", cutoffNotesCount)
        outState.putInt("indicatorBarIndex", scoreContainerView.indicatorBarIndex)
        outState.putBoolean("syllableHidden", syllableHidden)
        outState.putBoolean("keyLabelHidden", keyLabelHidden)
        outState.putBoolean("scoreLabelRendered", scoreLabelRendered)
        if (newDiagnosticReport != null) {
            outState.putInt("newDiagnosticReport", newDiagnosticReport!!.value)
        }
        outState.putString("dialogToBeDisplayed", dialogToBeDisplayed)
    }

    /**
     * Handles only the record-audio request. Denial, or an empty result from an interrupted
     * request, shows a toast, logs and closes the activity; a grant starts Pd.
     */
    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_RECORD_AUDIO) {
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val message: String = getString(R.string.record_audio_permission_error_message)
                Toast.makeText(applicationContext, message,
                    Toast.LENGTH_LONG).show()
                Log.e("SightSingingActivity", message)
                finish()
                return
            }

            initPd()
        }
    }

    /**
     * Callback from EntitlementObserveActivity; in steps course mode it redraws the item
     * navigation, whose availability depends on isSettingEnabled().
     */
    override fun isSettingEnabledUpdated() {
        if (setting.inStepsCourseMode()) {
            updateStepsCourseUI()
        }
    }

    /**
     * Rebinds the Pd service, refreshes today's count, reloads settings, rebuilds the screen and
     * shows any diagnostic dialog that was queued while the activity was not resumed.
     */
    override fun onResume() {
        super.onResume()

        initPdService()

        updateTodayCount(todayCountText, applicationContext)

        val settingStore = SettingStore.get()
        settingStore.initSetting(applicationContext)

        // sameFlaggedStatus is true only right after a restore, so the saved flag state is used
        // once and later resumes recompute it.
        setupScreen(false, false, sameFlaggedStatus)
        sameFlaggedStatus = false

            // A queued dialog is shown once and the queue cleared; any other value only logs a
            // warning and stays queued.
            when (dialogToBeDisplayed) {
                null -> {}

                "DialogDiagnosticReport" -> {
                    showDiagnosticReportDialog(newDiagnosticReport)
                    dialogToBeDisplayed = null
                }

                "DialogDiagnosticStepTransition" -> {
                    showDiagnosticStepTransitionDialog()
                    dialogToBeDisplayed = null
                }

                else -> {
                    Log.w("SightSingingActivity", "[Warning] The flow should not come to here.")
                }
            }

    }

    /**
     * Stops any run, tears Pd down (onResume binds it again) and writes this session's
     * flagged-sheet changes to the database.
     */
    override fun onPause() {
        super.onPause()

        stop()

        cleanupPd()

        sightSingingRepository.applyChangesInFlaggedSheetsInSessionToDatabase()
    }

    /**
     * Leaving through the up button turns scale mode off and persists it.
     */
    override fun onSupportNavigateUp(): Boolean {
        setting.isScaleMode = false
        storeSetting(applicationContext)

        finish()

        return true
    }

    private lateinit var startButton: Button
    private lateinit var resetButton: Button
    private lateinit var nextButton: Button
    private lateinit var playButton: Button
    private lateinit var modeControl: RadioGroup
    private lateinit var nextItemButton: ImageButton
    private lateinit var prevItemButton: ImageButton
    private lateinit var tonicButton: Button
    private lateinit var transposeButton: Button
    private lateinit var instrumentShiftIndicator: TextView
    private lateinit var flagSwitch: SwitchCompat
    private lateinit var flagSwitchImage: ImageView
    private lateinit var keyLabel1: TextView
    private lateinit var keyLabel2: TextView
    private lateinit var tempoEditButton: Button
    private lateinit var minorScaleContainerView: View
    private lateinit var minorScaleEditButton: Button
    private lateinit var levelAverageScoreTitleLabel: TextView
    private lateinit var levelAverageScoreLabel: TextView
    private lateinit var levelPassMarkScoreTitleLabel: TextView
    private lateinit var micImage: ImageView
    private lateinit var micSeekBar: SeekBar
    private lateinit var tempoLabel: TextView
    private lateinit var minorScaleLabel: TextView
    private lateinit var todaysTrainingRecyclerView: RecyclerView

    // initializeUI sets up the screen: it finds the views, attaches their listeners, applies the
    // mic volume, and adjusts fonts for the current language.
    private fun initializeUI() {
        scoreContainerView = binding.scoreContainerView

        startButton = binding.startButton
        resetButton = binding.resetButton
        nextButton = binding.nextButton
        playButton = binding.playButton
        tonicButton = binding.tonicButton
        startButton.setOnClickListener { startButtonClicked() }
        resetButton.setOnClickListener { resetButtonClicked() }
        nextButton.setOnClickListener { nextButtonClicked() }
        playButton.setOnClickListener { playButtonClicked() }
        tonicButton.setOnClickListener { tonicButtonClicked() }

        // Initialize RadioGroups with checked change listeners
        octaveHigherControl = findViewById(R.id.octave_higher_control)!!
        octaveLowerControl = findViewById(R.id.octave_lower_control)!!
        // These listeners also fire when setupOctave calls check(), so the handlers compare the
        // new value with octaveAdjustment before acting.
        octaveHigherControl.setOnCheckedChangeListener { group, checkedId ->
            octaveHigherValueChanged(checkedId)
        }
        octaveLowerControl.setOnCheckedChangeListener { group, checkedId ->
            octaveLowerValueChanged(checkedId)
        }

        micImage = binding.micImage
        micSeekBar = binding.micSeekBar
        // micVolume is a fraction while the seek bar works in percent, e.g. 0.75 shows as 75.
        micSeekBar.progress = (setting.micVolume * 100.0f).toInt()
        micSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            // Last progress seen; the setting is written only when the drag ends, not on every
            // change.
            var seekBarValue = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBarValue = progress
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Example: progress 40 stores 0.4; the icon is then refreshed from useMic().
                setting.micVolume = seekBarValue / 100.0f
                storeSetting(applicationContext)
                setupMicImage()
            }
        })

        prevItemButton = binding.prevItemButton
        nextItemButton = binding.nextItemButton

        prevItemButton.setOnClickListener { prevItemButtonClicked() }
        nextItemButton.setOnClickListener { nextItemButtonClicked() }

        levelLabel = binding.levelLabel

        tempoLabel = binding.tempoLabel
        tempoContainerView = binding.tempoContainer
        tempoEditButton = binding.tempoEditButton
        // Opens the tempo picker at the current tempo; the result arrives in onTempoSelected.
        tempoEditButton.setOnClickListener {
            val fragment = TempoPickerFragment.newInstance(setting.actualTempo())
            fragment.callbacks = this@SightSingingActivity
            fragment.show(supportFragmentManager, "DialogTempo")
        }

        transposeButton = binding.transposeButton
        // Key picker for drill mode; the result arrives in onDrillKeySelected.
        transposeButton.setOnClickListener {
            val fragment = KeyPickerFragment.newInstance(setting.drillKey)
            fragment.callbacks = this
            fragment.show(supportFragmentManager, "DialogDrillKey")
        }
        instrumentShiftIndicator = binding.instrumentShiftIndicator

        flagSwitch = binding.flagSwitch
        // Fires on user taps and also when updateFlagSwitch sets isChecked.
        flagSwitch.setOnCheckedChangeListener { buttonView, isChecked -> flagSwitchValueChanged(isChecked) }

        flagSwitchImage = binding.flagSwitchImage

        keyLabel1 = binding.keyLabel1
        keyLabel2 = binding.keyLabel2

        minorScaleContainerView = binding.minorScaleContainer
        minorScaleLabel = binding.minorScaleLabel
        minorScaleEditButton = binding.minorScaleEditButton
        // The result arrives in onMinorScaleSelected.
        minorScaleEditButton.setOnClickListener {
            val fragment = MinorScalePickerFragment.newInstance(setting.minorScale)
            fragment.callbacks = this
            fragment.show(supportFragmentManager, "DialogMinorScale")
        }

        scoreLabel = binding.scoreLabel

        medalImage = binding.medalImage

        levelInfoContainer = binding.levelInfoContainer
        levelAverageScoreLabel = binding.levelAverageScoreLabel
        levelAverageScoreTitleLabel = binding.levelAverageScoreTitleLabel
        levelPassMarkScoreTitleLabel = binding.levelPassMarkScoreTitleLabel
        gradeNotStoredLabel = binding.gradeNotStoredLabel

        modeControl = findViewById(R.id.mode_control)!!
        // Fires on taps and also when setupScreen checks a different button.
        modeControl.setOnCheckedChangeListener { group, checkedId ->
            modeValueChanged(checkedId)
        }

        todaysTrainingRecyclerView = binding.todaysTrainingRecyclerViewSmall
        // One horizontal row for the compact training list.
        todaysTrainingRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        todaysTrainingRecyclerView.adapter = TodaysTrainingAdapterSmall(setting.trainingData)

        // adjust button fonts for the current language
        val languageCode = getLanguage(applicationContext)
        // Japanese and German get their own text sizes and typefaces; other languages keep the
        // layout's.
        if (languageCode == "ja") {
            startButton.textSize = 17.0f
            resetButton.textSize = 17.0f
            nextButton.textSize = 17.0f
            playButton.textSize = 17.0f
            tonicButton.textSize = 17.0f
            startButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            resetButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            nextButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            playButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            tonicButton.typeface = Typeface.create("monospace", Typeface.BOLD)

            transposeButton.textSize = 8.0f

            findViewById<RadioButton>(R.id.radioButtonPractice)!!.textSize = 14.0f
            findViewById<RadioButton>(R.id.radioButtonReal)!!.textSize = 14.0f
        }
        else if (languageCode == "de") {
            startButton.textSize = 16.0f
            resetButton.textSize = 16.0f
            nextButton.textSize = 16.0f
            playButton.textSize = 16.0f
            tonicButton.textSize = 16.0f
            startButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            resetButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            nextButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            playButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            tonicButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            tempoEditButton.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            minorScaleEditButton.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }

        // The saved bar index lets the score view start at the bar it showed before recreation.
        scoreContainerView.initialize(this, savedIndicatorBarIndex)
    }


    /**
     * Rebuilds the screen for the current mode: clears the running flags, recomputes the flag
     * state unless told to keep it, loads mode sheets, sets labels and visibility, then makes a
     * new score (when newScore or forceNewScore) or redraws the current one. Controls stay
     * disabled until a delayed enableControls. Callers that rebuild from scratch call
     * scoreContainerView.clearAll first.
     */
    internal fun setupScreen(newScore: Boolean, keepSameKeyAndTime: Boolean, sameFlaggedStatus: Boolean) {
        // Only the flags are cleared; scheduled tasks are not touched here.
        inSightSinging = false
        inPlaying = false

        val setting = getSetting()

        if (!sameFlaggedStatus) {
            flaggedSheetAddedUnderNonFlaggedMode = null
            // In flagged mode the sheet counts as flagged unless it was marked for removal this
            // session; elsewhere a rebuilt score starts unflagged. flaggedSheetInSession must be
            // set in flagged mode.
            isFlagged = setting.inFlaggedMode() && !sightSingingRepository.flaggedSheetInSession!!.toBeRemoved
        }

        if (setting.inDiagnosticMode()) {
            toolbarTitle.text = resources.getString(R.string.diagnostic_test_label_for_toolbar)
            // The sheet for the current diagnostic step is placed in the session; at END the
            // session's sheet is left as it is.
            if (sightSingingRepository.diagnosticStepInSession != DiagnosticStep.END) {
                val diagnosticSheet = getDiagnosticSheet(sightSingingRepository.diagnosticStepInSession)
                sightSingingRepository.diagnosticSheetInSession = diagnosticSheet
            }
        } else if (setting.inTrainingMode()) {
            toolbarTitle.text = resources.getString(R.string.todays_training_label_for_toolbar)
        } else if (setting.inStepsCourseMode()) {
            val course = setting.stepsCourse!!
            // The steps course sheet is read and stored first; if that fails an alert opens and
            // the rest of the setup is skipped, the enabling of controls included.
            if (!prepareScoreData()) {
                displayFailedToGenerateScoreAlert()
                return
            }

            val context = this.applicationContext
            toolbarTitle.text = getCourseTitle(context, course)
            isTonal = setting.isTonal()

            updateCommentaryButton()

            // Real mode hides syllables and key labels and turns playback off; practice shows them
            // and says grades are not recorded.
            when (setting.stepsMode) {
                StepsMode.REAL -> {
                    playButtonAvailable = false
                    playButton.alpha = 0.3f
                    // check() reaches modeValueChanged only when it changes the checked button.
                    modeControl.check(R.id.radioButtonReal)
                    gradeNotStoredLabel.text = ""
                    syllableHidden = true
                    keyLabelHidden = syllableHidden
                }
                else -> {
                    playButtonAvailable = true
                    playButton.alpha = 1.0f
                    modeControl.check(R.id.radioButtonPractice)
                    gradeNotStoredLabel.text = resources.getString(R.string.grades_are_not_recorded_in_the_practice_mode)
                    syllableHidden = false
                    keyLabelHidden = syllableHidden
                }
            }

            playButton.isEnabled = playButtonAvailable

            if (isTonal) {
                tonicButton.alpha = 1.0f
            } else {
                tonicButton.alpha = 0.3f
            }
            tonicButton.isEnabled = isTonal

        }

        // Disabled here and enabled by the delayed call at the end.
        disableControls()

        keyLabel1.visibility = View.VISIBLE
        keyLabel2.visibility = View.VISIBLE

        // Hidden either by the run state or by the key signature display setting.
        if (keyLabelHidden || setting.keySignatureTextDisplay === KeySignatureTextDisplay.HIDE) {
            keyLabel1.visibility = View.INVISIBLE
            keyLabel2.visibility = View.INVISIBLE
        }

        // Recomputed each time because tempo or time signature may have changed.
        setTimingConstants()

        todaysTrainingRecyclerView.visibility = if (setting.inTrainingMode()) View.VISIBLE else View.INVISIBLE

        updateLevelLabel()

        updateNextButton()

        // Navigation and level info start hidden; only the flagged or steps course branch below
        // shows them again.
        prevItemButton.visibility = View.INVISIBLE
        nextItemButton.visibility = View.INVISIBLE
        levelInfoContainer.visibility = View.INVISIBLE
        modeControl.visibility = View.INVISIBLE

        if (setting.inFlaggedMode()) {
            updateFlaggedModeUI()
            // Re-runs onPrepareOptionsMenu so the menu items follow the mode.
            invalidateOptionsMenu()
        } else if (setting.inDiagnosticMode()) {
            updateDiagnosticModeUI()
            invalidateOptionsMenu()
            flagSwitch.visibility = View.INVISIBLE
            flagSwitchImage.visibility = View.INVISIBLE
            nextButton.visibility = View.INVISIBLE
        } else if (setting.inStepsCourseMode()) {
            updateStepsCourseUI()
            flagSwitch.visibility = View.INVISIBLE
            flagSwitchImage.visibility = View.INVISIBLE
            nextButton.visibility = View.INVISIBLE
            modeControl.visibility = View.VISIBLE
        }

        scaleSwitch?.isChecked = setting.isScaleMode

        val context = this.applicationContext
        toolbar.setBackgroundColor(getToolbarColor(context))

        updateTempoLabel()
        updateFlagSwitch()

        // forceNewScore is cleared here, so it affects exactly one rebuild.
        val hasNewScore = newScore || forceNewScore
        forceNewScore = false
        if (hasNewScore) {
            resetScore(false)
        }

        // setupOctave reads the notes, so it runs only after a successful generateScore.
        if (!generateScore(hasNewScore, keepSameKeyAndTime, false)) {
            displayFailedToGenerateScoreAlert()
        } else {
            setupOctave()
        }

        // Example: redrawing an existing score while savedIndicatorBarIndex is 3 waits
        // SCREEN_SETUP_TIME_FOR_SCROLL_POSITION, 2 s, before enabling controls; a new score or bar
        // 0 enables them at once.
        val enableDelay = if (hasNewScore || savedIndicatorBarIndex == 0) {
            0
        } else { //savedIndicatorBarIndex!=0
            SCREEN_SETUP_TIME_FOR_SCROLL_POSITION
        }

        Handler(Looper.getMainLooper()).postDelayed({ enableControls() }, (enableDelay * 1000).toLong())
    }

    /**
     * Derives timing from settings. For illustration: 4 quarters per bar at 0.5 s is a 2 s bar; if
     * the space before the first note were a quarter of a bar width, waitingTimeGap would be 0.5 s
     * and initialWaitingTime 2.5 s.
     */
    private fun setTimingConstants() {
        val setting = getSetting()

        val quartersPerBar = setting.quarterNotePerBar
        secondPerQuarterNote = setting.secondPerQuarterNote

        val spaceRate = pixelOfSpaceBeforeInitialNote / pixelOfBarWidth
        waitingTimeGap = spaceRate * (secondPerQuarterNote * quartersPerBar)

        initialWaitingTime = secondPerQuarterNote * quartersPerBar + waitingTimeGap
    }

    /**
     * Picks the level label: flagged sheets show their position in a larger yellow font,
     * diagnostic mode the step, steps courses level and item, training and scale mode nothing,
     * drill mode its name and the rest the difficulty. Only the flagged and default branches set
     * color and size.
     */
    private fun updateLevelLabel() {
        val setting = getSetting()
        val text: String
        if (setting.inFlaggedMode()) {
            levelLabel.setTextColor(ContextCompat.getColor(this, R.color.royalYellowColor))
            levelLabel.textSize = 20f
            text = flaggedSheetCountString
        } else if (setting.inDiagnosticMode()) {
            text = getString(R.string.diagnostic_test_level_label, sightSingingRepository.diagnosticStepInSession.value)
        } else if (setting.inTrainingMode()) {
            text = ""
        } else if (setting.inStepsCourseMode()) {
            text = resources.getString(R.string.steps_course_level_text) + " " + setting.stepsCourseLevelId + "-" + setting.stepsCourseItemId
        } else {
            levelLabel.setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            levelLabel.textSize = 17f
            if (setting.isScaleMode) {
                text = ""
            } else {
                if (setting.actualMode() === Mode.DRILL) {
                    text = resources.getString(R.string.mode_drill)
                } else {
                    val base = resources.getString(R.string.level_title)
                    when (setting.actualLevel()) {
                        Level.INTRODUCTORY -> text = base + " - " + resources.getString(R.string.level_introductory_i_long)
                        Level.INTRODUCTORY_II -> text = base + " - " + resources.getString(R.string.level_introductory_ii_long)
                        Level.EASY -> text = base + " - " + resources.getString(R.string.level_easy)
                        Level.MODERATE -> text = base + " - " + resources.getString(R.string.level_moderate)
                        Level.DIFFICULT -> text = base + " - " + resources.getString(R.string.level_difficult)
                        Level.CUSTOM -> text = base + " - " + resources.getString(R.string.level_custom)
                    }
                }
            }
        }
        levelLabel.text = text
    }
    /**
     * Shows the tempo; in a steps course its color shows the distance from the sheet's tempo:
     * equal keeps noteColor, within 10 is gray, beyond is yellow. Example: sheet 80 with a chosen
     * 95 differs by 15, so yellow.
     */
    private fun updateTempoLabel() {
        val setting = setting

        tempoLabel.text = setting.actualTempo().toString()
        tempoLabel.setTextColor(ContextCompat.getColor(this, R.color.noteColor))

        if (setting.inStepsCourseMode()) {
            val examTempoDifference = setting.actualTempo() - setting.stepsCourseSheet!!.tempo
            val examTempoColor = if (abs(examTempoDifference) == 0)
                ContextCompat.getColor(applicationContext, R.color.noteColor)
            else if (abs(examTempoDifference) <= 10)
                ContextCompat.getColor(applicationContext, R.color.systemGray2)
                else
                    ContextCompat.getColor(applicationContext, R.color.yellowColor)
            tempoLabel.setTextColor(examTempoColor)
        }
    }

    /**
     * Works out how far the sheet can shift, clamps octaveAdjustment to that, and sets both octave
     * controls to match; only the control on the shifted side stays enabled, both at 0. Call after
     * notes are set. Example: highest note 70 allows one octave up (82 fits, 94 exceeds 90);
     * lowest note 55 allows one down (43 fits, 31 is below 39).
     */
    private fun setupOctave() {
        val setting = setting

        // Infer the range in which octave shift is allowed
        var maxPitch: Double? = null
        var minPitch: Double? = null
        for(note in notes) {
            if (note.nLetterNotation == "rest")
                continue

            if (maxPitch == null || note.nPitch > maxPitch)
                maxPitch = note.nPitch
            if (minPitch == null || note.nPitch < minPitch)
                minPitch = note.nPitch
        }
        // Shifted pitches must stay within 39..90
        allowedHigherOctave = if (maxPitch!! + 24 <= 90) 2
            else if (maxPitch + 12 <= 90) 1
            else 0
        allowedLowerOctave = if (minPitch!! - 24 >= 39) 2
            else if (minPitch - 12 >= 39) 1
            else 0

        // Clamping changes the in-memory setting only; it is persisted the next time storeSetting
        // runs.
        when(allowedHigherOctave) {
            0 -> {
                if (setting.octaveAdjustment > 0)
                    setting.octaveAdjustment = 0
                octaveHigherControl.visibility = View.INVISIBLE
            }
            1 -> {
                if (setting.octaveAdjustment > 1)
                    setting.octaveAdjustment = 1
                octaveHigherControl.visibility = View.VISIBLE
                // The 15ma button is hidden when only one octave fits and shown when two fit, with
                // the 8va background swapped to match.
                if (octaveHigherControl.findViewById<RadioButton>(R.id.radioButton15ma)!!.visibility == View.VISIBLE)
                    update15maButtonOfOctaveControl (octaveHigherControl,false)
            }
            2 -> {
                octaveHigherControl.visibility = View.VISIBLE
                if (octaveHigherControl.findViewById<RadioButton>(R.id.radioButton15ma)!!.visibility == View.GONE)
                    update15maButtonOfOctaveControl (octaveHigherControl,true)
            }
        }

        when(allowedLowerOctave) {
            0 -> {
                if (setting.octaveAdjustment < 0)
                    setting.octaveAdjustment = 0
                octaveLowerControl.visibility = View.INVISIBLE
            }
            1 -> {
                if (setting.octaveAdjustment < -1)
                    setting.octaveAdjustment = -1
                octaveLowerControl.visibility = View.VISIBLE
                if (octaveLowerControl.findViewById<RadioButton>(R.id.radioButton15ma)!!.visibility == View.VISIBLE)
                    update15maButtonOfOctaveControl (octaveLowerControl,false)
            }
            2 -> {
                octaveLowerControl.visibility = View.VISIBLE
                if (octaveLowerControl.findViewById<RadioButton>(R.id.radioButton15ma)!!.visibility == View.GONE)
                    update15maButtonOfOctaveControl (octaveLowerControl,true)
            }
        }

        // Each check() lands in the octave handlers, which ignore values equal to
        // octaveAdjustment, so this only brings the controls in line with the clamped setting.
        when(setting.octaveAdjustment) {
            0 -> {
                octaveLowerControl.check(R.id.radioButtonOriginal)
                octaveHigherControl.check(R.id.radioButtonOriginal)
                enableOctaveControl (octaveLowerControl, true)
                enableOctaveControl (octaveHigherControl, true)
            }
            -1, -2 -> {
                if (setting.octaveAdjustment == -1)
                    octaveLowerControl.check(R.id.radioButton8va)
                else
                    octaveLowerControl.check(R.id.radioButton15ma)
                octaveHigherControl.check(R.id.radioButtonOriginal)
                enableOctaveControl (octaveLowerControl, true)
                enableOctaveControl (octaveHigherControl, false)
            }
            1, 2 -> {
                octaveLowerControl.check(R.id.radioButtonOriginal)
                if (setting.octaveAdjustment == 1)
                    octaveHigherControl.check(R.id.radioButton8va)
                else
                    octaveHigherControl.check(R.id.radioButton15ma)
                enableOctaveControl (octaveLowerControl, false)
                enableOctaveControl (octaveHigherControl, true)
            }
        }
    }


    /**
     * Prepares the sheet, its labels and indicators, and draws it. With newScore it clears the
     * per-score lists, picks key and time signature unless keepSameKeyAndTime, and takes notes
     * from the mode's source; with transpose in drill mode it moves the previous notes to the new
     * key instead. Without newScore it redraws the current notes and replays stored feedback.
     * Returns false only when a new score has no notes.
     */
    private fun generateScore(newScore: Boolean, keepSameKeyAndTime: Boolean, transpose: Boolean): Boolean {
        val setting = setting
        if (newScore) {
            // Keep the previous key and a copy of the previous notes so a drill sheet can be transposed.
            val oldKey: Key? = if (this::key.isInitialized) key else null
            // Copied so transposing does not touch the previous list; null on the first score,
            // before any key exists.
            val oldNotes: MutableList<Note>? = oldKey?.let { _ -> notes.map {it.copy()}.toMutableList() }
            initialNoteIndexesForBars.clear()
            targetPitchInPeriod.clear()
            actualPitchValueInPeriod.clear()
            resultedPitchValuesForHalfNoteInPeriod.clear()
            if (!keepSameKeyAndTime) {
                // Random key from the allowed set and random time-signature index; timing depends
                // on the time signature, so it is recomputed.
                key = setting.actualKeySignatures().random()
                setting.randomTimeSignatureSelector =
                    (0 until setting.timeSignatures.size).random()
                setTimingConstants()
            }
            if (setting.actualMode() == Mode.DRILL) {
                // Drill mode always uses the chosen drill key, replacing the random one.
                key = setting.drillKey
            }
            cutoffBarsCount = 0
            cutoffNotesCount = 0
            // Sources by mode: the flagged sheet, a generated score, or the steps course sheet
            // with its cutoffs; only steps courses set cutoffs.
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
                // Drill: either move the previous notes back to the natural key (transpose) or
                // generate fresh ones there, then transpose to the drill key and pass them through
                // adjustAppearingAccidentals with the bar length.
                notes = when {
                    transpose -> transpose(oldNotes!!, oldKey!!, true, Key.NATURAL, true)
                    else -> ScoreGenerator(Key.NATURAL, true).generateNotes()
                }
                notes = transpose(notes, Key.NATURAL, true, key, true)
                notes = adjustAppearingAccidentals(notes, key, setting.quarterNotePerBar)
            } else {
                notes = ScoreGenerator(key, setting.actualIsMajor()).generateNotes()
            }
            // An empty result makes the caller show the generation failure alert.
            if (notes.isEmpty()) return false
        }
        // Runs even when the score is kept and appends to initialNoteIndexesForBars, which is
        // cleared only in the newScore branch.
        generateInitialNoteIndexesForBars()
        transposeButton.visibility = when(setting.actualMode()) {
            Mode.DRILL -> View.VISIBLE
            else -> View.GONE
        }
        // Names the transposing instrument chosen in settings; NONE hides the indicator.
        if (setting.instrumentAdjustment == Instrument.NONE) {
            instrumentShiftIndicator.visibility = View.GONE
        } else {
            instrumentShiftIndicator.visibility = View.VISIBLE
            val instrumentString = when(setting.instrumentAdjustment) {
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
        // The minor scale label appears only for minor, non-drill sheets in scale mode.
        if (setting.actualMode() != Mode.DRILL && !setting.actualIsMajor() && setting.isScaleMode) {
            val minorScaleString = when(setting.actualMinorScale()) {
                MinorScale.NATURAL -> getString(R.string.natural_on_minor_scale_label)
                MinorScale.HARMONIC -> getString(R.string.harmonic_on_minor_scale_label)
            }
            minorScaleLabel.text = minorScaleString
            val scale = if (getLanguage(applicationContext) == "ja") 12F else 14F
            minorScaleLabel.textSize = scale
            minorScaleContainerView.visibility = View.VISIBLE
        } else {
            minorScaleContainerView.visibility = View.INVISIBLE
        }
        scoreContainerView.renderScore(notes, key)
        // Redraws a sheet shown before: the scroll position returns and each stored value is
        // graded and drawn again, rests skipped; the score label returns only if the run had
        // finished.
        if (!newScore) {
            scoreContainerView.restoreScrollViewPosition()
            var noteIndex = 0
            // Stored values are matched to notes from index 0 onward.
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
            clearScoreLabel()
            if (scoreLabelRendered) {
                renderScoreLabel()
            }
        }
        // One-time notices per course type; each flag is stored so its notice is not shown again.
        if (setting.inStepsCourseMode()) {
            val course = setting.stepsCourse!!
            when (course) {
                Course.STANDARD -> {
                    if (setting.syllable == Syllable.MOVEABLE_DO) {
                        val stepId = setting.stepsCourseLevelId
                        // Only levels 9 and 10 of the standard course with movable do show it.
                        if (!setting.isSyllableForNontonalPopupAlreadyDisplayed && (stepId == 9 || stepId == 10)) {
                            displayAlertDialog(this, null, R.string.syllable_for_nontonal_message)
                            setting.isSyllableForNontonalPopupAlreadyDisplayed = true
                            storeSetting(applicationContext)
                        }
                    }
                }
                Course.MASTER_TREBLE, Course.MASTER_BASS -> {
                    if (setting.syllable == Syllable.MOVEABLE_DO) {
                        if (!setting.isSyllableForNontonalPopupAlreadyDisplayedForMaster) {
                            displayAlertDialog(this, null, R.string.syllable_for_nontonal_message_with_master_courses)
                            setting.isSyllableForNontonalPopupAlreadyDisplayedForMaster = true
                            storeSetting(applicationContext)
                        }
                    }
                }
                Course.CHORUBUNGEN_FIRST, Course.CHORUBUNGEN_SECOND -> {
                    if (!setting.isChorubungenPopupAlreadyDisplayed) {
                        displayAlertDialog(this, null, R.string.chorubungen_message)
                        setting.isChorubungenPopupAlreadyDisplayed = true
                        storeSetting(applicationContext)
                    }
                }
                else -> {}
            }
        }
        return true
    }

    /**
     * Records the first note index of each bar by summing note lengths and starting a new bar when
     * the sum reaches quarterNotePerBar within DOUBLE_COMPARISON_ERROR. Example in 4/4: lengths 2,
     * 2, 1, 1, 2, 4 give indexes 0, 2 and 5.
     */
    private fun generateInitialNoteIndexesForBars() {
        val quarterNotePerBar = setting.quarterNotePerBar
        var totalQuarterNoteLen = 0.0
        for ((index, note) in notes.withIndex()) {
            if (index == 0 || abs(totalQuarterNoteLen - quarterNotePerBar) < DOUBLE_COMPARISON_ERROR) {
                initialNoteIndexesForBars.add(index)
                totalQuarterNoteLen = 0.0
            }
            totalQuarterNoteLen += note.nLength

        }
    }

    /**
     * Builds the two key label strings: tonic letter with accidental, lowercase for minor, and
     * "Major" or "minor". Diagnostic mode and non-tonal sheets get two empty strings.
     */
    private fun getKeyLabelString(): Array<String> {
        val setting = setting

        if (setting.inDiagnosticMode()) {
            return arrayOf("", "")
        }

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
            var capital = tonalPitch.substring(0, 1)
            if (!majorKey) {
                capital = capital.lowercase(Locale.getDefault())
            }
            // Whatever follows the first ':' in the notation is shown as the accidental.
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

    /**
     * Keeps the menu and inflates it; visibility is set in onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_main, menu)
        return super.onCreateOptionsMenu(menu)
    }




    /**
     * Runs again on each invalidateOptionsMenu from setupScreen. Settings and scale view appear
     * only outside flagged, diagnostic, training and steps course modes, scale view also not in
     * drill; score image and commentary only in steps courses; report everywhere except diagnostic
     * and steps courses. Item references and listeners are refreshed on each call.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {

        val setting = getSetting()

        settingButton = menu.findItem(R.id.setting)
        settingButton?.isVisible = !setting.inFlaggedMode() && !setting.inDiagnosticMode() &&
                !setting.inTrainingMode() && !setting.inStepsCourseMode()

        scoreImageButton = menu.findItem(R.id.score_image)
        scoreImageButton?.isVisible = setting.inStepsCourseMode()

        commentaryButton = menu.findItem(R.id.commentary)
        commentaryButton?.isVisible = setting.inStepsCourseMode()

        if (setting.inStepsCourseMode()) {
            updateCommentaryButton()
        }

        reportButton = menu.findItem(R.id.report)
        reportButton?.isVisible = !setting.inDiagnosticMode() && !setting.inStepsCourseMode()

        val todayCountView = reportButton?.actionView
        todayCountText = todayCountView?.findViewById(R.id.today_count)
        updateTodayCount(todayCountText, applicationContext)
        // Tapping the count acts as tapping the report item.
        todayCountView?.setOnClickListener { onOptionsItemSelected(reportButton!!) }

        scaleView = menu.findItem(R.id.scale_view)
        scaleView?.isVisible = !setting.inFlaggedMode() && !setting.inDiagnosticMode() &&
                !setting.inTrainingMode() && !setting.inStepsCourseMode() &&
                setting.actualMode() != Mode.DRILL

        val scaleActionView = scaleView?.actionView
        scaleSwitch = scaleActionView?.findViewById(R.id.scale_switch)
        scaleSwitch?.setOnCheckedChangeListener { compoundButton: CompoundButton
        , isChecked: Boolean ->
            scaleSwitchValueChanged(isChecked)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Menu actions are ignored during singing or playback but the event is still reported as
     * handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.setting -> {
                if (!inSightSinging && !inPlaying) {
                    moveToSettingSection()
                }

                true
            }
            R.id.score_image -> {
                if (!inSightSinging && !inPlaying) {
                    val dialogFragment = DynamicScoreImageFragment.newInstance(notes, key)
                    dialogFragment.show(supportFragmentManager, "DialogDynamicScoreImage")
                }
                true
            }
            R.id.commentary -> {
                if (!inSightSinging && !inPlaying) {
                    val setting = getSetting()
                    // Commentary may be null for an item; then nothing opens.
                    val commentary = getCommentary(checkNotNull(setting.stepsCourse), setting.stepsCourseLevelId, setting.stepsCourseItemId, applicationContext)
                    if (commentary != null) {
                        val dialogFragment = AssistantFragment.newInstance(commentary, false)
                        dialogFragment.show(supportFragmentManager, "DialogCommentary")
                    }
                }
                true
            }
            R.id.report -> {
                if (!inSightSinging && !inPlaying) {
                    moveToReportSection()
                }

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Tints the commentary icon light yellow when the item has commentary and white at half
     * opacity when not, and records availability for enableControls. checkNotNull throws outside
     * steps course mode.
     */
    private fun updateCommentaryButton() {
        val setting = getSetting()

        val layoutColor: Int
        val alpha: Float

        val commentary = getCommentary(
            checkNotNull(setting.stepsCourse), setting.stepsCourseLevelId,
            setting.stepsCourseItemId, applicationContext
        )
        if (commentary == null) {
            commentaryButtonAvailable = false
            layoutColor = ContextCompat.getColor(applicationContext, android.R.color.white)
            alpha = 0.5f
        } else {
            commentaryButtonAvailable = true
            layoutColor = ContextCompat.getColor(
                applicationContext, R.color.lightYellowColor
            )
            alpha = 1.0f
        }

        commentaryButton?.setEnabled(commentaryButtonAvailable)
        val drawable = commentaryButton?.icon
        drawable?.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                layoutColor,
                BlendModeCompat.SRC_ATOP
            )
        // Example: 0.5 gives alpha 127.
        drawable?.alpha = (0xFF * alpha).toInt()
    }

    /**
     * Toggles singing; without record permission only an alert is shown.
     */
    private fun startButtonClicked() {
        if (inSightSinging) {
            stopSightSinging()
        } else {
            if (!isRecordingAudioPermitted()) {
                displayAlertDialog(
                    this,
                    R.string.record_audio_not_allowed_alert_title,
                    R.string.record_audio_not_allowed_alert_content
                )
            } else {
                startSightSinging()
            }
        }
    }

    /**
     * Starts a graded run from the indicator bar: resets scoring, records the start time, then
     * posts two self-rescheduling runnables, one sending getpitch bangs and tracking the current
     * note, the other playing heartbeats. The score view's start helper runs the count-in and
     * reports through runningStartHelperCompleted. After one second the start button becomes a
     * stop button.
     */
    private fun startSightSinging() {
        if (!inSightSinging) {

            // Animations must run at normal speed to stay in step with the Handler timing below.
            checkAndFixAnimatorDurationScale()

            inSightSinging = true

            // true keeps the indicator on the chosen bar.
            resetScore(true)

            disableControls()

            actualPitchValueInPeriod.clear()
            resultedPitchValuesForHalfNoteInPeriod.clear()
            rawPitchData.clear()

            val setting = getSetting()
            val quarterNotesPerBar = setting.quarterNotePerBar
            // Example: indicator on bar 2 whose first note is index 8 gives startNoteIndex 8, and
            // with 0.5 s per quarter in 4/4 the recording is marked as starting 2 × 0.5 × 4 = 4 s
            // in.
            startNoteIndex = initialNoteIndexesForBars[scoreContainerView.indicatorBarIndex]
            lastRecordingStartTime = scoreContainerView.indicatorBarIndex * secondPerQuarterNote * quarterNotesPerBar
            // Tick interval in ms; for illustration, 0.5 s per quarter with 10 data points per
            // quarter would give 50 ms.
            val sightSingingRunnablePeriod =
                    (secondPerQuarterNote / DATA_POINTS_PER_QUARTER_NOTE * 1000).toLong()
            systemClockStartTime = SystemClock.uptimeMillis()
            // 0.0232... s is one 1024-sample buffer at 44.1 kHz
            var accumulatedTimeTimerTicked = initialWaitingTime + PD_FIDDLE_DELAY
            // pdListener's window and the timer below both start at the first note.
            accumulatedTimeReceiveFloat = accumulatedTimeTimerTicked
            currentNoteIndex = startNoteIndex

            var additionalCallCounter = 0
            binding.indicator.visibility = when (setting.indicatorDisplay) {
                IndicatorDisplay.SHOW -> View.VISIBLE
                IndicatorDisplay.HIDE -> View.INVISIBLE
            }
            sightSingingHandlerCounter = 0
            // Ticks are posted at absolute times, start plus Pd delay plus count times period, so
            // one late tick does not shift the later ones.
            sightSingingHandler.postAtTime(object : Runnable {
                override fun run() {
                    val elapsedTime = (SystemClock.uptimeMillis() - systemClockStartTime) / 1000F
                    // No pitch requests during the count-in.
                    if (elapsedTime >= initialWaitingTime + PD_FIDDLE_DELAY) {
                        PdBase.sendBang("getpitch")

                        // Moves currentNoteIndex past a note once its end time passes; it stops
                        // moving once the run is past the last graded note.
                        if (additionalCallCounter == 0 && currentNoteIndex < notes.size &&
                            elapsedTime >= accumulatedTimeTimerTicked + notes[currentNoteIndex].nLength * secondPerQuarterNote) {
                            accumulatedTimeTimerTicked += notes[currentNoteIndex].nLength * secondPerQuarterNote
                            ++currentNoteIndex
                        }
                    }

                    // After the last graded note the runnable keeps going for
                    // DATA_POINTS_PER_QUARTER_NOTE × 2 more ticks so the final note can still
                    // collect samples, then stops rescheduling.
                    val finished = if (currentNoteIndex > notes.size - 1 - cutoffNotesCount) {
                        ++additionalCallCounter
                        additionalCallCounter > DATA_POINTS_PER_QUARTER_NOTE * 2
                    } else {

                        // Each tick spent on the last graded note posts a heartbeat stop for the
                        // sheet's last note length minus 100 ms later.
                        if (currentNoteIndex == notes.size - 1 - cutoffNotesCount) {
                            val handler = Handler(Looper.getMainLooper())
                            handler.postDelayed({
                                heartBeatHandlerStop()
                            }, (notes.last().nLength * secondPerQuarterNote * 1000 - 100).toLong())
                        }

                        false
                    }

                    ++sightSingingHandlerCounter
                    if (!finished) {
                        sightSingingHandler.postAtTime(this,
                                (systemClockStartTime + PD_FIDDLE_DELAY * 1000 +
                                        sightSingingHandlerCounter * sightSingingRunnablePeriod).toLong())
                    }
                }
            }, (systemClockStartTime + PD_FIDDLE_DELAY * 1000).toLong())

            // Heartbeat grid: beat type 8 halves the period and accents every third beat, beat
            // type 2 doubles it and accents every second, otherwise one accent per bar. Example:
            // 4/4 at 0.5 s beats every 0.5 s with strong beats on counts 0, 4 and 8.
            var heartbeatPeriod = secondPerQuarterNote
            var accentGroupSize = setting.quarterNotePerBar
            heartBeatHandlerCounter = 0
            setHeartbeatVolume()
            if (setting.beatType == 8) {
                heartbeatPeriod /= 2
                accentGroupSize = 3.0
            } else if (setting.beatType == 2) {
                heartbeatPeriod *= 2
                accentGroupSize = 2.0
            }
            // The first beat comes at the start gap and later beats at absolute times from
            // systemClockStartTime; only heartBeatHandlerStop ends the chain.
            heartBeatHandler.postAtTime(object : Runnable {
                override fun run() {
                    heartBeat(heartBeatHandlerCounter % accentGroupSize.toInt() != 0)
                    ++heartBeatHandlerCounter
                    heartBeatHandler.postAtTime(this, (systemClockStartTime + waitingTimeGap * 1000 +
                            heartBeatHandlerCounter * heartbeatPeriod * 1000).toLong())
                }
            }, (systemClockStartTime + waitingTimeGap * 1000).toLong())

            // The count-in result comes back through runningStartHelperCompleted.
            scoreContainerView.runStartHelper(cutoffBarsCount)

            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                startButton.text = resources.getString(R.string.stop_button_text)
                startButton.isEnabled = true
            }, 1000)
        }
    }

    /**
     * Plays one heartbeat: full strength during the count-in, afterwards quiet and only when the
     * metronome is PLAY_ALWAYS; the score view beats either way. Adding 0.01 s treats a beat
     * within 10 ms before the end of the count-in as already past it.
     */
    private fun heartBeat(weak: Boolean) {
        val setting = getSetting()
        val elapsedTime = (SystemClock.uptimeMillis() - systemClockStartTime) / 1000F + 0.01

        if (elapsedTime < initialWaitingTime) {
            if (weak) {
                playHeartbeat("heartbeat-weak")
            } else {
                playHeartbeat("heartbeat-strong")
            }
        } else {
            if (setting.metronome == Metronome.PLAY_ALWAYS) {
                if (weak) {
                    playHeartbeat("heartbeat-weak-quiet")
                } else {
                    playHeartbeat("heartbeat-strong-quiet")
                }
            }
        }

        scoreContainerView.heartBeat()
    }




    /**
     * Cancels every pending heartbeat and stops the score view's beat animation.
     */
    private fun heartBeatHandlerStop() {
        heartBeatHandler.removeCallbacksAndMessages(null)
        scoreContainerView.heartBeatStop()
    }

    /**
     * Cancels the pitch ticks and bar indicator updates, the heartbeats and the animation, and
     * stops the recorder when the mic is used; grades already given stay.
     */
    private fun stopSightSinging() {
        if(inSightSinging) {
            sightSingingHandler.removeCallbacksAndMessages(null)
            currentNoteIndex = 0
            heartBeatHandlerStop()
            scoreContainerView.stopAnimation()

            if (getSetting().useMic()) {
                stopRecorder()
            }

            inSightSinging = false
        }
    }

    private fun resetButtonClicked() {
        resetScore(false)
    }

    /**
     * Clears grading for a new attempt: score view feedback (keeping the indicator bar when
     * asked), counters, stored pitches, octave indicators, score label, not-stored label and the
     * recording.
     */
    private fun resetScore(keepIndicatorPosition: Boolean) {
        scoreContainerView.resetScore(keepIndicatorPosition)

        correctNoteCount = 0.0
        totalNoteCount = 0

        actualPitchValueInPeriod.clear()
        resultedPitchValuesForHalfNoteInPeriod.clear()

        goodOctaveIndicator = 0
        badOctaveIndicatorOneAbove = 0
        badOctaveIndicatorOneBelow = 0
        badOctaveIndicatorTwoAbove = 0
        badOctaveIndicatorTwoBelow = 0

        clearScoreLabel()

        scoreLabelRendered = false

        gradeNotStoredLabel.visibility = View.INVISIBLE

        clearRecording()
    }

    /**
     * Deletes the previous recording and prepares a new one; recorded playback offsets restart at
     * 0.
     */
    private fun clearRecording() {
        val dir = applicationContext.filesDir

        val file = File(dir, "recordedAttempt.wav")
        if(file.exists()) {
            file.delete()
        }

        setupRecordedAttempt()

        lastRecordingStartTime = 0.0
    }

    /**
     * In training the next button may instead load another sheet for the current training stage,
     * as useNextButtonAsAnotherButton decides; otherwise it moves to the next score.
     */
    private fun nextButtonClicked() {
        val setting = getSetting()

        //nextButton has another use besides go to next score
        if(useNextButtonAsAnotherButton(setting)) {

            // The sheet is chosen from the diagnostic report and training stage and placed in the
            // session before the screen is rebuilt.
            val report = convertDiagnosticReportForTraining(setting.diagnosticReport)

            sightSingingRepository.trainingSheetInSession = getTrainingSheet(report, setting.trainingData.stage)

            disableControls()
            scoreContainerView.clearAll()

            setupScreen(true, false, false)

            enableControls()

        } else {
            moveToNextScore()
        }
    }

    /**
     * In flagged mode this moves to the following flagged sheet with a fade; other modes reset,
     * unflag and generate a new score in place. In training a successful generation also advances
     * one training step when more are available, then refreshes the list and the next button.
     */
    private fun moveToNextScore() {
        val setting = getSetting()

        if(setting.inFlaggedMode()) {
            moveToItem(1)
        } else {
            resetScore(false)

            //need special flow when moving to next (instead of "next" from the flagged list)
            flaggedSheetAddedUnderNonFlaggedMode = null
            // Unflagged here because setupScreen, which would recompute it, is not called.
            isFlagged = false
            updateFlagSwitch()

            if(!generateScore(true, false, false)) {
                displayFailedToGenerateScoreAlert()
            } else {
                setupOctave()

                if (setting.inTrainingMode()) {
                    //check if can move to next step
                    if (setting.trainingData.isMoreTrainingAvailable()) {
                        val trainingData = setting.trainingData
                        trainingData.step++

                        storeSetting(applicationContext)

                        //refresh the list of today's training
                        todaysTrainingRecyclerView.adapter = TodaysTrainingAdapterSmall(setting.trainingData)
                        todaysTrainingRecyclerView.adapter?.notifyDataSetChanged()

                        updateNextButton()
                    }
                }
            }
        }
    }

    private fun playButtonClicked() {
        if (inPlaying) {
            stopPlaying()
        } else {
            startPlaying()
        }
    }

    /**
     * Plays the sheet from the indicator bar: each note, each bar's indicator update and each
     * heartbeat is posted on playingHandler or playHeartBeatHandler with a delay from the starting
     * point, and the recorded attempt plays alongside when it covers that point.
     */
    private fun startPlaying() {
        if (!inPlaying) {

            checkAndFixAnimatorDurationScale()

            val setting = getSetting()

            //since part of the score might have already past, need to know the length
            val startingTimePoint = scoreContainerView.indicatorBarIndex * secondPerQuarterNote * setting.quarterNotePerBar

            inPlaying = true

            disableControls()

            scoreContainerView.runScore(cutoffBarsCount)

            // The recording began at lastRecordingStartTime, so it is played from the offset that
            // lines up with the starting bar; starting before the recorded part plays no
            // recording.
            if (setting.useMic() && startingTimePoint >= lastRecordingStartTime) {
                startPlayer(((startingTimePoint - lastRecordingStartTime) * 1000).toFloat())
            }

            var lastRecordedBarIndex = -1

            var previousNoteLength = 0.0

            // Start time of each note in the score, beginning after the blank space before the
            // first note.
            var durationToNow = waitingTimeGap

            notes.forEachIndexed { index, n ->
                if (index > 0) {
                    previousNoteLength = notes[index - 1].nLength * secondPerQuarterNote
                }

                durationToNow += previousNoteLength

                // Tie continuations are not played on their own; their length is added to the
                // starting note instead.
                if (n.nLetterNotation != "rest"
                        && n.nTie != Tie.STOP && n.nTie != Tie.STOP_START) {
                    // Notes starting at or before the starting point are skipped. Example: bar 1
                    // in 4/4 at 0.5 s per quarter puts the starting point at 2 s.
                    if(durationToNow > startingTimePoint) {

                        //need to avoid modifying the original note
                        if(n.nTie == Tie.START) {
                            val newNote = n.copy()

                            //look through tied notes to updated
                            var curIndex = index + 1
                            var totalTiedLength = 0.0
                            var curNote: Note? = notes[curIndex]
                            while(curNote != null  && (curNote.nTie == Tie.STOP_START || curNote.nTie == Tie.STOP)) {
                                totalTiedLength += curNote.nLength

                                curIndex++
                                curNote = if(curIndex < notes.size) {
                                    notes[curIndex]
                                } else {
                                    null
                                }
                            }

                            // Example: a quarter tied to a half becomes one copied note of length
                            // 3.0.
                            newNote.nLength += totalTiedLength

                            playingHandler.postDelayed({
                                playNote(newNote, "1")
                            }, ((durationToNow - startingTimePoint) * 1000).toLong())

                        } else {
                            playingHandler.postDelayed({
                                playNote(n, "1")
                            }, ((durationToNow - startingTimePoint) * 1000).toLong())
                        }
                    }
                }

                // One indicator update per bar, at the first note whose position falls in it.
                val barIndex = floor(n.nPosition / setting.quarterNotePerBar).toInt()
                if (barIndex != lastRecordedBarIndex) {

                    playingHandler.postDelayed({
                        updateScoreLocationIndicator(barIndex)
                    }, ((durationToNow - startingTimePoint) * 1000).toLong())

                    lastRecordedBarIndex = barIndex
                }

            }

            //playback end excludes the cutoff bars
            val finishTime = durationToNow + notes.last().nLength * secondPerQuarterNote - cutoffBarsCount * setting.quarterNotePerBar * secondPerQuarterNote


            setHeartbeatVolume()

            // Playback uses the same beat grid as singing; beats are posted until 10 ms before the
            // playback end, which leaves out the cutoff bars.
            var heartbeatStepDuration = secondPerQuarterNote

            var heartbeatStrength: Double
            when(setting.beatType) {
                2 -> {
                    heartbeatStepDuration *= 2
                    heartbeatStrength = 2.0
                }
                8 -> {
                    heartbeatStepDuration /= 2
                    heartbeatStrength = 3.0
                }
                else -> {
                    // quarter & none
                    heartbeatStrength = setting.quarterNotePerBar
                }
            }

            var heartbeatStartTime = 0.0

            while (heartbeatStartTime + waitingTimeGap < finishTime - startingTimePoint - 0.01) {
                // Repeated addition can leave a time like 2.9999 steps, so rounding to the nearest
                // step keeps accents in place. Example: in 3/4 beats 0, 3 and 6 are strong.
                val isWeak = Math.rint(heartbeatStartTime / heartbeatStepDuration).toInt() % heartbeatStrength.toInt() != 0

                playHeartBeatHandler.postDelayed({
                    callPlayHeartBeat(isWeak)
                }, ((waitingTimeGap + heartbeatStartTime) * 1000).toLong())

                heartbeatStartTime += heartbeatStepDuration
            }

            // After one second the play button becomes a stop button, if playback is allowed in
            // this mode.
            if (playButtonAvailable) {
                Handler(Looper.getMainLooper()).postDelayed({
                    playButton.isEnabled = true
                    playButton.text = resources.getString(R.string.stop_button_text)
                }, 1000)
            }
        }
    }

    private fun callPlayHeartBeat(isWeak: Boolean) {
        if(isWeak) {
            playHeartbeat("heartbeat-weak")
        } else {
            playHeartbeat("heartbeat-strong")
        }
    }

    /**
     * Cancels every pending note, indicator update and heartbeat, stops the animation and recorded
     * playback, and clears the location indicator.
     */
    private fun stopPlaying() {
        if (inPlaying) {
            playingHandler.removeCallbacksAndMessages(null)

            playHeartBeatHandler.removeCallbacksAndMessages(null)

            scoreContainerView.stopAnimation()

            val setting = getSetting()
            if (setting.useMic()) {
                stopPlayer()
            }

            updateScoreLocationIndicator(-1)
            inPlaying = false
        }
    }

    /**
     * Plays the tonic as one quarter note or as a triad, per the setting; other settings do
     * nothing.
     */
    private fun tonicButtonClicked() {
        val setting = getSetting()
        when (setting.tonicButtonMode) {
            TonicButtonMode.TRIAD -> playTonicTriad()

            TonicButtonMode.NOTE -> {
                val letterSeeds = getLetterSeeds()

                val letter = letterSeeds[getTonicIndexForLetterSeeds(setting.clef, key, setting.actualIsMajor())]
                val pitch = convertLetterNotationToActualPitch(letter, key)

                val pitchNotation = convertPitchToLetterNotation(pitch, key, false)


                val note = Note(pitchNotation, pitch, 1.0, 0.0,
                        Accidental.NONE, Beam.BLANK,
                        Beam.BLANK, Stem.BLANK,
                        NoteType.QUARTER, Tie.BLANK, Tuplet.BLANK, false)

                playNote(note, "1")
            }

            else -> {}
        }
    }

    /**
     * Plays the letters 0, 2 and 4 steps above the tonic's position in the letter seeds, passing
     * "1", "2" and "3" to playNote.
     */
    private fun playTonicTriad() {
        val setting = getSetting()

        val clef: Clef = setting.actualClef()

        val letterSeeds = getLetterSeeds()

        val tonicIndex = getTonicIndexForLetterSeeds(clef, key, setting.actualIsMajor())

        for ((counter, i) in listOf(0, 2, 4).withIndex()) {
            val letter = letterSeeds[i + tonicIndex]
            val pitch = convertLetterNotationToActualPitch(letter, key)
            val note = Note("", pitch, 1.0, 0.0,
                    Accidental.NONE, Beam.BLANK,
                    Beam.BLANK, Stem.BLANK,
                    NoteType.QUARTER, Tie.BLANK, Tuplet.BLANK, false)

            playNote(note, "${counter + 1}")
        }
    }

    /**
     * Callback from the score view's start helper. On success the recorder starts and an indicator
     * update is posted for each bar at its start on sightSingingHandler, so stopSightSinging
     * cancels them too. On failure singing is abandoned and controls return after 500 ms.
     */
    fun runningStartHelperCompleted(finished: Boolean) {
        if(finished) {
            val setting = getSetting()

            if (setting.useMic()) {
                startRecorder()
            }

            for (i in 0 until setting.actualBarsCount().value) {
                // Example: bar 2 at 0.5 s per quarter in 4/4 is posted 4 s after the call.
                val indicatorDelay = i * secondPerQuarterNote * setting.quarterNotePerBar

                sightSingingHandler.postDelayed({
                    updateScoreLocationIndicator(i)
                }, (indicatorDelay * 1000).toLong())
            }

        } else {
            inSightSinging = false

            startButton.isEnabled = false

            Handler(Looper.getMainLooper()).postDelayed({
                enableControls()
            }, 500)
        }
    }


    /**
     * Callback when the score view's run ends, for singing or playback. It stops recording,
     * cancels pending work, clears the indicator and disables both buttons, then after 0.5 s when
     * singing was running, or at once otherwise, tears down and rebinds Pd and enables controls.
     */
    fun runningScoreCompleted(finished: Boolean) {
        val setting = setting
        if (setting.useMic() && inSightSinging) {
            stopRecorder()
        }
        if (inSightSinging && finished) {
            // After a finished singing run the play button becomes usable even in modes where
            // setupScreen had turned it off.
            playButtonAvailable = true
            sightSingingHandler.removeCallbacksAndMessages(null)
        }
        if (inPlaying) {
            // Syllables are hidden again after playback in real steps mode.
            if (setting.inStepsCourseMode() && setting.stepsMode == StepsMode.REAL &&
                setting.syllable != Syllable.NONE) {
                scoreContainerView.hideSyllable(true)
            }
            playingHandler.removeCallbacksAndMessages(null)
        }
        updateScoreLocationIndicator(-1)
        // Delay in seconds before the audio engine is restarted.
        val interval = when (inSightSinging) {
            true -> 0.5
            false -> 0.0
        }
        inSightSinging = false
        inPlaying = false
        startButton.isEnabled = false
        playButton.isEnabled = false

        Handler(Looper.getMainLooper()).postDelayed({
            cleanupPd()
            initPdService()
            enableControls()
        }, (interval * 1000).toLong())
    }


    /**
     * Ends both singing and playback; each part does nothing when not running.
     */
    private fun stop() {
        stopSightSinging()
        stopPlaying()
    }

    /**
     * Shows the stave and bar as the score image icon from drawables named stave<stave>_<bar>;
     * negative bars and sheets under four bars get the plain icon. Examples: 8 bars put bar index
     * 2 on stave2_3; 32 bars put bar index 19 on stave4_4, counting bars past the first 16 from 1
     * again.
     */
    private fun updateScoreLocationIndicator(barNumber: Int) {
        val setting = setting
        val barsCount = setting.actualBarsCount()
        val stave = when (true) {
            (barNumber < 0 || barsCount.value < BarsCount.FOUR.value) -> {
                (null)
            }
            else -> {
                val staveCount = barsCount.value / 4
                var stave = 4
                var bar = barNumber + 1
                if (staveCount > 4) {
                    if (bar > 16) {
                        stave = staveCount - 4
                        bar -= 16
                    }
                } else {
                    stave = staveCount
                }
                Pair(stave, bar)
            }
        }
        if (stave == null) {
            scoreImageButton?.icon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_score_image)
            return
        }
        // getIdentifier returns 0 when no drawable has that name; getDrawable then throws
        // NotFoundException, which is logged.
        val resourceId = resources.getIdentifier(
            "stave${stave.first}_${stave.second}", "drawable",
            packageName)
        try {
            scoreImageButton?.icon = ContextCompat.getDrawable(applicationContext, resourceId)
        } catch (e: Resources.NotFoundException) {
            Log.e("SightSingingActivity", "[Error] Failed to find a resource for the " +
                                                  "score location indicator with the resourceId:" +
                                                  " $resourceId")
        }
    }

    /**
     * Switches scale mode: rebuilds with a new score in the same key and time and with the same
     * flag state, recolors the toolbar, refreshes today's count, shows a one-time notice and
     * persists. Events carrying the unchanged value are ignored.
     */
    private fun scaleSwitchValueChanged(isChecked: Boolean) {
        val setting = setting
        if (setting.isScaleMode != isChecked) {
            disableControls()
            setting.isScaleMode = isChecked
            toolbar.setBackgroundColor(getToolbarColor(applicationContext))
            updateTodayCount(todayCountText, applicationContext)
            scoreContainerView.clearAll()
            setupScreen(true, true, true)
            enableControls()
            if (isChecked && !setting.isScaleSwitchAlreadyUsed) {
                displayAlertDialog(this, null, R.string.scale_switch_alert_content)
                setting.isScaleSwitchAlreadyUsed = true
            }
            storeSetting(applicationContext)
        }
    }

    /**
     * Maps the upper control to 0, +1 or +2 octaves. It acts only when no downward shift is set
     * and the value differs, so check() calls matching the setting do nothing. On a change it
     * resets the lower control and enables it only when this control is back at original, then
     * persists.
     */
    private fun octaveHigherValueChanged(selectedRadioButtonId: Int) {
        val value = when (selectedRadioButtonId) {
            R.id.radioButtonOriginal -> 0
            R.id.radioButton8va -> 1
            R.id.radioButton15ma -> 2
            else -> error { "Unexpected octave control selection" }
        }
        val setting = setting
        if (setting.octaveAdjustment >= 0 && setting.octaveAdjustment != value) {
            // If the lower setting is not original (i.e. minus), do nothing.
            setting.octaveAdjustment = value
            octaveLowerControl.check(R.id.radioButtonOriginal)
            val isOriginal = octaveHigherControl.checkedRadioButtonId == R.id.radioButtonOriginal
            enableOctaveControl(octaveLowerControl, enabled = isOriginal)
            if (!setting.isOctaveHigherControlAlreadyUsed) {
                displayAlertDialog(this, null, R.string.octave_higher_control_alert_content)
                setting.isOctaveHigherControlAlreadyUsed = true
            }
            storeSetting(applicationContext)
        }
    }

    /**
     * Mirror of octaveHigherValueChanged for 0, -1 and -2; it acts only when no upward shift is
     * set.
     */
    private fun octaveLowerValueChanged(selectedRadioButtonId: Int) {
        val value = when (selectedRadioButtonId) {
            R.id.radioButtonOriginal -> 0
            R.id.radioButton8va -> -1
            R.id.radioButton15ma -> -2
            else -> error { "Unexpected octave control selection" }
        }
        val setting = setting
        if (setting.octaveAdjustment <= 0 && setting.octaveAdjustment != value) {
            // If the higher setting is not original (i.e. plus), do nothing.
            setting.octaveAdjustment = value
            octaveHigherControl.check(R.id.radioButtonOriginal)
            val isOriginal = octaveLowerControl.checkedRadioButtonId == R.id.radioButtonOriginal
            enableOctaveControl(octaveHigherControl, enabled = isOriginal)
            if (!setting.isOctaveLowerControlAlreadyUsed) {
                displayAlertDialog(this, null, R.string.octave_lower_control_alert_content)
                setting.isOctaveLowerControlAlreadyUsed = true
            }
            storeSetting(applicationContext)
        }
    }

    /**
     * Shows or hides the 15ma button; 8va takes the middle or the end segment background to match.
     */
    private fun update15maButtonOfOctaveControl(octaveControl: RadioGroup, showFlag: Boolean) {
        if (showFlag) {
            octaveControl.findViewById<RadioButton>(R.id.radioButton15ma)!!
                .visibility = View.VISIBLE
            octaveControl.findViewById<RadioButton>(R.id.radioButton8va)!!
                .setBackgroundResource(R.drawable.segmented_control_center)
        }
        else {
            octaveControl.findViewById<RadioButton>(R.id.radioButton15ma)!!
                .visibility = View.GONE
            octaveControl.findViewById<RadioButton>(R.id.radioButton8va)!!
                .setBackgroundResource(R.drawable.segmented_control_right)
        }
    }

    /**
     * Enables or disables every child of a radio group, dimming them to 0.3 when disabled; also
     * used for the mode control.
     */
    private fun enableOctaveControl(octaveControl: RadioGroup, enabled: Boolean) {
        octaveControl.children.forEach { view ->
            view.isEnabled = enabled
            val alpha = when (enabled) {
                true -> 1.0f
                false -> 0.3f
            }
            view.alpha = alpha
        }
    }

    private fun prevItemButtonClicked() {
        moveToItem(-1)
    }

    private fun nextItemButtonClicked() {
        moveToItem(1)
    }

    /**
     * Moves by step (+1 or -1) to another flagged sheet or steps course item, fading the views to
     * 0.3 over 100 ms before rebuilding. Ignored during singing or playback. Flagged sheets wrap
     * around; a steps course item is entered only when the level manager reports it available.
     */
    private fun moveToItem(step: Int) {
        val setting = setting
        when {
            setting.inFlaggedMode() -> {
                val flaggedSheet = when (step == 1) {
                    true -> nextFlaggedSheet
                    false -> previousFlaggedSheet
                }
                // A null sheet means the current sheet is not in the session list.
                if (inSightSinging || inPlaying || flaggedSheet == null) {
                    return
                }
                stop()
                disableControls()
                sightSingingRepository.flaggedSheetInSession = flaggedSheet
                val scaleScoreAnimator = ObjectAnimator
                    .ofFloat(scoreContainerView, "alpha", 1.0f, 0.3f).setDuration(100)
                val levelLabelAnimator = ObjectAnimator
                    .ofFloat(levelLabel, "alpha", 1.0f, 0.3f).setDuration(100)
                val tempoContainerAnimator = ObjectAnimator
                    .ofFloat(tempoContainerView, "alpha", 1.0f, 0.3f).setDuration(100)
                scaleScoreAnimator.interpolator = LinearInterpolator()
                val animatorSet = AnimatorSet()
                animatorSet.play(scaleScoreAnimator)
                    .with(levelLabelAnimator)
                    .with(tempoContainerAnimator)
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) { }
                    override fun onAnimationEnd(animation: Animator) {
                        scoreContainerView.clearAll()
                        // Rebuilds with a new score and a recomputed flag state, then restores
                        // opacity.
                        setupScreen(true, false, false)
                        scoreContainerView.alpha = 1f
                        levelLabel.alpha = 1f
                        tempoContainerView.alpha = 1f
                    }
                    override fun onAnimationCancel(animation: Animator) { }
                    override fun onAnimationRepeat(animation: Animator) { }
                })
                animatorSet.start()
            }
            setting.inStepsCourseMode() -> {
                // Example: item 3 with step -1 asks about item 2.
                val nextItemId = setting.stepsCourseItemId + step
                if (inSightSinging || inPlaying) return

                val levelManager = setting.levelManager
                val course = setting.stepsCourse!!
                val available = levelManager.isItemAvailableWithCourse(
                    course, setting.stepsCourseLevelId, nextItemId, isSettingEnabled())
                if (available) {
                    stop()
                    disableControls()
                    val scaleScoreAnimator = ObjectAnimator
                        .ofFloat(scoreContainerView, "alpha", 1.0f, 0.3f).setDuration(100)
                    val levelLabelAnimator = ObjectAnimator
                        .ofFloat(levelLabel, "alpha", 1.0f, 0.3f).setDuration(100)
                    val levelInfoContainerAnimator = ObjectAnimator
                        .ofFloat(levelInfoContainer, "alpha", 1.0f, 0.3f).setDuration(100)
                    val tempoContainerAnimator = ObjectAnimator
                        .ofFloat(tempoContainerView, "alpha", 1.0f, 0.3f).setDuration(100)
                    scaleScoreAnimator.interpolator = LinearInterpolator()
                    val animatorSet = AnimatorSet()
                    animatorSet.play(scaleScoreAnimator)
                        .with(levelLabelAnimator)
                        .with(levelInfoContainerAnimator)
                        .with(tempoContainerAnimator)
                    animatorSet.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animation: Animator) { }
                        override fun onAnimationEnd(animation: Animator) {
                            moveToNextLevelItem(setting, nextItemId)
                        }
                        override fun onAnimationCancel(animation: Animator) { }
                        override fun onAnimationRepeat(animation: Animator) { }
                    })
                    animatorSet.start()
                }
            }
        }
    }

    /**
     * Stores the new item, rebuilds with a new score, then restores the four views faded by
     * moveToItem.
     */
    private fun moveToNextLevelItem(setting: Setting, nextItemId: Int) {
        setting.stepsCourseItemId = nextItemId
        storeSetting(applicationContext)
        scoreContainerView.clearAll()
        setupScreen(true, false, false)
        scoreContainerView.alpha = 1f
        levelLabel.alpha = 1f
        levelInfoContainer.alpha = 1f
        tempoContainerView.alpha = 1f
    }


    /**
     * Runs only when neither singing nor playback is active; otherwise the change is ignored here.
     * The new mode is applied only after the fade-out ends, in ModeValueChangedAnimatorListener.
     */
    private fun modeValueChanged(checkedId: Int) {
        val setting = setting

        if (!inSightSinging && !inPlaying) {
            stop()
            disableControls()

            // All four views fade from full opacity to 0.3 together over 100 ms, and the listener
            // sets them back to full opacity after rebuilding the screen.
            val scoreAnimation =
                ObjectAnimator.ofFloat(scoreContainerView, "alpha", 1f, 0.3f)
                    .setDuration(100)
            val labelAnimation =
                ObjectAnimator.ofFloat(levelLabel, "alpha", 1f, 0.3f)
                    .setDuration(100)
            val levelAnimation =
                ObjectAnimator.ofFloat(levelInfoContainer, "alpha", 1f, 0.3f)
                    .setDuration(100)
            val tempoAnimation =
                ObjectAnimator.ofFloat(tempoContainerView, "alpha", 1f, 0.3f)
                    .setDuration(100)

            scoreAnimation.interpolator = LinearInterpolator()
            val animatorSet = AnimatorSet()
            animatorSet
                .play(scoreAnimation)
                .with(labelAnimation)
                .with(levelAnimation)
                .with(tempoAnimation)
            // checkedId is captured now; the listener writes stepsMode and rebuilds only when the
            // fade ends.
            animatorSet.addListener(ModeValueChangedAnimatorListener(checkedId, setting, this))
            animatorSet.start()
        }
    }

    /**
     * Re-enables controls after a run or rebuild, as the counterpart of disableControls. Several
     * depend on state: commentary only when available, tonic and play only when allowed in this
     * mode, item buttons only where a neighbor exists and is available, and only the octave
     * control on the side of the current shift.
     */
    private fun enableControls() {
        val setting = setting
        settingButton?.isEnabled = true
        settingButton?.icon?.alpha = 255
        scoreImageButton?.isEnabled = true
        if (commentaryButtonAvailable) {
            commentaryButton?.isEnabled = true
            commentaryButton?.icon?.alpha = 255
        }
        scaleSwitch?.isEnabled = true
        scoreContainerView.enableControls()
        startButton.text = resources.getString(R.string.start_button_text)
        startButton.isEnabled = true
        resetButton.isEnabled = true
        nextButton.isEnabled = nextButtonCanGetEnabled(setting)
        if (isTonal) {
            tonicButton.isEnabled = true
            tonicButton.alpha = 1f
        }
        if (playButtonAvailable) {
            playButton.text = resources.getString(R.string.play_button_text)
            playButton.isEnabled = true
        }

        if (setting.inFlaggedMode()) {
            // Flagged navigation is enabled only with more than one sheet, since it wraps around.
            if (sightSingingRepository.flaggedSheetsInSession.size > 1) {
                prevItemButton.isEnabled = true
                prevItemButton.alpha = 1f
                nextItemButton.isEnabled = true
                nextItemButton.alpha = 1f
            }
        } else if (setting.inStepsCourseMode()) {
            val course = setting.stepsCourse!!
            val levelId = setting.stepsCourseLevelId
            val itemId = setting.stepsCourseItemId
            val levelManager = setting.levelManager

            // Example: item 1 never enables the previous button, and an item at
            // getItemCountWithCourse never enables next.
            if (itemId > 1 &&
                levelManager.isItemAvailableWithCourse(
                    course,
                    levelId,
                    itemId - 1,
                    isSettingEnabled(),
                )
            ) {
                prevItemButton.isEnabled = true
                prevItemButton.alpha = 1f
            }
            if (itemId < getItemCountWithCourse(course) &&
                levelManager.isItemAvailableWithCourse(
                    course,
                    levelId,
                    itemId + 1,
                    isSettingEnabled(),
                )
            ) {
                nextItemButton.isEnabled = true
                nextItemButton.alpha = 1f
            }
        }

        // At adjustment 0 both octave controls are enabled; otherwise only the shifted side.
        if (setting.octaveAdjustment >= 0) {
            enableOctaveControl(octaveHigherControl, true)
        }
        if (setting.octaveAdjustment <= 0) {
            enableOctaveControl(octaveLowerControl, true)
        }
        setupMicImage()
        micSeekBar.isEnabled = true
        tempoEditButton.isEnabled = true
        minorScaleEditButton.isEnabled = true
        enableOctaveControl(modeControl, true)
        transposeButton.isEnabled = true
        transposeButton.alpha = 0.8f
        flagSwitch.isEnabled = true
        // The flag icon's dimming follows isFlagged; updateFlagSwitch sets its tint.
        if (isFlagged) {
            flagSwitchImage.alpha = 0.8f
        }
    }

    /**
     * Disables every interactive control during runs, transitions and rebuilds. Tonic and play are
     * touched only when usable in this mode, which keeps their mode-specific look.
     */
    private fun disableControls() {
        settingButton?.isEnabled = false
        settingButton?.icon?.alpha = 127
        scoreImageButton?.isEnabled = false
        commentaryButton?.isEnabled = false
        commentaryButton?.icon?.alpha = 127
        scaleSwitch?.isEnabled = false
        scoreContainerView.disableControls()

        startButton.isEnabled = false
        resetButton.isEnabled = false

        nextButton.isEnabled = false
        if (isTonal) {
            tonicButton.isEnabled = false
            tonicButton.alpha = 0.3f
        }
        if (playButtonAvailable) {
            playButton.isEnabled = false
        }

        prevItemButton.isEnabled = false
        prevItemButton.alpha = 0.3f
        nextItemButton.isEnabled = false
        nextItemButton.alpha = 0.3f

        enableOctaveControl(octaveHigherControl, false)
        enableOctaveControl(octaveLowerControl, false)
        micImage.alpha = 0.5f
        micSeekBar.isEnabled = false
        tempoEditButton.isEnabled = false
        minorScaleEditButton.isEnabled = false

        enableOctaveControl(modeControl, false)
        transposeButton.isEnabled = false
        transposeButton.alpha = 0.4f
        flagSwitch.isEnabled = false
        if (isFlagged) {
            flagSwitchImage.alpha = 0.4f
        }
    }

    // Applies the new mode once the fade-out has finished and fades the views back in.
    private class ModeValueChangedListener(
        private val id: Int,
        private val setting: Setting,
        private val activity: SightSingingActivity,
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        /**
         * Switches between the single and set layouts once a fade-out ends. Single mode shows the
         * scale and flag switches; set mode hides them and, in flagged mode, nearly hides the
         * previous or next button at the first or last item. It then fades the score, level label
         * and tempo back from 0.3 and re-enables the octave and mode controls.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (id == R.id.single_mode_check) {
                if (activity.transposeButton.isEnabled) {
                    activity.transposeButton.alpha = 0.4f
                    activity.prevItemButton.alpha = 0.3f
                    activity.nextItemButton.alpha = 0.3f
                }
                activity.scaleSwitch?.visibility = View.VISIBLE
                activity.scoreContainerView.switchToSingleMode()
                activity.flagSwitch.visibility = View.VISIBLE
            } else {
                activity.scaleSwitch?.visibility = View.GONE
                activity.scoreContainerView.switchToSetMode()
                if (setting.inFlaggedMode()) {
                    if (activity.transposeButton.isEnabled) {
                        activity.transposeButton.alpha = 0.05f
                    }
                    // Index 0 has no previous item, so that button is faded almost out.
                    if (setting.getCurrentItemIndex(activity.isSettingEnabled()) == 0) {
                        activity.prevItemButton.alpha = 0.05f
                    } else {
                        activity.prevItemButton.alpha = 1.0f
                    }
                    if (setting.getCurrentItemIndex(activity.isSettingEnabled()) ==
                        setting.getItemCount(false) - 1
                    ) {
                        activity.nextItemButton.alpha = 0.05f
                    } else {
                        activity.nextItemButton.alpha = 1.0f
                    }
                }
                activity.flagSwitch.visibility = View.GONE
                activity.flagSwitchImage.alpha = 0.7f
            }
            activity.levelInfoContainer.visibility = View.GONE
            val animatorSet = AnimatorSet()
            animatorSet
                .play(
                    ObjectAnimator.ofFloat(activity.scoreContainerView, "alpha", 0.3f, 1f)
                        .setDuration(100),
                ).with(
                    ObjectAnimator.ofFloat(activity.levelLabel, "alpha", 0.3f, 1f)
                        .setDuration(100),
                ).with(
                    ObjectAnimator.ofFloat(activity.tempoContainerView, "alpha", 0.3f, 1f)
                        .setDuration(100),
                )
            animatorSet.start()
            if (setting.octaveAdjustment >= 0) {
                activity.enableOctaveControl(activity.octaveHigherControl, true)
            }
            if (setting.octaveAdjustment <= 0) {
                activity.enableOctaveControl(activity.octaveLowerControl, true)
            }
            activity.enableOctaveControl(activity.modeControl, true)
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    /**
     * Full strength when useMic() is true, dimmed to 0.3 otherwise.
     */
    private fun setupMicImage() {
        val useMic = setting.useMic()
        if (useMic) {
            micImage.alpha = 1.0f
        } else {
            micImage.alpha = 0.3f
        }
    }

    /**
     * Applies a new tempo without replacing the notes: setupScreen recomputes timing and redraws
     * feedback from stored values.
     */
    override fun onTempoSelected(tempo: Int) {
        setting.setActualTempo(tempo, applicationContext)
        storeSetting(applicationContext)
        scoreContainerView.clearAll()
        setupScreen(newScore = false, keepSameKeyAndTime = true, sameFlaggedStatus = true)
    }

    /**
     * A new minor scale takes effect with a new score.
     */
    override fun onMinorScaleSelected(minorScale: MinorScale) {
        setting.minorScale = minorScale
        storeSetting(applicationContext)
        moveToNextScore()
    }

    /**
     * Yes leads to the store rating prompt, no to the feedback prompt; both come back through the
     * callbacks below.
     */
    override fun onRateMainClosed(replyYes: Boolean) {
        if (replyYes) {
            val rateAskForRatingFragment = AskForRatingFragment()
            rateAskForRatingFragment.callbacks = this
            rateAskForRatingFragment.show(supportFragmentManager, DIALOG_RATE_ASK_FOR_RATING)
        } else {
            val rateAskForFeedbackFragment = AskForFeedbackFragment()
            rateAskForFeedbackFragment.callbacks = this
            rateAskForFeedbackFragment.show(supportFragmentManager, DIALOG_RATE_ASK_FOR_FEEDBACK)
        }
    }

    /**
     * Opens the store page for the current language.
     */
    override fun onRateRequested() {
        val language = getLanguage(this)
        openUrl(getPlayStoreUrl(language), this)
    }

    /**
     * Opens the feedback address from the string resources.
     */
    override fun onFeedbackRequested() {
        val url = this.getString(R.string.request_url)
        openUrl(url, this)
    }

    /**
     * Transposes the current drill sheet into the new key instead of generating a new one;
     * keepSameKeyAndTime keeps the time signature.
     */
    override fun onDrillKeySelected(drillKey: Key) {
        setting.drillKey = drillKey
        storeSetting(applicationContext)

        resetScore(false)
        val scoreGenerated = generateScore(newScore = true, keepSameKeyAndTime = true, transpose = true)
        if (!scoreGenerated) {
            displayFailedToGenerateScoreAlert()
        } else {
            setupOctave()
        }
    }

    /**
     * Reads the system animator duration scale, with 100 as the value used when it cannot be read
     * and treated like 1. Any other scale would run the score animations faster or slower than the
     * Handler-timed pitch collection and heartbeats, so ValueAnimator's hidden setDurationScale is
     * tried through reflection, and an alert is shown if that throws.
     */
    private fun checkAndFixAnimatorDurationScale() {
        val durationScale = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 100f)
        if (durationScale == 1.0f || durationScale == 100f) {
            return
        }
        // try to set the duration scale programmatically
        try {
            val valueAnimatorClass = ValueAnimator::class.java
            valueAnimatorClass.getMethod("setDurationScale", java.lang.Float.TYPE).invoke(null, 1.0f)
        } catch (_: Throwable) {
            displayAlertDialog(this, R.string.animator_duration_scale_alert_title, R.string.animator_duration_scale_alert_content)
        }
    }

    /**
     * In the special modes a failed score can only be left, so the button finishes the activity;
     * in the other modes it opens settings.
     */
    private fun displayFailedToGenerateScoreAlert() {
        var positiveButtonCallback: () -> Unit = { moveToSettingSection() }
        @StringRes val alertContentId: Int
        if (setting.inFlaggedMode() || setting.inDiagnosticMode() || setting.inTrainingMode() || setting.inStepsCourseMode()) {
            alertContentId = R.string.score_generation_failed_to_previous_section_alert_content
            positiveButtonCallback = { finish() }
        } else {
            alertContentId = R.string.score_generation_failed_alert_content
        }
        displayAlertDialog(this, R.string.score_generation_failed_alert_title, alertContentId, positiveButtonCallback)
    }

    /**
     * forceNewScore makes the screen build a new score when the user comes back.
     */
    private fun moveToReportSection() {
        forceNewScore = true
        val reportIntent = Intent(this, ReportActivity::class.java)
        startActivity(reportIntent)
    }

    /**
     * forceNewScore makes onResume build a new score with the changed settings.
     */
    private fun moveToSettingSection() {
        forceNewScore = true
        val settingsIntent = Intent(this, SettingsActivity::class.java)
        startActivity(settingsIntent)
    }

    /**
     * Adds or removes the current sheet from the session's flagged list. In flagged mode it only
     * toggles toBeRemoved on the session sheet. Outside it appends a FlaggedSheet built from
     * current settings and notes, up to MAX_FLAGGED_SHEETS_COUNT, and remembers it for removal.
     * Calls where isChecked already equals isFlagged, such as the one updateFlagSwitch triggers,
     * do nothing.
     */
    private fun flagSwitchValueChanged(isChecked: Boolean) {
        // called when flag switch value is changed

        val setting = setting
        var flagSwitchNeedsUpdate = false

        if (isChecked && !isFlagged) {
            // need to add flagged sheet
            if (setting.inFlaggedMode()) {
                // just mark it as being not removed
                val flaggedSheet = sightSingingRepository.flaggedSheetInSession!!
                flaggedSheet.toBeRemoved = false
                flagSwitchNeedsUpdate = true
            } else {
                // limit total flagged sheets to 999
                if (sightSingingRepository.flaggedSheetsInSession.size >= MAX_FLAGGED_SHEETS_COUNT) {
                    val title = this.resources.getString(R.string.max_flagged_sheet_count_reached_alert_title)
                    val content = this.resources.getString(R.string.max_flagged_sheet_count_reached_alert_content)
                    displayAlertDialog(this, title, content)
                    // At the limit isFlagged stays false, so updateFlagSwitch below turns the
                    // switch back off.
                    flagSwitchNeedsUpdate = false
                } else {
                    // create and add the flagged sheet
                    val flaggedLevel = setting.actualLevel()
                    val reportLevel = setting.determineReportLevel()
                    val flaggedIsMajor = setting.actualIsMajor()
                    val flaggedMinor = setting.actualMinorScale()
                    val flaggedTimeSignature = setting.actualTimeSignature()
                    val flaggedBarsCount = setting.actualBarsCount()
                    val flaggedTempo = setting.actualTempo()
                    val flaggedClef = setting.actualClef()

                    val newFlaggedSheet = FlaggedSheet(flaggedLevel, reportLevel, key, flaggedIsMajor,
                        flaggedMinor, flaggedTimeSignature, flaggedBarsCount, flaggedTempo, flaggedClef, notes)
                    sightSingingRepository.flaggedSheetsInSession.add(newFlaggedSheet)
                    // remember the newly created flagged sheet
                    flaggedSheetAddedUnderNonFlaggedMode = newFlaggedSheet

                    flagSwitchNeedsUpdate = true
                }
            }
            if (flagSwitchNeedsUpdate) {
                isFlagged = true
                // If first time to use the flag switch, show explanation
                if (!setting.isFlagSwitchAlreadyUsed) {
                    displayAlertDialog(this, null, R.string.flag_switch_alert_content)
                    setting.isFlagSwitchAlreadyUsed = true
                    storeSetting(applicationContext)
                }
            }
            updateFlagSwitch()
        } else if (!isChecked && isFlagged) {
            // need to remove the flagged sheet
            if (setting.inFlaggedMode()) {
                // just set it as being removed
                val flaggedSheet = sightSingingRepository.flaggedSheetInSession!!
                flaggedSheet.toBeRemoved = true
            } else {
                // remove the created flagged sheet
                sightSingingRepository.flaggedSheetsInSession.remove(flaggedSheetAddedUnderNonFlaggedMode!!)
                flaggedSheetAddedUnderNonFlaggedMode = null
            }
            isFlagged = false
            updateFlagSwitch()
        }
    }

    /**
     * Tints the flag icon yellow at 0.8 alpha when flagged and gray at 0.4 otherwise, then syncs
     * the switch, whose listener call is then a no-op.
     */
    private fun updateFlagSwitch() {
        val colorAlpha = if (isFlagged) 0.8 else 0.4
        @ColorRes val colorId = if (isFlagged) R.color.royalYellowColor else R.color.lightGrayColor
        @ColorInt val color = getColorWithAlpha(this, colorId, colorAlpha)
        ImageViewCompat.setImageTintList(flagSwitchImage, ColorStateList.valueOf(color))
        flagSwitch.isChecked = isFlagged
    }

    /**
     * Shows the flagged navigation buttons, disabled when the session holds a single sheet.
     */
    private fun updateFlaggedModeUI() {
        prevItemButton.visibility = View.VISIBLE
        nextItemButton.visibility = View.VISIBLE
        // enable all buttons
        prevItemButton.isEnabled = true
        prevItemButton.alpha = 1.0f
        nextItemButton.isEnabled = true
        nextItemButton.alpha = 1.0f

        // disable the buttons if there's only one flagged sheet in this session
        if (sightSingingRepository.flaggedSheetsInSession.size == 1) {
            prevItemButton.isEnabled = false
            prevItemButton.alpha = 0.3f
            nextItemButton.isEnabled = false
            nextItemButton.alpha = 0.3f
        }
    }

    /**
     * Position of the current sheet as "index / count", e.g. "2 / 5"; empty when it is not in the
     * list.
     */
    private val flaggedSheetCountString: String
        get() {
            val flaggedSheets = sightSingingRepository.flaggedSheetsInSession
            val index = flaggedSheets.indexOf(sightSingingRepository.flaggedSheetInSession)
            return if (index >= 0) {
                String.format("%d / %d", index + 1, flaggedSheets.size)
            } else ""
        }

    /**
     * Following sheet, wrapping to the first after the last; null when the current sheet is not in
     * the list. Example: with 3 sheets, index 2 leads to index 0.
     */
    private val nextFlaggedSheet: FlaggedSheet?
        get() {
            val flaggedSheets = sightSingingRepository.flaggedSheetsInSession
            val currentIndex = flaggedSheets.indexOf(sightSingingRepository.flaggedSheetInSession)
            return if (currentIndex >= 0) {
                val nextIndex = currentIndex + 1
                if (nextIndex < flaggedSheets.size) flaggedSheets[nextIndex] else flaggedSheets.first()
            } else null
        }

    /**
     * Preceding sheet, wrapping from the first to the last; null when the current sheet is not in
     * the list.
     */
    private val previousFlaggedSheet: FlaggedSheet?
        get() {
            val flaggedSheets = sightSingingRepository.flaggedSheetsInSession
            val currentIndex = flaggedSheets.indexOf(sightSingingRepository.flaggedSheetInSession)
            return if (currentIndex >= 0) {
                val previousIndex = currentIndex - 1
                if (previousIndex >= 0) flaggedSheets[previousIndex] else flaggedSheets.last()
            } else null
        }

    private fun updateDiagnosticModeUI() {
        // sets up UI for diagnostic mode

        tempoEditButton.visibility = View.INVISIBLE
        // The editors stay hidden and playback off for the whole test; syllables and key labels
        // are hidden too.
        minorScaleEditButton.visibility = View.INVISIBLE
        playButtonAvailable = false
        playButton.isEnabled = playButtonAvailable
        playButton.alpha = 0.3f

        syllableHidden = true
        keyLabelHidden = true
    }

    /**
     * Gets the next step and report for this score, stores the step in the session and remembers
     * the report. At END it counts the report and, after 2 s, shows either the MASTER alert or the
     * report dialog; otherwise the step transition dialog follows after 2 s. Both dialogs are
     * queued in dialogToBeDisplayed and shown only while resumed, or later by onResume.
     */
    private fun processDiagnosticStepTransition(score: Int) {
        val setting: Setting = getSetting()
        getNextDiagnosticStepAndReport(
            sightSingingRepository.diagnosticStepInSession,
            score
        ) { nextDiagnosticStep: DiagnosticStep, nextDiagnosticReport: DiagnosticReport ->
            sightSingingRepository.diagnosticStepInSession = nextDiagnosticStep
            newDiagnosticReport = nextDiagnosticReport
            if (sightSingingRepository.diagnosticStepInSession == DiagnosticStep.END) {
                setting.diagnosticReportCount += 1
                val handler: Handler = Handler(Looper.getMainLooper())
                // Settings are stored 2 s later.
                handler.postDelayed({ storeSetting(applicationContext) }, 2000L)
                if (newDiagnosticReport == DiagnosticReport.MASTER) {
                    val handler2 = Handler(Looper.getMainLooper())
                    handler2.postDelayed({
                        displayAlertDialog(
                            this,
                            R.string.diagnostic_report_master_alert_title,
                            R.string.diagnostic_report_master_alert_content,
                            DiagnosticMasterAlertCallback(this, setting)
                        )
                    }, 2000L)
                } else {
                    dialogToBeDisplayed = "DialogDiagnosticReport"
                    val handler2 = Handler(Looper.getMainLooper())
                    handler2.postDelayed({
                        // Showing a dialog fragment after state is saved throws, so a non-resumed
                        // activity leaves the dialog queued for onResume.
                        if (lifecycle.currentState.isAtLeast(
                                Lifecycle.State.RESUMED
                            )
                        ) {
                            showDiagnosticReportDialog(newDiagnosticReport)
                            dialogToBeDisplayed = null
                        }
                    }, 2000L)
                }
            } else {
                dialogToBeDisplayed = "DialogDiagnosticStepTransition"
                val handler: Handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                        showDiagnosticStepTransitionDialog()
                        dialogToBeDisplayed = null
                    }
                }, 2000L)
            }
        }
    }

    /**
     * Shows the report dialog. A first report is stored at once with new training data; a
     * differing report is not stored here, and the dialog warns and offers overwriting through
     * onDiagnosticReportOverwrite. Null shows nothing.
     */
    private fun showDiagnosticReportDialog(newDiagnosticReport: DiagnosticReport?) {
        if (newDiagnosticReport != null) {
            val setting = getSetting()
            var shouldDisplayWarningMessage = false
            if (setting.diagnosticReport == DiagnosticReport.NONE) {
                setting.diagnosticReport = newDiagnosticReport
                setting.initializeTrainingDataBasedOnDiagnosticReport(applicationContext)
                storeSetting(applicationContext)
            } else if (setting.diagnosticReport != newDiagnosticReport) {
                shouldDisplayWarningMessage = true
            }
            val dialogFragment =
                DiagnosticReportFragment.newInstance(
                    newDiagnosticReport,
                    true, // withOverwrite
                    shouldDisplayWarningMessage
                )
            dialogFragment.callbacks = this
            dialogFragment.show(supportFragmentManager, "DialogDiagnosticReport")
        }
    }

    /**
     * Its dismissal comes back through onDiagnosticStepTransitionDismissed.
     */
    private fun showDiagnosticStepTransitionDialog() {
        val dialogFragment =
            DiagnosticStepTransitionFragment()
        dialogFragment.callbacks = this
        dialogFragment.show(supportFragmentManager, "DialogDiagnosticStepTransition")
    }

    /**
     * Closing the report ends the test screen.
     */
    override fun onDiagnosticReportClosed() {
        finish()
    }

    /**
     * Replaces the stored report and rebuilds training data from it.
     */
    override fun onDiagnosticReportOverwrite(diagnosticReport: DiagnosticReport) {
        val setting = getSetting()
        setting.diagnosticReport = diagnosticReport
        setting.initializeTrainingDataBasedOnDiagnosticReport(applicationContext)
        storeSetting(applicationContext)
    }

    /**
     * Builds the next diagnostic step's sheet; setupScreen fetches the sheet for the step that
     * processDiagnosticStepTransition stored.
     */
    override fun onDiagnosticStepTransitionDismissed() {
        // prevent further input while setting up the next diagnostic step
        disableControls()
        val handler = Handler(Looper.getMainLooper())
        // The 10 ms delay moves the rebuild to a later turn of the main loop.
        handler.postDelayed(
            {
                // clear scoreContainerView
                scoreContainerView.clearAll()
                setupScreen(
                    true, // newScore
                    false, // keepSameKeyAndTime
                    false  // sameFlaggedStatus
                )

                enableControls()
            }, 10L
        )
    }

    /**
     * Records the score on the current training step and reacts to what it completed: the effect
     * and next button for any completion, a toast and removal of today's scheduled notification
     * when the day is done, a message for a finished stage, and for a finished plan the next
     * report's training with a message. Settings are stored 2 s later.
     */
    private fun processTrainingTransition(score: Int) {
        // Score data
        val setting = getSetting()
        val trainingCompletion = setting.trainingData.updateCurrentStepScore(score)
        Handler(Looper.getMainLooper()).postDelayed(
            { storeSetting(applicationContext) }, 2000L
        )

        if (trainingCompletion != TrainingCompletion.NONE) {
            // Animation
            showStepFulfilledEffect()

            updateNextButton()

            when (trainingCompletion) {
                TrainingCompletion.TODAY_COMPLETED -> {
                    Toast.makeText(
                        applicationContext,
                        R.string.todays_training_completed_message,
                        Toast.LENGTH_LONG
                    ).show()
                    // Remove today's scheduled notification
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // LocalDate needs API 26, hence the version check.
                        val date = LocalDate.now()
                        removeScheduledNotification(date, applicationContext)
                    }
                }

                TrainingCompletion.STAGE_COMPLETED -> {
                    Handler(Looper.getMainLooper()).postDelayed({
                        // Stages are shown counting from 1.
                        val message = resources.getString(
                            R.string.training_completed_message_stage,
                            setting.trainingData.planName,
                            setting.trainingData.stage + 1
                        )
                        AssistantFragment
                            .newInstance(message, false)
                            .show(supportFragmentManager, "DialogAssistant")
                    }, 2000L)
                }

                TrainingCompletion.PLAN_COMPLETED -> {
                    // The plan name is read before training data is reinitialized below.
                    val currentPlanName = setting.trainingData.planName
                    setting.diagnosticReport =
                        getNextDiagnosticReportForTraining(setting.diagnosticReport)
                    setting.initializeTrainingDataBasedOnDiagnosticReport(applicationContext)
                    Handler(Looper.getMainLooper()).postDelayed(
                        { storeSetting(applicationContext) }, 2000L
                    )
                    Handler(Looper.getMainLooper()).postDelayed({
                        // DIFFICULT and MASTER get the final-plan message.
                        val isLastDiagnosticReport =
                            listOf(DiagnosticReport.DIFFICULT, DiagnosticReport.MASTER)
                                .contains(setting.diagnosticReport)
                        val stringResourceId =
                            if (isLastDiagnosticReport)
                                R.string.training_completed_message_plan_last
                            else R.string.training_completed_message_plan
                        val message = resources.getString(stringResourceId, currentPlanName)
                        AssistantFragment
                            .newInstance(message, false)
                            .show(supportFragmentManager, "DialogAssistant")
                    }, 2000L)
                }

                else -> {}
            }
        }
    }

    /**
     * Refreshes the training list with a new adapter, plays the completed sound and scales the
     * list to 1.3 for a second, then back over 500 ms.
     */
    private fun showStepFulfilledEffect() {
        // Update today's training view
        val setting = getSetting()
        todaysTrainingRecyclerView.adapter = TodaysTrainingAdapterSmall(setting.trainingData)
        todaysTrainingRecyclerView.adapter?.notifyDataSetChanged()

        // Animation
        completedSound()
        todaysTrainingRecyclerView.animate().scaleY(1.3f).scaleX(1.3f).setDuration(1000L)
        Handler(Looper.getMainLooper()).postDelayed({
            todaysTrainingRecyclerView.animate().scaleY(1f).scaleX(1f).setDuration(500)
        }, 1000L)
    }

    /**
     * Labels the button "another" when it loads another training sheet, else "next", at 17 or 18
     * sp.
     */
    private fun updateNextButton()
    {
        val setting = getSetting()
        val useNextButtonAsAnotherButton = useNextButtonAsAnotherButton(setting)
        if (useNextButtonAsAnotherButton) {
            nextButton.text = resources.getString(R.string.another_button_text)
            nextButton.textSize = 17F
        } else {
            nextButton.text = resources.getString(R.string.next_button_text)
            nextButton.textSize = 18F
        }
    }

    /**
     * Loads the current steps course item's score data, stores it as the setting's sheet and
     * persists settings. Returns false when no data exists for the item.
     */
    private fun prepareScoreData(): Boolean
    {
        val setting = getSetting()
        val shouldContinue: Boolean
        // obtain the score data of the current steps course item
        val scoreData = readScoreData(
            this,
            setting.stepsCourse!!,
            setting.stepsCourseLevelId,
            setting.stepsCourseItemId
        )
        if (scoreData != null) {
            setting.stepsCourseSheet =
                convertGivenScoreDataToStepsCourseSheet(
                    scoreData,
                    setting.stepsCourse!!
                )
            storeSetting(applicationContext)
            shouldContinue = true
        }
        else {
            shouldContinue = false
        }
        return shouldContinue
    }

    /**
     * Shows item navigation and level info; each arrow is disabled when the level manager reports
     * its neighbor item unavailable, then the level labels refresh.
     */
    private fun updateStepsCourseUI()
    {
        val setting = getSetting()
        val stepsCourse = setting.stepsCourse!!
        val stepsCourseLevelId = setting.stepsCourseLevelId
        val currentStepsCourseItemId = setting.stepsCourseItemId
        val levelManager = setting.levelManager

        /*
          enable/disable steps controller
         */
        // enable all buttons first
        prevItemButton.visibility = View.VISIBLE
        nextItemButton.visibility = View.VISIBLE
        levelInfoContainer.visibility = View.VISIBLE
        prevItemButton.isEnabled = true
        prevItemButton.alpha = 1F
        nextItemButton.isEnabled = true
        nextItemButton.alpha = 1F

        if (!levelManager.isItemAvailableWithCourse(
                stepsCourse, stepsCourseLevelId, currentStepsCourseItemId - 1, isSettingEnabled()
            ))
        {
            prevItemButton.isEnabled = false
            prevItemButton.alpha = 0.3F
        }

        if (!levelManager.isItemAvailableWithCourse(
                stepsCourse, stepsCourseLevelId, currentStepsCourseItemId + 1, isSettingEnabled()
            ))
        {
            nextItemButton.isEnabled = false
            nextItemButton.alpha = 0.3F
        }

        updateStepsCourseLevelData()
    }


    /**
     * Fills the level info: the item's recorded score, or dashes when negative, the level pass
     * mark, and the level average, or dashes when no item is taken. The average turns green,
     * yellow or red only once every item is taken.
     */
    private fun updateStepsCourseLevelData() {
        val course = setting.stepsCourse!!
        val level = setting.stepsCourseLevelId
        val item = setting.stepsCourseItemId
        val lm = setting.levelManager

        //Update font size on each view
        val textSize = if (getLanguage(applicationContext) == "ja") {
            11f
        } else {
            13f
        }

        levelAverageScoreTitleLabel.textSize = textSize
        levelPassMarkScoreTitleLabel.textSize = textSize
        levelAverageScoreLabel.textSize = textSize

        //Update titles
        val recordedHighScore = lm.getRecordedScoreWithCourse(course, level, item)
        val title = resources.getString(R.string.level_average_score_title_label_on_the_main_section,
            if (recordedHighScore >= 0) {
                recordedHighScore.toString()
            } else {
                "-----"
            })
        levelAverageScoreTitleLabel.text = title

        val currentLevelPassMarkScore = getScorePassMarkWithCourse(course, level)
        val label = resources.getString(R.string.level_pass_mark_score_title_label_on_the_main_section, currentLevelPassMarkScore)
        levelPassMarkScoreTitleLabel.text = label

        //Update average score
        levelAverageScoreLabel.setTextColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))

        var averageScoreAsString: String
        val answered = lm.getTakenItemsCountWithCourse(course, level)
        if (answered > 0) {
            val averageScore = lm.getAverageScoreWithCourse(course, level)!!
            // Example: 100.0 prints as "100.0" and 87.34 as "87.3" in the default locale's format.
            averageScoreAsString = if (averageScore == 100.0) {
                averageScore.toString()
            } else {
                String.format("%.1f", averageScore)
            }

            // Update the text color when all the items are finished.
            val allFinished = (answered == getItemCountWithCourse(course))
            if (allFinished) {
                val color = when (getScoreCategory(averageScore, course, level)) {
                    ScoreCategory.GREEN -> R.color.greenColor
                    ScoreCategory.YELLOW -> R.color.yellowColor
                    ScoreCategory.RED -> R.color.redColor
                }

                levelAverageScoreLabel.setTextColor(ContextCompat.getColor(applicationContext, color))
            }
        } else {
            averageScoreAsString = "-------"
        }

        levelAverageScoreLabel.text = averageScoreAsString
    }

    /**
     * Gives the swipe detector the first look at each touch; exceptions from it are swallowed and
     * the event goes to default handling.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        try {
            if (swipeGestureDetector.onTouchEvent(event)) {
                return true
            }
        } catch (ex: Exception) {
            //Ignore
        }

        return super.onTouchEvent(event)
    }

    /**
     * With swiping on, a left swipe acts as the next-item button when usable, else as the next
     * button; it is consumed either way.
     */
    override fun swipedLeft(): Boolean {
        if (setting.swipe == Swipe.ON) {
            if (nextItemButton.visibility == View.VISIBLE && nextItemButton.isEnabled) {
                nextItemButtonClicked()
            } else if (nextButton.visibility == View.VISIBLE && nextButton.isEnabled) {
                nextButtonClicked()
            }
        }
        return true
    }

    /**
     * A right swipe acts only as the previous-item button.
     */
    override fun swipedRight(): Boolean {
        if (setting.swipe == Swipe.ON) {
            if (prevItemButton.visibility == View.VISIBLE && prevItemButton.isEnabled) {
                prevItemButtonClicked()
            }
        }
        return true
    }

    /**
     * Celebration overlay when effects are on: a confetti view over the layout plus a skip button
     * 10 dp from the bottom-right corner. Confetti streams for 3 s, a sound plays after 0.5 s, and
     * both views are removed after 5 s unless skip removed them first; the flag prevents a second
     * removal.
     */
    private fun festivalize() {
        if (setting.effects == Effects.ON) {
            var isFestivalViewRemoved = false

            val constraintLayout = binding.root
            val constraintSet = ConstraintSet()

            //Create a KonfettiView
            val konfettiView = KonfettiView(this)
            konfettiView.id = View.generateViewId()
            konfettiView.isSoundEffectsEnabled = false    // Disable the default sound, then play a sound from this app.
            konfettiView.setOnClickListener {  }        // Swallow clicks so they don't reach the views underneath.

            constraintLayout.addView(konfettiView)

            //Create a button
            val skipEffectButton = Button(applicationContext)
            skipEffectButton.id = View.generateViewId()
            skipEffectButton.text = getString(R.string.skip_effect_button_text)
            skipEffectButton.textSize = 14.0F
            skipEffectButton.background = AppCompatResources.getDrawable(applicationContext, R.drawable.primary_color_button_background)
            skipEffectButton.isAllCaps = false
            skipEffectButton.setTextColor(Color.WHITE)
            skipEffectButton.setOnClickListener {
                constraintLayout.removeView(konfettiView)
                constraintLayout.removeView(skipEffectButton)
                isFestivalViewRemoved = true
            }

            constraintLayout.addView(skipEffectButton)


            // Cloning after both views are added lets the set include them along with the layout's
            // existing constraints.
            constraintSet.clone(constraintLayout)

            //Connect a KonfettiView to the root view.
            constraintSet.connect(konfettiView.id, ConstraintSet.TOP, constraintLayout.id, ConstraintSet.TOP, 0)
            constraintSet.connect(konfettiView.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(konfettiView.id, ConstraintSet.LEFT, constraintLayout.id, ConstraintSet.LEFT, 0)
            constraintSet.connect(konfettiView.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, 0)

            //Connect a button to the root view.
            constraintSet.connect(skipEffectButton.id, ConstraintSet.BOTTOM, constraintLayout.id, ConstraintSet.BOTTOM, convertDipToPx(10.0f).toInt())
            constraintSet.connect(skipEffectButton.id, ConstraintSet.RIGHT, constraintLayout.id, ConstraintSet.RIGHT, convertDipToPx(10.0f).toInt())

            //Apply the change
            constraintSet.applyTo(constraintLayout)

            //Stream square particles in three colors from just above the top edge.
            konfettiView.build()
                .addColors(getColorWithAlpha(applicationContext, R.color.lightGreenColor,0.5), getColorWithAlpha(applicationContext, R.color.lightYellowColor, 0.5), getColorWithAlpha(applicationContext, R.color.pinkColor, 0.5))
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 2f)
                .setMaxAcceleration(1.1f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square)
                .addSizes(Size(10, 5f))
                .setPosition(-50f, constraintLayout.width + 50f, -50f, -50f )
                .streamFor(50, 3000L)

            //Play a "complete" sound on top of a sweet effect.
            Handler(Looper.getMainLooper()).postDelayed( {
                festivalSound()
            }, 500L )

            // Hide confetti after a while.
            Handler(Looper.getMainLooper()).postDelayed( {
                if (!isFestivalViewRemoved) {
                    constraintLayout.removeView(konfettiView)
                    constraintLayout.removeView(skipEffectButton)
                }
            }, 5000L )
        }
    }
}

/**
 * Positive action of the MASTER result alert in processDiagnosticStepTransition.
 */
class DiagnosticMasterAlertCallback(
    private val activity: SightSingingActivity,
    private val setting: Setting
) : () -> Unit {

    // Stores the MASTER result as DiagnosticStepTransitionAction does, then leaves the test.
    override fun invoke() {
        DiagnosticStepTransitionAction(setting, activity).invoke()
    }

}
