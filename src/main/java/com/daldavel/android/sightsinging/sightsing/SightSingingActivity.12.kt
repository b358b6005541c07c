package com.daldavel.android.sightsinging.sightsing

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.children
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.Syllable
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
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.stopRecorder
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.updateTodayCount
import com.daldavel.android.sightsinging.displayAlertDialog

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    private lateinit var toolbar: Toolbar
    private var scoreImageButton: MenuItem? = null

    private val sightSingingRepository = SightSingingRepository.get()

    internal lateinit var scoreContainerView: ScoreContainerView
    internal lateinit var levelInfoContainer: LinearLayout
    internal lateinit var levelLabel: TextView

    internal lateinit var tempoContainerView: View
    private var todayCountText: TextView? = null
    private lateinit var startButton: Button
    private lateinit var playButton: Button

    internal lateinit var octaveLowerControl: RadioGroup
    internal lateinit var octaveHigherControl: RadioGroup

    private var inSightSinging = false
    private var inPlaying = false
    private var sightSingingHandler: Handler = Handler(Looper.getMainLooper())
    private var playingHandler: Handler = Handler(Looper.getMainLooper())
    private var playButtonAvailable = true

    /**
     * Ends a sight-singing or playback run and restarts the audio engine. "finished" only matters
     * for sight singing: it re-allows the play button and drops pending sight-singing callbacks.
     */
    fun runningScoreCompleted(finished: Boolean) {
        val setting = setting
        if (setting.useMic() && inSightSinging) {
            stopRecorder()
        }
        if (inSightSinging && finished) {
            playButtonAvailable = true
            sightSingingHandler.removeCallbacksAndMessages(null)
        }
        if (inPlaying) {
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
        // Both buttons stay disabled until the delayed block has rebuilt the audio service and
        // called enableControls, so a new run cannot start on the old engine.
        startButton.isEnabled = false
        playButton.isEnabled = false

        Handler(Looper.getMainLooper()).postDelayed({
            cleanupPd()
            initPdService()
            enableControls()
        }, (interval * 1000).toLong())
    }


    private fun stop() {
        stopSightSinging()
        stopPlaying()
    }

    private fun updateScoreLocationIndicator(barNumber: Int) {
        val setting = setting
        val levelItemId = setting.actualBarsCount()
        // A negative bar number or fewer than four bars shows the plain score icon. Otherwise each
        // stave holds four bars. Example: 8 bars gives staveCount 2, and barNumber 3 gives
        // "stave2_4".
        val stave = when (true) {
            (barNumber < 0 || levelItemId.value < BarsCount.FOUR.value) -> {
                (null)
            }
            else -> {
                val staveCount = levelItemId.value / 4
                var stave = 4
                var bar = barNumber + 1
                // With more than four staves, bars after 16 count from a second page. Example: 32
                // bars gives staveCount 8, and barNumber 20 gives bar 21, then stave 4 and bar 5,
                // so "stave4_5". Bars up to 16 keep stave 4.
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
        // The drawable name is built at run time. If no drawable has that name, the lookup fails,
        // the error is only logged and the icon keeps its previous image.
        val resourceId = (resources).getIdentifier(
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

    private fun scaleSwitchValueChanged(isChecked: Boolean) {
        val setting = setting
        // Acts only on a real change. The one-time alert flag is set before storeSetting, so the
        // alert is saved as shown.
        if (setting.isScaleMode != isChecked) {
            disableControls()
            setting.isScaleMode = isChecked
            toolbar.setBackgroundColor(getToolbarColor(applicationContext))
            updateTodayCount(todayCountText, applicationContext)
            scoreContainerView.clearAll()
            setupScreen(true, true, true)
            enableControls()
            if (isChecked && !setting.isScaleSwitchAlreadyUsed) {
                displayAlertDialog(null, R.string.scale_switch_alert_content)
                setting.isScaleSwitchAlreadyUsed = true
            }
            // Saved last, after the screen is rebuilt and the alert flag is set, so everything
            // changed above is persisted in one call.
            storeSetting(applicationContext)
        }
    }

    private fun octaveHigherValueChanged(selectedRadioButtonId: Int) {
        // Any other id throws IllegalStateException.
        val value = when (selectedRadioButtonId) {
            R.id.radioButtonOriginal -> 0
            R.id.radioButton8va -> 1
            R.id.radioButton15ma -> 2
            else -> error { "Unexpected octave control selection" }
        }
        val setting = setting
        // The higher and lower groups share one octaveAdjustment in the range -2..2, and only one
        // side may be non-zero. Resetting the lower group to original below cannot undo this
        // change, because octaveLowerValueChanged ignores it while the value is positive.
        if (setting.octaveAdjustment >= 0 && setting.octaveAdjustment != value) {
            // If the lower setting is not original (i.e. minus), do nothing.
            setting.octaveAdjustment = value
            octaveLowerControl.check(R.id.radioButtonOriginal)
            val isOriginal = octaveHigherControl.checkedRadioButtonId == R.id.radioButtonOriginal
            // The lower group stays usable only while this group is at original, so the two
            // directions can never both be selected.
            enableOctaveControl(octaveLowerControl, enabled = isOriginal)
            if (!setting.isOctaveHigherControlAlreadyUsed) {
                displayAlertDialog(null, R.string.octave_higher_control_alert_content)
                setting.isOctaveHigherControlAlreadyUsed = true
            }
            storeSetting(applicationContext)
        }
    }

    private fun octaveLowerValueChanged(selectedRadioButtonId: Int) {
        // Any other id throws IllegalStateException.
        val value = when (selectedRadioButtonId) {
            R.id.radioButtonOriginal -> 0
            R.id.radioButton8va -> -1
            R.id.radioButton15ma -> -2
            else -> error { "Unexpected octave control selection" }
        }
        val setting = setting
        // Mirror of octaveHigherValueChanged: a positive adjustment blocks changes from this
        // group, and resetting the higher group cannot undo this one.
        if (setting.octaveAdjustment <= 0 && setting.octaveAdjustment != value) {
            // If the higher setting is not original (i.e. plus), do nothing.
            setting.octaveAdjustment = value
            octaveHigherControl.check(R.id.radioButtonOriginal)
            val isOriginal = octaveLowerControl.checkedRadioButtonId == R.id.radioButtonOriginal
            enableOctaveControl(octaveHigherControl, enabled = isOriginal)
            if (!setting.isOctaveLowerControlAlreadyUsed) {
                displayAlertDialog(null, R.string.octave_lower_control_alert_content)
                setting.isOctaveLowerControlAlreadyUsed = true
            }
            storeSetting(applicationContext)
        }
    }

    /**
     * When 15ma is hidden, 8va becomes the last segment and takes the right-edge background; when
     * 15ma is shown, 8va becomes the middle segment.
     */
    private fun update15maButtonOfOctaveControl(octaveControl: RadioGroup, showFlag: Boolean) {
        if (showFlag) {
            octaveControl.findViewById<RadioButton>(R.id.radioButton15ma)
                .visibility = View.VISIBLE
            octaveControl.findViewById<RadioButton>(R.id.radioButton8va)
                .setBackgroundResource(R.drawable.segmented_control_center)
        }
        else {
            octaveControl.findViewById<RadioButton>(R.id.radioButton15ma)
                .visibility = View.GONE
            octaveControl.findViewById<RadioButton>(R.id.radioButton8va)
                .setBackgroundResource(R.drawable.segmented_control_right)
        }
    }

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

    private fun moveToItem(step: Int) {
        val setting = setting
        when {
            setting.inFlaggedMode() -> {
                val flaggedSheet = when (step == 1) {
                    true -> getNextFlaggedSheet()
                    false -> getPreviousFlaggedSheet()
                }
                // Moves are refused while a run is active or when there is no flagged sheet in
                // that direction; nothing is stopped in that case.
                if (inSightSinging || inPlaying || flaggedSheet == null) {
                    return
                }
                stop()
                disableControls()
                sightSingingRepository.flaggedSheetInSession = flaggedSheet
                // The views fade to 0.3 over 100 ms. The screen is rebuilt only when the fade
                // ends, and full opacity is then restored.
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
                // nextItemId may fall outside the level. isItemAvailableWithCourse decides, and an
                // unavailable item leaves everything unchanged.
                val nextItemId = setting.stepsCourseItemId + step
                if (inSightSinging || inPlaying) return

                val levelManager = setting.levelManager
                // Throws if the steps course mode is active with no course set.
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
                            // The item switch runs only when the fade ends, after controls were
                            // disabled above.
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

}
