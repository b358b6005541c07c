package com.daldavel.android.sightsinging.sightsing

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.Accidental
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Stem
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.TonicButtonMode
import com.daldavel.android.sightsinging.Tuplet
import com.daldavel.android.sightsinging.convertLetterNotationToActualPitch
import com.daldavel.android.sightsinging.convertPitchToLetterNotation
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TodaysTrainingAdapterSmall
import com.daldavel.android.sightsinging.diagnostic.todaystraining.convertDiagnosticReportForTraining
import com.daldavel.android.sightsinging.diagnostic.todaystraining.getTrainingSheet
import com.daldavel.android.sightsinging.getLetterSeeds
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.getTonicIndexForLetterSeeds
import com.daldavel.android.sightsinging.playHeartbeat
import com.daldavel.android.sightsinging.playNote
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.setHeartbeatVolume
import com.daldavel.android.sightsinging.setupRecordedAttempt
import com.daldavel.android.sightsinging.startPlayer
import com.daldavel.android.sightsinging.startRecorder
import com.daldavel.android.sightsinging.stopPlayer
import com.daldavel.android.sightsinging.stopRecorder
import com.daldavel.android.sightsinging.storeSetting
import java.io.File
import kotlin.math.floor

class SightSingingActivity : EntitlementObserveActivity()
        , TempoPickerFragment.Callbacks
        , RateMainFragment.Callbacks
        , AskForRatingFragment.Callbacks
        , AskForFeedbackFragment.Callbacks
        , KeyPickerFragment.Callbacks
        , SwipeGestureListener.Receiver
        , DiagnosticReportFragment.Callbacks
        , DiagnosticStepTransitionFragment.Callbacks
        , MinorScalePickerFragment.Callbacks {


    private lateinit var startButton: Button

    private lateinit var playButton: Button

    internal lateinit var scoreContainerView: ScoreContainerView

    private lateinit var gradeNotStoredLabel: TextView

    private var inPlaying = false
    private var inSightSinging = false

    private var currentNoteIndex = 0

    private lateinit var key: Key
    private var cutoffBarsCount = 0

    private var lastRecordingStartTime = 0.0

    // All handlers use the main looper, so posted callbacks run on the UI thread. Each kind has
    // its own handler so it can be cancelled without touching the others.
    private var sightSingingHandler = Handler(Looper.getMainLooper())
    private var playingHandler = Handler(Looper.getMainLooper())

    private var heartBeatHandler = Handler(Looper.getMainLooper())
    private var playHeartBeatHandler = Handler(Looper.getMainLooper())

    private var actualPitchValueInPeriod: MutableList<Double> = mutableListOf()

    private var resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, MutableList<Double>> = mutableMapOf()

    private var goodOctaveIndicator = 0
    private var badOctaveIndicatorOneAbove = 0
    private var badOctaveIndicatorOneBelow = 0
    private var badOctaveIndicatorTwoAbove = 0

    private var isFlagged = false

    private var totalNoteCount = 0
    private var correctNoteCount = 0.0

    private var scoreLabelRendered = false

    private var playButtonAvailable = true

    private var waitingTimeGap = 0.0

    private lateinit var notes: List<Note>


    private val sightSingingRepository = SightSingingRepository.get()

    private var flaggedSheetAddedUnderNonFlaggedMode: FlaggedSheet? = null

    private lateinit var todaysTrainingRecyclerView: RecyclerView

    private var secondPerQuarterNote = 0.0

    private fun heartBeatHandlerStop() {
        heartBeatHandler.removeCallbacksAndMessages(null)
        scoreContainerView.heartBeatStop()
    }

    private fun stopSightSinging() {
        // The guard makes a second call do nothing.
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

        clearScoreLabel()

        scoreLabelRendered = false

        gradeNotStoredLabel.visibility = View.INVISIBLE

        // The old take is removed, so the next playback cannot pair it with a new score.
        clearRecording()
    }

    private fun clearRecording() {
        val dir = applicationContext.filesDir

        val file = File(dir, "recordedAttempt.wav")
        if(file.exists()) {
            file.delete()
        }

        setupRecordedAttempt()

        // With no take recorded, the offset into the recording is measured from zero.
        lastRecordingStartTime = 0.0
    }

    private fun nextButtonClicked() {
        val setting = getSetting()

        //nextButton has another use besides go to next score
        if(useNextButtonAsAnotherButton(setting)) {

            val report = setting.diagnosticReport.convertDiagnosticReportForTraining()

            sightSingingRepository.setTrainingSheetInSession(report.getTrainingSheet(setting.trainingData.stage))

            // Controls stay disabled while the score is cleared and rebuilt from the training
            // sheet.
            disableControls()
            scoreContainerView.clearAll()

            setupScreen(true, false, false)

            enableControls()

        } else {
            moveToNextScore()
        }
    }

    private fun moveToNextScore() {
        val setting = getSetting()

        if(setting.inFlaggedMode()) {
            // In flagged mode, next moves one item forward in the flagged list and no new score is
            // generated.
            moveToItem(1)
        } else {
            resetScore(false)

            //need special flow when moving to next (instead of "next" from the flagged list)
            flaggedSheetAddedUnderNonFlaggedMode = null
            // A freshly generated score starts unflagged.
            isFlagged = false
            updateFlagSwitch()

            if(!generateScore(true, false, false)) {
                displayFailedToGenerateScoreAlert()
            } else {
                setupOctave()

                if (setting.inTrainingMode()) {
                    //check if can move to next step
                    if (setting.trainingData.isMoreTrainingAvailable()) {
                        // The step only advances when more training is available. It is stored at
                        // once, so it survives leaving the screen.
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

    private fun startPlaying() {
        if (!inPlaying) {

            checkAndFixAnimatorDurationScale()

            val setting = getSetting()

            //since part of the score might have already past, need to know the length
            val startingTimePoint = scoreContainerView.getIndicatorBarIndex() * secondPerQuarterNote * setting.quarterNotePerBar

            inPlaying = true

            disableControls()

            scoreContainerView.runScore(cutoffBarsCount)

            // The recording is played from the offset into it that matches startingTimePoint; it
            // is not played when playback starts before the recording's start time.
            if (setting.useMic() && startingTimePoint >= lastRecordingStartTime) {
                startPlayer(((startingTimePoint - lastRecordingStartTime) * 1000).toFloat())
            }

            var lastRecordedBarIndex = -1

            var previousNoteLength = 0.0

            // durationToNow is the start time of the current note, counted from the end of the
            // waiting gap, because each step adds the previous note's length.
            var durationToNow = waitingTimeGap

            notes.forEachIndexed { index, n ->
                if (index > 0) {
                    previousNoteLength = notes[index - 1].nLength * secondPerQuarterNote
                }

                durationToNow += previousNoteLength

                // Rests and the later parts of a tie make no sound of their own; a tie's length is
                // played from its START note.
                if (n.nLetterNotation != "rest"
                        && n.nTie != Tie.STOP && n.nTie != Tie.STOP_START) {
                    // Only notes starting after startingTimePoint are scheduled, so playback from
                    // a later bar skips notes already passed.
                    if(durationToNow > startingTimePoint) {

                        //need to avoid modifying the original note
                        if(n.nTie == Tie.START) {
                            // The copy takes the summed tie length, so notes is not changed and
                            // the next playback does not add the tie again.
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

                            // Lengths are in quarter notes. Example: a quarter (1.0) tied to a
                            // half (2.0) plays as one note of 3.0.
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

                // Example: position 9.0 with 4 quarter notes per bar is bar 2. Bars before
                // startingTimePoint get a negative delay, which Handler treats as zero, so the
                // indicator steps through them at once and in order.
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

            var heartbeatStepDuration = secondPerQuarterNote

            var heartbeatStrength: Double
            // beatType 2 beats every half note with a strong beat every 2. beatType 8 beats every
            // eighth with a strong beat every 3. Otherwise it beats every quarter with a strong
            // beat at each bar start.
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

            // The 10 ms margin keeps a beat from landing exactly on the end of playback.
            while (heartbeatStartTime + waitingTimeGap < finishTime - startingTimePoint - 0.01) {
                // rint rounds the beat count before the modulo, so small floating-point errors
                // cannot shift the accent. Example: step 0.25 s at 0.75 s gives count 3, so the
                // beat is strong when heartbeatStrength is 3.
                val isWeak = Math.rint(heartbeatStartTime / heartbeatStepDuration).toInt() % heartbeatStrength.toInt() != 0

                playHeartBeatHandler.postDelayed({
                    callPlayHeartBeat(isWeak)
                }, ((waitingTimeGap + heartbeatStartTime) * 1000).toLong())

                heartbeatStartTime += heartbeatStepDuration
            }

            // The button is turned back on as a stop button after a 1 s delay.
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

    private fun stopPlaying() {
        if (inPlaying) {
            // Drops every note, indicator update and heartbeat still waiting, so nothing sounds
            // after stopping.
            playingHandler.removeCallbacksAndMessages(null)

            playHeartBeatHandler.removeCallbacksAndMessages(null)

            scoreContainerView.stopAnimation()

            val setting = getSetting()
            if (setting.useMic()) {
                stopPlayer()
            }

            // -1 moves the indicator off the bars.
            updateScoreLocationIndicator(-1)
            inPlaying = false
        }
    }

    private fun tonicButtonClicked() {
        val setting = getSetting()
        when (setting.tonicButtonMode) {
            TonicButtonMode.TRIAD -> playTonicTriad()

            TonicButtonMode.NOTE -> {
                val letterSeeds = getLetterSeeds()

                val letter = letterSeeds[getTonicIndexForLetterSeeds(setting.clef, key, setting.actualIsMajor())]
                val pitch = convertLetterNotationToActualPitch(letter, key)

                val pitchNotation = convertPitchToLetterNotation(pitch, key, false)


                val notes = Note(pitchNotation, pitch, 1.0, 0.0,
                        Accidental.NONE, Beam.BLANK,
                        Beam.BLANK, Stem.BLANK,
                        NoteType.QUARTER, Tie.BLANK, Tuplet.BLANK, false)

                playNote(notes, "1")
            }

            else -> {}
        }
    }

    private fun playTonicTriad() {
        val setting = getSetting()

        val clef: Clef = setting.actualClef()

        val letterSeeds = getLetterSeeds()

        val tonicIndex = getTonicIndexForLetterSeeds(clef, key, setting.actualIsMajor())

        // Offsets 0, 2 and 4 from the tonic in letterSeeds give the root, third and fifth. Each
        // tone passes its own value (1, 2, 3) as the second argument, while single notes pass 1.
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

    fun runningStartHelperCompleted(finished: Boolean) {
        if(finished) {
            val setting = getSetting()

            if (setting.useMic()) {
                startRecorder()
            }

            for (i in 0 until setting.actualBarsCount().value) {
                // Example: bar 3 at 0.5 s per quarter note and 4 per bar moves the indicator after
                // 6.0 s.
                val indicatorDelay = i * secondPerQuarterNote * setting.quarterNotePerBar

                sightSingingHandler.postDelayed({
                    updateScoreLocationIndicator(i)
                }, (indicatorDelay * 1000).toLong())
            }

        } else {
            // Cancelled run-in: the start button stays off for 500 ms before the controls come
            // back.
            inSightSinging = false

            startButton.isEnabled = false

            Handler(Looper.getMainLooper()).postDelayed({
                enableControls()
            }, 500)
        }
    }

}
