package com.daldavel.android.sightsinging.sightsing

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.getNextDiagnosticStepAndReport
import com.daldavel.android.sightsinging.diagnostic.getNextDiagnosticReportForTraining
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TodaysTrainingAdapterSmall
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TrainingCompletion
import com.daldavel.android.sightsinging.notification.removeScheduledNotification
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.assistant.AssistantFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.steps.convertGivenScoreDataToStepsCourseSheet
import com.daldavel.android.sightsinging.steps.readScoreData
import com.daldavel.android.sightsinging.completedSound
import java.time.LocalDate

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks, RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks, AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks, SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks, DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {
    private lateinit var scoreContainerView: ScoreContainerView
    private lateinit var nextButton : Button
    private lateinit var levelInfoContainer : LinearLayout
    private lateinit var nextItemButton: ImageButton
    private lateinit var prevItemButton: ImageButton

    private lateinit var todaysTrainingRecyclerView : RecyclerView

    private val sightSingingRepository = SightSingingRepository.get()
    private var dialogToBeDisplayed: String? = null
    private var newDiagnosticReport: DiagnosticReport? = null

    /**
     * Advances the diagnostic session by one step using the given score. The next dialog opens
     * 2000 ms later: the master alert or the report when the session reaches END, otherwise the
     * step transition.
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
                // The incremented report count is persisted only after this delay, not
                // immediately.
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
                    // This holds the same tag the report dialog is shown with, so the pending
                    // dialog can be matched to it.
                    dialogToBeDisplayed = "DialogDiagnosticReport"
                    val handler2 = Handler(Looper.getMainLooper())
                    handler2.postDelayed({
                        // The dialog is shown only while the activity is resumed. Committing a
                        // fragment after state is saved throws IllegalStateException. When
                        // skipped, dialogToBeDisplayed stays set, so the pending dialog is still
                        // recorded.
                        if (lifecycle.currentState.isAtLeast(
                                Lifecycle.State.RESUMED
                            )
                        ) {
                            // This reads the property when the runnable runs, not when it was
                            // posted, so a report replaced within the 2000 ms is the one shown.
                            showDiagnosticReportDialog(newDiagnosticReport)
                            dialogToBeDisplayed = null
                        }
                    }, 2000L)
                }
            } else {
                // This holds the same tag the step transition dialog is shown with.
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

    private fun showDiagnosticReportDialog(newDiagnosticReport: DiagnosticReport?) {
        // A null report opens no dialog.
        if (newDiagnosticReport != null) {
            val setting = getSetting()
            var shouldDisplayWarningMessage = false
            // The first report is adopted and training data rebuilt from it. A different report
            // arriving later only sets the warning flag, and the stored report is then changed
            // through onDiagnosticReportOverwrite.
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
            dialogFragment.setCallbacks(this)
            dialogFragment.show(supportFragmentManager, "DialogDiagnosticReport")
        }
    }

    private fun showDiagnosticStepTransitionDialog() {
        val dialogFragment =
            DiagnosticStepTransitionFragment()
        dialogFragment.setCallbacks(this)
        dialogFragment.show(supportFragmentManager, "DialogDiagnosticStepTransition")
    }

    /**
     * Closing the report ends the whole sight-singing session.
     */
    override fun onDiagnosticReportClosed() {
        finish()
    }

    override fun onDiagnosticReportOverwrite(diagnosticReport: DiagnosticReport) {
        val setting = getSetting()
        setting.diagnosticReport = diagnosticReport
        setting.initializeTrainingDataBasedOnDiagnosticReport(applicationContext)
        storeSetting(applicationContext)
    }

    override fun onDiagnosticStepTransitionDismissed() {
        // prevent further input while setting up the next diagnostic step
        disableControls()
        // The 10 ms delay lets the dismissal finish before the score is cleared and rebuilt.
        // Controls stay disabled until setupScreen returns.
        val handler = Handler(Looper.getMainLooper())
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

    private fun processTrainingTransition(score: Int) {
        // Score data
        val setting = getSetting()
        // updateCurrentStepScore reports whether this score completed anything. NONE skips all
        // effects, but the score is still stored.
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
                        val date = LocalDate.now()
                        removeScheduledNotification(date, applicationContext)
                    }
                }

                TrainingCompletion.STAGE_COMPLETED -> {
                    Handler(Looper.getMainLooper()).postDelayed({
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
                    // The name is captured before initializeTrainingDataBasedOnDiagnosticReport
                    // replaces the training data, so the message names the plan just finished.
                    val currentPlanName = setting.trainingData.planName
                    setting.diagnosticReport =
                        getNextDiagnosticReportForTraining(setting.diagnosticReport)
                    setting.initializeTrainingDataBasedOnDiagnosticReport(applicationContext)
                    Handler(Looper.getMainLooper()).postDelayed(
                        { storeSetting(applicationContext) }, 2000L
                    )
                    Handler(Looper.getMainLooper()).postDelayed({
                        // This is checked against the report after it was advanced, so reaching
                        // DIFFICULT or MASTER selects the final-plan message.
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

    private fun showStepFulfilledEffect() {
        // Update today's training view
        val setting = getSetting()
        // A new adapter is built from the current training data, so the updated step score is
        // shown.
        todaysTrainingRecyclerView.adapter = TodaysTrainingAdapterSmall(setting.trainingData)
        todaysTrainingRecyclerView.adapter?.notifyDataSetChanged()

        // Animation
        completedSound()
        // The list scales to 1.3 over 1000 ms, then back to 1 over 500 ms, about 1.5 s in total.
        todaysTrainingRecyclerView.animate().scaleY(1.3f).scaleX(1.3f).setDuration(1000L)
        Handler(Looper.getMainLooper()).postDelayed({
            todaysTrainingRecyclerView.animate().scaleY(1f).scaleX(1f).setDuration(500)
        }, 1000L)
    }

    private fun updateNextButton()
    {
        val setting = getSetting()
        // Both labels use a fixed size, 17 for "another" and 18 for "next", so switching modes
        // always resets it.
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
     * Returns false when readScoreData yields null. In that case the stored sheet is left
     * unchanged and nothing is saved. Requires stepsCourse to be non-null.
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
            // The converted sheet is persisted right away, not after a delay like the score
            // updates.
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

    private fun updateStepsCourseUI()
    {
        val setting = getSetting()
        // Requires a steps course to be selected, otherwise this throws.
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
        // Both buttons are reset before the checks so a disabled state from the previous item does
        // not carry over.
        prevItemButton.isEnabled = true
        prevItemButton.alpha = 1F
        nextItemButton.isEnabled = true
        nextItemButton.alpha = 1F

        // The previous and next buttons depend on whether the items at id - 1 and id + 1 are
        // available. An unavailable neighbour dims its button to 0.3 but keeps it visible.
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

}

class DiagnosticMasterAlertCallback(
    private val activity: SightSingingActivity,
    private val setting: Setting
) : () -> Unit {

    override fun invoke() {
    }

}
