package com.daldavel.android.sightsinging.sightsing

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.KeySignatureTextDisplay
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticSheet
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.getPixelOfBarWidth
import com.daldavel.android.sightsinging.scorecontainer.getPixelOfSpaceBeforeInitialNote
import com.daldavel.android.sightsinging.steps.getCourseTitle

class SightSingingActivity : EntitlementObserveActivity(), TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    private val sightSingingRepository = SightSingingRepository.get()

    private var playButtonAvailable = true

    private var forceNewScore = false

    private var inSightSinging = false

    private var inPlaying = false

    private var waitingTimeGap: Double = 0.toDouble()

    private var secondPerQuarterNote = 0.toDouble()

    //waitingTimeGap + measure
    private var initialWaitingTime = 0.toDouble()

    private var keyLabelHidden = false

    private var syllableHidden = false

    private var savedIndicatorBarIndex: Int = 0

    private var isFlagged = false

    private var isTonal = true

    private var flaggedSheetAddedUnderNonFlaggedMode: FlaggedSheet? = null

    private lateinit var flagSwitch: SwitchCompat

    private lateinit var flagSwitchImage: ImageView

    private lateinit var gradeNotStoredLabel: TextView

    private lateinit var keyLabel1: TextView

    private lateinit var keyLabel2: TextView

    lateinit var levelInfoContainer: LinearLayout

    lateinit var levelLabel: TextView

    private lateinit var modeControl: RadioGroup

    private lateinit var nextButton: Button

    private lateinit var nextItemButton: ImageButton

    private lateinit var playButton: Button

    private lateinit var prevItemButton: ImageButton

    private var scaleSwitch: SwitchCompat? = null

    private lateinit var todaysTrainingRecyclerView: RecyclerView

    private lateinit var tonicButton: Button

    private lateinit var toolbar: Toolbar

    private lateinit var toolbarTitle: TextView

    internal fun setupScreen(newScore: Boolean, keepSameKeyAndTime: Boolean, sameFlaggedStatus: Boolean) {
        inSightSinging = false
        inPlaying = false

        val setting = getSetting()

        if (!sameFlaggedStatus) {
            flaggedSheetAddedUnderNonFlaggedMode = null
            // The non-null assertion is only reached in flagged mode, because && short-circuits.
            // In that mode flaggedSheetInSession must be set or this throws.
            isFlagged = setting.inFlaggedMode() && !sightSingingRepository.flaggedSheetInSession!!.toBeRemoved
        }

        if (setting.inDiagnosticMode()) {
            toolbarTitle.text = resources.getString(R.string.diagnostic_test_label_for_toolbar)
            // At END no sheet is fetched, so diagnosticSheetInSession keeps its previous value.
            if (sightSingingRepository.diagnosticStepInSession != DiagnosticStep.END) {
                val diagnosticSheet = getDiagnosticSheet(sightSingingRepository.diagnosticStepInSession)
                sightSingingRepository.diagnosticSheetInSession = diagnosticSheet
            }
        } else if (setting.inTrainingMode()) {
            toolbarTitle.text = resources.getString(R.string.todays_training_label_for_toolbar)
        } else if (setting.inStepsCourseMode()) {
            // In steps course mode stepsCourse must be set or this throws.
            val course = setting.stepsCourse!!
            // This returns before controls are disabled or re-enabled. The playing flags were
            // already cleared above.
            if (!prepareScoreData()) {
                displayFailedToGenerateScoreAlert()
                return
            }

            val context = this.applicationContext
            toolbarTitle.text = getCourseTitle(context, course)
            isTonal = setting.isTonal

            updateCommentaryButton()

            when (setting.stepsMode) {
                StepsMode.REAL -> {
                    playButtonAvailable = false
                    playButton.alpha = 0.3f
                    modeControl.check(R.id.radioButtonReal)
                    gradeNotStoredLabel.text = ""
                    syllableHidden = true
                    // Key labels always follow the syllable setting, so real mode hides both.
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
            // The tonic button stays dimmed and disabled for atonal material.
            tonicButton.isEnabled = isTonal

        }

        // Controls stay off until the delayed enableControls at the end of this method.
        disableControls()

        // Labels are made visible first so a hide from an earlier call does not carry over.
        keyLabel1.visibility = View.VISIBLE
        keyLabel2.visibility = View.VISIBLE

        // Either real steps mode or the HIDE setting hides the key labels.
        if (keyLabelHidden || setting.keySignatureTextDisplay === KeySignatureTextDisplay.HIDE) {
            keyLabel1.visibility = View.INVISIBLE
            keyLabel2.visibility = View.INVISIBLE
        }

        setTimingConstants()

        todaysTrainingRecyclerView.visibility = if (setting.inTrainingMode()) View.VISIBLE else View.INVISIBLE

        updateLevelLabel()

        updateNextButton()

        // These start hidden on every call. Of them, only modeControl is shown again here, and
        // only in steps course mode.
        prevItemButton.visibility = View.INVISIBLE
        nextItemButton.visibility = View.INVISIBLE
        levelInfoContainer.visibility = View.INVISIBLE
        modeControl.visibility = View.INVISIBLE

        if (setting.inFlaggedMode()) {
            updateFlaggedModeUI()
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

        // scaleSwitch may be absent, and then this is skipped.
        scaleSwitch?.isChecked = setting.isScaleMode

        val context = this.applicationContext
        toolbar.setBackgroundColor(getToolbarColor(context))

        updateTempoLabel()
        updateFlagSwitch()

        var enableDelay = 0

        // forceNewScore applies to one call only. It is cleared before generation, so a later call
        // will not regenerate unless asked again.
        val hasNewScore = newScore || forceNewScore
        forceNewScore = false
        if (hasNewScore) {
            // The old score is reset before generateScore is told to build a new one.
            resetScore(false)
        }

        // On failure the octave is not set up, but the delayed enableControls below still runs.
        if (!generateScore(hasNewScore, keepSameKeyAndTime, false)) {
            displayFailedToGenerateScoreAlert()
        } else {
            setupOctave()
        }

        enableDelay = if (hasNewScore || savedIndicatorBarIndex == 0) {
            0
        } else { //savedIndicatorBarIndex!=0
            2
        }

        // The delay is in seconds. Controls come back at once for a new score or one resuming at
        // bar 0, and after 2 seconds when an unfinished score is resumed mid-way.
        Handler(Looper.getMainLooper()).postDelayed({ enableControls() }, (enableDelay * 1000).toLong())
    }

    private fun setTimingConstants() {
        val setting = getSetting()

        val quatersPerBar = setting.quarterNotePerBar
        secondPerQuarterNote = setting.secondPerQuarterNote

        // spaceRate is the part of a bar taken by the space before the first note. For example, 40
        // px over a 200 px bar gives 0.2. At 0.5 s per quarter and 4 quarters per bar, the bar
        // lasts 2 s, so waitingTimeGap is 0.4 s and initialWaitingTime is 2.4 s.
        val spaceRate = getPixelOfSpaceBeforeInitialNote() / getPixelOfBarWidth()
        waitingTimeGap = spaceRate * (secondPerQuarterNote * quatersPerBar)

        initialWaitingTime = secondPerQuarterNote * quatersPerBar + waitingTimeGap
    }

    private fun updateLevelLabel() {
        val setting = getSetting()
        val text: String
        if (setting.inFlaggedMode()) {
            // Only flagged mode and the default branch set colour and size. The other modes keep
            // whatever the last call left.
            levelLabel.setTextColor(ContextCompat.getColor(this, R.color.royalYellowColor))
            levelLabel.textSize = 20f
            text = getFlaggedSheetCountString()
        } else if (setting.inDiagnosticMode()) {
            text = getString(R.string.diagnostic_test_level_label, sightSingingRepository.diagnosticStepInSession.value)
        } else if (setting.inTrainingMode()) {
            text = ""
        } else if (setting.inStepsCourseMode()) {
            // For example, level 3 item 2 gives the level text followed by " 3-2".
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
                    // The when covers every Level, so text is always assigned.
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
}
