package com.daldavel.android.sightsinging.sightsing

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.TextView
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.UnlockCode
import com.daldavel.android.sightsinging.adjustPitchBasedOnOctaveAndInstrumentChoices
import com.daldavel.android.sightsinging.classifyPitch
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.updateTodayCount
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.assistant.AssistantFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.report.addExerciseResult
import com.daldavel.android.sightsinging.steps.getScorePassMarkWithCourse
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.roundToInt
import org.jalvotec.core.PdListener

class SightSingingActivity : EntitlementObserveActivity(), TempoPickerFragment.Callbacks,
        MinorScalePickerFragment.Callbacks,
        RateMainFragment.Callbacks, AskForRatingFragment.Callbacks, AskForFeedbackFragment.Callbacks,
        KeyPickerFragment.Callbacks, SwipeGestureListener.Receiver, DiagnosticReportFragment.Callbacks,
        DiagnosticStepTransitionFragment.Callbacks  {

    /**
     * Start time, in seconds since systemClockStartTime, of the note being collected.
     */
    private var accumulatedTimeReceiveFloat: Double = 0.0
    private var allowedHigherOctave: Int = 0
    private var allowedLowerOctave: Int = 0
    private var badOctaveIndicatorOneAbove: Int = 0
    private var badOctaveIndicatorOneBelow: Int = 0
    private var badOctaveIndicatorTwoAbove: Int = 0
    private var badOctaveIndicatorTwoBelow: Int = 0
    private var correctNoteCount: Double = 0.0
    /**
     * Number of notes at the end of notes that are never scored.
     */
    private var cutoffNotesCount: Int = 0
    private var goodOctaveIndicator: Int = 0
    private lateinit var gradeNotStoredLabel: TextView
    private lateinit var notes: List<Note>
    private lateinit var reviewManager: ReviewManager
    private var scoreLabelRendered: Boolean = false
    private var secondPerQuarterNote: Double = 0.0
    /**
     * Index in notes of the first note scored in this run.
     */
    private var startNoteIndex: Int = 0

    // Compared with SystemClock.uptimeMillis() to time the incoming pitch values.
    private var systemClockStartTime: Long = 0

    private var todayCountText: TextView? = null
    private var totalNoteCount: Int = 0
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private var actualPitchValueInPeriod: MutableList<Double> = mutableListOf()
    /**
     * Keyed by note index; holds the two half values only for notes of length 2.0.
     */
    private var resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, List<Double>> = mutableMapOf()
    private var rawPitchData: MutableList<Double> = mutableListOf()
    private val sightSingingRepository = SightSingingRepository.get()

    // Collects pitch values from Pure Data, scores each note and handles the end of the exercise.
    private val pdListener = object : PdListener.Adapter() {
        override fun receiveFloat(source: String?, x: Float) {
            val noteHavePitchCount = actualPitchValueInPeriod.size + startNoteIndex
            // Stops once every scored note has a value. Without this return,
            // notes[noteHavePitchCount] below would read past the last scored note, or past the
            // end of notes when cutoffNotesCount is 0.
            if (noteHavePitchCount == notes.size - cutoffNotesCount) {
                return
            }
            val time = (SystemClock.uptimeMillis() - systemClockStartTime)/1000f
            if(time > accumulatedTimeReceiveFloat) {
                rawPitchData.add(x.toDouble())
                val currentNoteLengthInQuarterNote = notes[noteHavePitchCount].nLength
                // A note closes after round(nLength × 12) samples: 12 for a quarter, 24 for a
                // half, 6 for an eighth. With secondPerQuarterNote 1.0, a half note starting at
                // 4.0 s lasts 2.0 s and is forced closed at 4.0 + 2.0 + 1.0 = 7.0 s.
                val currentNoteIntervalInSeconds = secondPerQuarterNote * currentNoteLengthInQuarterNote
                // Latest time to close the current note: its end plus half of its length.
                val currentNoteTotalValueReceiveIntervalShouldHappen = accumulatedTimeReceiveFloat + currentNoteIntervalInSeconds + currentNoteIntervalInSeconds * 0.5
                // Close the current note once enough samples have arrived or its time window has passed.
                if(
                        rawPitchData.size >= (currentNoteLengthInQuarterNote*12).roundToInt()
                        || time >= currentNoteTotalValueReceiveIntervalShouldHappen
                        ) {
                    // The start advances by the note's written length, not by the time the note
                    // actually closed, so a late close does not push later notes back. Samples
                    // that arrive before the new start are dropped by the time check above.
                    accumulatedTimeReceiveFloat += currentNoteIntervalInSeconds

                    val sportedList = rawPitchData.sorted()
                    // With 12 samples the cutoff is 4, so only indices 4 to 7 are averaged. With
                    // fewer than 3 samples the cutoff is 0 and all samples are kept. Values of 0
                    // or below are skipped, and if no kept value is positive the note's pitch is
                    // 0.0.
                    val cutoffCount = (sportedList.size * 0.4).toInt()
                    var accumulatedRawPitchValue = 0.0
                    var accumulatedCounter = 0

                    /**
                     * Trim 40% from each end of the sorted samples and average the remaining
                     * positive values.
                     */
                    for (i in cutoffCount until (sportedList.size - cutoffCount)) {
                        val value = sportedList[i]
                        if (value > 0) {
                            accumulatedRawPitchValue += value
                            accumulatedCounter++
                        }
                    }
                    val resultedPitchValueRaw = if (accumulatedCounter == 0) {
                        0.0
                    } else {
                        (accumulatedRawPitchValue / accumulatedCounter)
                    }

                    // Adjust the pitch for the octave adjustment and instrument settings.
                    val resultedPitchValue = adjustPitchBasedOnOctaveAndInstrumentChoices(
                        resultedPitchValueRaw)

                    var adjustedResultedPitchValue: Double = resultedPitchValue.classifyPitch()
                    actualPitchValueInPeriod.add(adjustedResultedPitchValue)


                    // This equals noteHavePitchCount, since one value was just added.
                    val currentNoteIndex = actualPitchValueInPeriod.size + startNoteIndex - 1
                    val currentNoteLetterNotation = notes[currentNoteIndex]
                    // Rests still take a slot in actualPitchValueInPeriod, so indices stay aligned
                    // with notes. They are not counted in totalNoteCount and get no feedback.
                    if(currentNoteLetterNotation.nLetterNotation != "rest") {
                        totalNoteCount += 1

                        // If the sung pitch is within 0.75 of the expected pitch, above or below,
                        // it is taken as the expected pitch.
                        val soundingPitch = currentNoteLetterNotation.nPitch
                        // The test uses the unclassified pitch, not the classified value added
                        // above. On a match, the last entry is replaced by the expected nPitch:
                        // for an expected 60.0 and a sung 60.6, 60.0 is stored.
                        if(abs(soundingPitch - resultedPitchValue) <= 0.75) {
                            actualPitchValueInPeriod.removeAt(actualPitchValueInPeriod.size - 1)
                            adjustedResultedPitchValue = soundingPitch
                            actualPitchValueInPeriod.add(adjustedResultedPitchValue)
                        }

                        val resultedPitchValuesForHalfNote: MutableList<Double> = mutableListOf()

                        // Only a note of exactly 2.0 quarter notes is split and stored in
                        // resultedPitchValuesForHalfNoteInPeriod; other notes pass an empty list
                        // to renderFeedback. With an odd sample count, the second half holds one
                        // more sample.
                        if(currentNoteLetterNotation.nLength == 2.0) {
                            val midPoint = rawPitchData.size / 2
                            val list1 = rawPitchData.subList(0, midPoint)
                            val list2 = rawPitchData.subList(midPoint, rawPitchData.size)

                            val firstHalfValue = list1.sorted()
                            // Both halves use this cutoff, computed from the first half's size.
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
                            val adjustedResultedPitchValueForFirstHalfNote: Double = resultedPitchValueForHalfNote1.classifyPitch()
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
                            val adjustedResultedPitchValueForSecondHalfNote: Double = resultedPitchValueForHalfNote2.classifyPitch()
                            resultedPitchValuesForHalfNote.add(adjustedResultedPitchValueForSecondHalfNote)



                            resultedPitchValuesForHalfNoteInPeriod[currentNoteIndex] = resultedPitchValuesForHalfNote
                        }
                        renderFeedback(currentNoteIndex, adjustedResultedPitchValue, resultedPitchValuesForHalfNote)
                    }

                    // list1 and list2 are subList views of rawPitchData. They are only read before
                    // this clear, and reading them after it would throw
                    // ConcurrentModificationException.
                    rawPitchData.clear()

                    // Only a run that began at the first note is scored and stored. A run with
                    // startNoteIndex above 0 ends without a score.
                    val shouldStartStoringData = startNoteIndex == 0 && actualPitchValueInPeriod.size == notes.size - cutoffNotesCount
                    if(shouldStartStoringData) {
                        // All notes of the exercise are done: score it, store the result and move on.
                        renderScoreLabel()
                        scoreLabelRendered = true


                        val setting = setting


                        // The percentage is truncated: 7 correct of 9 gives 77. If every note is a
                        // rest, totalNoteCount is 0, the division gives NaN and toInt() turns it
                        // into 0.
                        val score: Int = (100 * (correctNoteCount/totalNoteCount)).toInt()
                        var resetScope = UnlockCode.NONE
                        // resetScope is only set in REAL steps mode. A value other than NONE
                        // triggers the level unlock below.
                        if (setting.inStepsCourseMode() && setting.stepsMode == StepsMode.REAL) {
                            resetScope = setting.levelManager.updateScore(applicationContext, score, setting.stepsCourse!!, setting.stepsCourseLevelId, setting.stepsCourseItemId)
                        }
                        // A single-thread executor runs these writes one at a time in submission
                        // order, off the listener's thread.
                        executor.execute {
                            val settingInSeparateThread = setting
                            val reportLevel: ReportLevel = settingInSeparateThread.determineReportLevel()

                            addExerciseResult(score, reportLevel, applicationContext)
                        }

                        updateTodayCount(todayCountText, applicationContext)

                        var lastExceptionMessageId: Int
                        var lastExceptionTitleId: Int
                        var alertNeeded: Boolean

                        // Only the first matching direction is acted on, in the order two above,
                        // one above, one below, two below. An alert is raised only if
                        // allowedHigherOctave or allowedLowerOctave leaves room beyond the current
                        // octaveAdjustment. For example, allowedHigherOctave 2 with
                        // octaveAdjustment 1 gives 1 < 2, so there is no two-octave alert.
                        if (goodOctaveIndicator < badOctaveIndicatorTwoAbove) {
                            if (allowedHigherOctave - setting.octaveAdjustment < 2) {
                                alertNeeded = false
                                lastExceptionTitleId = 0
                                lastExceptionMessageId = 0
                            } else {
                                alertNeeded = true
                                lastExceptionTitleId = R.string.two_octaves_higher_alert_title
                                lastExceptionMessageId = R.string.two_octaves_higher_alert_content
                            }
                        } else if (goodOctaveIndicator < badOctaveIndicatorOneAbove) {
                            if (allowedHigherOctave - setting.octaveAdjustment < 1) {
                                alertNeeded = false
                                lastExceptionTitleId = 0
                                lastExceptionMessageId = 0
                            } else {
                                alertNeeded = true
                                lastExceptionTitleId = R.string.an_octave_higher_alert_title
                                lastExceptionMessageId = R.string.an_octave_higher_alert_content
                            }
                        } else if (goodOctaveIndicator < badOctaveIndicatorOneBelow) {
                            if (allowedLowerOctave + setting.octaveAdjustment < 1) {
                                alertNeeded = false
                                lastExceptionTitleId = 0
                                lastExceptionMessageId = 0
                            } else {
                                alertNeeded = true
                                lastExceptionTitleId = R.string.an_octave_lower_alert_title
                                lastExceptionMessageId = R.string.an_octave_lower_alert_content
                            }
                        } else if (goodOctaveIndicator < badOctaveIndicatorTwoBelow) {
                            if (allowedLowerOctave + setting.octaveAdjustment < 2) {
                                alertNeeded = false
                                lastExceptionTitleId = 0
                                lastExceptionMessageId = 0
                            } else {
                                alertNeeded = true
                                lastExceptionTitleId = R.string.two_octaves_lower_alert_title
                                lastExceptionMessageId = R.string.two_octaves_lower_alert_content
                            }
                        } else {
                            alertNeeded = false
                            lastExceptionTitleId = 0
                            lastExceptionMessageId = 0
                        }

                        // A shown octave alert replaces all of the mode-specific handling below
                        // for this exercise.
                        if(alertNeeded) {
                            displayAlertDialog(this@SightSingingActivity,
                                getString(lastExceptionTitleId),
                                (getString(lastExceptionMessageId)+ " " +
                                        getString(R.string.octave_alerts_additional_content)),
                                { }
                            )

                        } else if (setting.inDiagnosticMode()) {
                            val diagnosticStepInSession = sightSingingRepository.diagnosticStepInSession
                            if (diagnosticStepInSession != DiagnosticStep.END) {
                                processDiagnosticStepTransition(score)
                            } else {
                                // The case is logged instead of thrown, so the exercise still
                                // finishes normally.
                                Log.w("SightSingingActivity", "[Warning] Should not call processDiagnosticStepTransition() with DiagnosticStep.End")
                            }
                        } else if (setting.inTrainingMode()) {
                            processTrainingTransition(score)
                        } else if (setting.inStepsCourseMode()) {
                            val stepsCourse = setting.stepsCourse!!

                            val stepsCourseLevelId = setting.stepsCourseLevelId
                            val stepsCourseItemId = setting.stepsCourseItemId
                            val levelManager = setting.levelManager

                            // A perfect run celebrates here unless a level unlock celebrates later.
                            if (correctNoteCount.toInt() == totalNoteCount) {
                                if (resetScope == UnlockCode.NONE) {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        this@SightSingingActivity.festivalize()
                                    }, 1500)
                                }
                            }

                            when (setting.stepsMode) {
                                StepsMode.REAL -> {
                                    gradeNotStoredLabel.visibility = View.INVISIBLE

                                    if (resetScope != UnlockCode.NONE) {
                                        // The level after the current one is unlocked before the
                                        // delayed message names it.
                                        val levelIdToBeUnlocked = stepsCourseLevelId + 1
                                        levelManager.unlockLevelWithCourse(applicationContext, stepsCourse, levelIdToBeUnlocked)

                                        Handler(Looper.getMainLooper()).postDelayed({
                                            festivalize()

                                            val UnlockMessage = when (resetScope) {
                                                UnlockCode.BY_LAST_ITEM -> resources.getString(R.string.level_unlocked_by_last_item_message, stepsCourseLevelId, 90)
                                                UnlockCode.BY_ALL_ITEM_AVERAGE -> {
                                                    val scorePassMark = getScorePassMarkWithCourse(stepsCourse, stepsCourseLevelId)
                                                    resources.getString(R.string.level_unlocked_by_all_item_average_message, stepsCourseLevelId, scorePassMark)
                                                }
                                                // This branch is unreachable here, because the block
                                                // only runs when resetScope is not NONE. error()
                                                // would throw if it were reached.
                                                UnlockCode.NONE -> error { "No unlock message for UnlockCode.NONE" }
                                            } + " " + resources.getString(R.string.level_unlocked_additional_message, levelIdToBeUnlocked)

                                            AssistantFragment.newInstance(UnlockMessage, false)
                                                    .show(supportFragmentManager, "DialogAssistant")
                                        }, 1500)
                                    }

                                    updateStepsCourseLevelData()
                                }
                                StepsMode.PRACTICE -> {
                                    gradeNotStoredLabel.visibility = View.VISIBLE
                                    levelManager.updateScore(applicationContext, -10, stepsCourse, stepsCourseLevelId, stepsCourseItemId)

                                }
                                else -> {}
                            }
                        }
                        else if(correctNoteCount >= totalNoteCount * 8 / 10){
                            Handler(Looper.getMainLooper()).postDelayed({
                                if (correctNoteCount.toInt() == totalNoteCount) {
                                    festivalize()
                                }

                                // Calculate whether to show the first rate me dialogue.
                                val reportTotal: Map<ReportKey, Int>? = setting.reportDataTotal.levelsData[ReportLevel.ALL]
                                val totalExerciseCount = reportTotal?.get(ReportKey.COUNT)
                                if (!setting.isRatingPopupAlreadyDisplayed) {
                                    // The first rating popup appears once, after at least 30
                                    // exercises. The flag is stored at once, so it is never shown
                                    // again.
                                    if (totalExerciseCount != null && totalExerciseCount >= 30) {
                                        val dialogRateMain = RateMainFragment()
                                        dialogRateMain.setCallbacks(this@SightSingingActivity)
                                        dialogRateMain.show(this@SightSingingActivity.supportFragmentManager, "DialogRateMain")
                                        setting.isRatingPopupAlreadyDisplayed = true
                                        storeSetting(applicationContext)
                                    }
                                } else {
                                    // After that, the review flow is requested on every multiple
                                    // of 30 exercises until a launched flow completes for this
                                    // version name. lastVersionPromptedForReview is saved on
                                    // completion whatever the outcome.
                                    val currentApplicationVersionName = "2023.56"
                                    // If there is a new update, this all happens again from the beginning.
                                    if(totalExerciseCount != null && totalExerciseCount % 30 == 0 && currentApplicationVersionName != setting.lastVersionPromptedForReview){
                                        // Ask Google Play for the in-app review flow.
                                        val request = reviewManager.requestReviewFlow()
                                        request.addOnCompleteListener { request ->
                                            if (request.isSuccessful) {
                                                val reviewInfo = request.result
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
}
