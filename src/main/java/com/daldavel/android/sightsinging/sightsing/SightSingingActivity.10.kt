package com.daldavel.android.sightsinging.sightsing

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.IndicatorDisplay
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Metronome
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.playHeartbeat
import com.daldavel.android.sightsinging.setHeartbeatVolume
import com.daldavel.android.sightsinging.updateTodayCount
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.dynamicscoreimage.DynamicScoreImageFragment
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.assistant.AssistantFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.steps.getCommentary
import org.jalvotec.core.PdBase

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks, RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks, AskForFeedbackFragment.Callbacks, KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver, DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks, MinorScalePickerFragment.Callbacks {

    private lateinit var startButton: Button
    lateinit var scoreContainerView: ScoreContainerView

    private var reportButton: MenuItem? = null
    private var settingButton: MenuItem? = null
    private var scoreImageButton: MenuItem? = null
    private var commentaryButton: MenuItem? = null
    private var commentaryButtonAvailable: Boolean = false
    private var scaleView: MenuItem? = null
    private var scaleSwitch: SwitchCompat? = null
    private var todayCountText : TextView? = null

    private var inSightSinging = false
    private var systemClockStartTime: Long = 0
    private var accumulatedTimeReceiveFloat: Double = 0.0
    private var currentNoteIndex = 0
    private var cutoffNotesCount = 0
    private var cutoffBarsCount = 0
    private var startNoteIndex = 0
    private var secondPerQuarterNote = 0.0
    private var initialWaitingTime = 0.0
    private var waitingTimeGap = 0.0
    private var lastRecordingStartTime = 0.0
    private var sightSingingHandlerCounter = 0
    private var heartBeatHandlerCounter = 0
    private var inPlaying = false
    private lateinit var notes: List<Note>

    private val initialNoteIndexesForBars: MutableList<Int> = mutableListOf()
    private val actualPitchValueInPeriod: MutableList<Double> = mutableListOf()
    private val resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, MutableList<Double>> = mutableMapOf()
    private val rawPitchData: MutableList<Double> = mutableListOf()
    private val sightSingingHandler = Handler(Looper.getMainLooper())
    private val heartBeatHandler = Handler(Looper.getMainLooper())
    private lateinit var key: Key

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
        // Taps on the count view go to the same handler as the report item.
        todayCountView?.setOnClickListener { onOptionsItemSelected(reportButton!!) }

        scaleView = menu.findItem(R.id.scale_view)
        scaleView?.isVisible = !setting.inFlaggedMode() && !setting.inDiagnosticMode() &&
                !setting.inTrainingMode() && !setting.inStepsCourseMode() &&
                setting.actualMode() != Mode.DRILL

        val scaleView = scaleView?.actionView
        scaleSwitch = scaleView?.findViewById(R.id.scale_switch)
        scaleSwitch?.setOnCheckedChangeListener { compoundButton: CompoundButton
        , isChecked: Boolean ->
            scaleSwitchValueChanged(isChecked)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.setting -> {
                // While singing or playing, the tap is ignored but still reported as handled.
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
                    // checkNotNull throws if stepsCourse is null. The item is visible only in
                    // steps-course mode.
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
        // Alpha 0.5 gives 127 and 1.0 gives 255.
        drawable?.alpha = (0xFF * alpha).toInt()
    }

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

    private fun startSightSinging() {
        // A second start while running is ignored, so the handlers are never posted twice.
        if (!inSightSinging) {

            checkAndFixAnimatorDurationScale()

            inSightSinging = true

            resetScore(true)

            disableControls()

            // Pitch data from an earlier run is dropped before new ticks add to it.
            actualPitchValueInPeriod.clear()
            resultedPitchValuesForHalfNoteInPeriod.clear()
            rawPitchData.clear()

            val setting = getSetting()
            val quarterNotesPerBar = setting.quarterNotePerBar
            // Singing begins at the first note of the indicated bar. This needs an entry for that
            // bar index.
            startNoteIndex = initialNoteIndexesForBars[scoreContainerView.indicatorBarIndex]
            // Start time of the indicated bar in seconds; bar 2 with 0.5 s per quarter and 4
            // quarters per bar gives 4.0 s.
            lastRecordingStartTime = scoreContainerView.indicatorBarIndex * secondPerQuarterNote * quarterNotesPerBar
            // Twelve ticks per quarter note; at 0.5 s per quarter this is 0.5 / 12 * 1000 = 41 ms
            // after truncation.
            val sightSingingRunnablePeriodHalfNote =
                    (secondPerQuarterNote / 12 * 1000).toLong()
            systemClockStartTime = SystemClock.uptimeMillis()
            // 0.0232... s is one 1024-sample buffer at 44.1 kHz
            var accumulatedTimeTimerTicked = initialWaitingTime + 0.023219954648526078
            accumulatedTimeReceiveFloat = accumulatedTimeTimerTicked
            currentNoteIndex = startNoteIndex

            var additionalCallCounter = 0
            binding.indicator.visibility = when (setting.indicatorDisplay) {
                IndicatorDisplay.SHOW -> View.VISIBLE
                IndicatorDisplay.HIDE -> View.INVISIBLE
            }
            sightSingingHandlerCounter = 0
            sightSingingHandler.postAtTime(object : Runnable {
                override fun run() {
                    val elapsedTime = (SystemClock.uptimeMillis() - systemClockStartTime) / 1000F
                    // No pitch is requested during the lead-in and the first 1024-sample buffer
                    // after it.
                    if (elapsedTime >= initialWaitingTime + 0.023219954648526078) {
                        PdBase.sendBang("getpitch")

                        // Advances at most one note per tick, and only before the trailing ticks
                        // start. The threshold is the running sum of note lengths in seconds, e.g.
                        // nLength 2 at 0.5 s per quarter adds 1.0 s.
                        if (additionalCallCounter == 0 && currentNoteIndex < notes.size &&
                            elapsedTime >= accumulatedTimeTimerTicked + notes[currentNoteIndex].nLength * secondPerQuarterNote) {
                            accumulatedTimeTimerTicked += notes[currentNoteIndex].nLength * secondPerQuarterNote
                            ++currentNoteIndex
                        }
                    }

                    // After the last counted note, 24 more ticks (two quarter notes of time) still
                    // request pitch, then the runnable stops rescheduling itself.
                    val finished = if (currentNoteIndex > notes.size - 1 - cutoffNotesCount) {
                        ++additionalCallCounter
                        additionalCallCounter > 24.0
                    } else {

                        // The heartbeat stop is delayed by the final note's length minus 100 ms,
                        // e.g. nLength 1 at 0.5 s per quarter gives 400 ms.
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
                        // Each tick is scheduled from the fixed start time plus counter times
                        // period rather than from the previous tick, so late ticks do not push
                        // later ones back.
                        sightSingingHandler.postAtTime(this,
                                (systemClockStartTime + 23.219954648526077 +
                                        sightSingingHandlerCounter * sightSingingRunnablePeriodHalfNote).toLong())
                    }
                }
            }, (systemClockStartTime + 23.219954648526077).toLong())

            var heartbeatPeriod: Double
            var heartbeatPeriodCodeInt = setting.quarterNotePerBar.toDouble()
            heartBeatHandlerCounter = 0
            setHeartbeatVolume()
            heartbeatPeriod = secondPerQuarterNote
            // Eighth-note beats tick twice per quarter and accent every third tick. Half-note
            // beats tick every two quarters and accent every second tick. Otherwise the accent
            // falls once per bar.
            if (setting.beatType == 8) {
                heartbeatPeriod /= 2
                heartbeatPeriodCodeInt = 3.0
            } else if (setting.beatType == 2) {
                heartbeatPeriod *= 2
                heartbeatPeriodCodeInt = 2.0
            }
            heartBeatHandler.postAtTime(object : Runnable {
                override fun run() {
                    // Counter 0 and every multiple of the group size play strong, the rest weak.
                    // The group size is used as a divisor, so it must not be zero.
                    heartBeat(heartBeatHandlerCounter % heartbeatPeriodCodeInt.toInt() != 0)
                    ++heartBeatHandlerCounter
                    // The beat time is absolute: start time plus waitingTimeGap plus counter times
                    // period, all in milliseconds.
                    heartBeatHandler.postAtTime(this, (systemClockStartTime.toDouble() + waitingTimeGap * 1000 +
                            heartBeatHandlerCounter * heartbeatPeriod * 1000).toLong())
                }
            }, (systemClockStartTime + waitingTimeGap * 1000).toLong())

            scoreContainerView.runStartHelper(cutoffBarsCount)

            val handler = Handler(Looper.getMainLooper())
            // The button becomes a working Stop button only one second after starting.
            handler.postDelayed({
                startButton.text = resources.getString(R.string.stop_button_text)
                startButton.isEnabled = true
            }, 1000)
        }
    }

    private fun heartBeat(weak: Boolean) {
        val setting = getSetting()
        // The 10 ms margin treats a beat that fires just before the lead-in ends as part of the
        // singing phase.
        val elapsedTime = (SystemClock.uptimeMillis() - systemClockStartTime) / 1000F + 0.01

        // Full-volume clicks play only during the lead-in. After it, quiet clicks play only with
        // PLAY_ALWAYS.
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

        // The score view is notified on every beat, even when no click sounds.
        scoreContainerView.heartBeat()
    }

}
