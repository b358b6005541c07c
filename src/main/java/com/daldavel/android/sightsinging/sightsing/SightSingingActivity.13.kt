package com.daldavel.android.sightsinging.sightsing

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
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
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.steps.getItemCountWithCourse

class SightSingingActivity :
    EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    private val sightSingingRepository = SightSingingRepository.get()

    internal lateinit var scoreContainerView: ScoreContainerView
    internal lateinit var tempoContainerView: View
    private lateinit var tempoEditButton: Button
    private lateinit var minorScaleEditButton: Button
    private lateinit var nextButton: Button
    private lateinit var nextItemButton: ImageButton
    private lateinit var prevItemButton: ImageButton
    private lateinit var playButton: Button

    private var settingButton: MenuItem? = null
    private var scoreImageButton: MenuItem? = null
    private var commentaryButton: MenuItem? = null
    private var commentaryButtonAvailable = false
    private var playButtonAvailable = true

    private var scaleSwitch: SwitchCompat? = null
    private lateinit var resetButton: Button
    private lateinit var startButton: Button

    private lateinit var tonicButton: Button
    internal lateinit var levelLabel: TextView
    internal lateinit var levelInfoContainer: LinearLayout

    private lateinit var micSeekBar: SeekBar
    private lateinit var micImage: ImageView

    internal lateinit var octaveHigherControl: RadioGroup
    internal lateinit var octaveLowerControl: RadioGroup

    private lateinit var modeControl: RadioGroup

    private var isTonal = true

    private var inSightSinging = false
    private var inPlaying = false

    private lateinit var transposeButton: Button

    private lateinit var flagSwitch: SwitchCompat
    private lateinit var flagSwitchImage: ImageView
    private var isFlagged = false

    /**
     * Runs only when neither singing nor playback is active; otherwise the change is ignored here.
     * The new mode is applied only after the fade-out ends, in ModeValueChangedListener.
     */
    private fun modeValueChanged(checkedId: Int) {
        val setting = com.daldavel.android.sightsinging.setting

        if (!inSightSinging && !inPlaying) {
            // Stops any sound and disables every control before the fade, so nothing can be
            // pressed while the mode is switching.
            stop()
            disableControls()

            // All four views fade from full opacity to 0.3 together over 100 ms. The reverse fade
            // in the listener leaves out levelInfoContainer, which is hidden instead.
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
            // The setting captured at this moment is handed to the listener, which reads it when
            // the fade ends.
            animatorSet.addListener(ModeValueChangedListener(checkedId, setting, this))
            animatorSet.start()
        }
    }

    private fun enableControls() {
        val setting = com.daldavel.android.sightsinging.setting
        // Menu items and scaleSwitch stay null until they are assigned, and the safe calls make
        // these lines do nothing until then. Drawable alpha runs from 0 to 255, so 127 in
        // disableControls is about half.
        settingButton?.isEnabled = true
        settingButton?.icon?.alpha = 255
        scoreImageButton?.isEnabled = true
        // The commentary button is re-enabled only when available, but disableControls always
        // disables it.
        if (commentaryButtonAvailable) {
            commentaryButton?.isEnabled = true
            commentaryButton?.icon?.alpha = 255
        }
        scaleSwitch?.isEnabled = true
        scoreContainerView.enableControls()
        // Puts the labels back to their idle text, since they may have been changed while singing
        // or playing.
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
            // Stepping between flagged sheets needs at least two of them; with one or none, both
            // arrows stay as disableControls left them.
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

            // Course item ids start at 1. Each arrow is enabled only if a neighbouring item exists
            // within the course and is available.
            if (itemId > 1 &&
                levelManager.isItemAvailableWithCourse(
                    course,
                    levelId,
                    itemId - 1,
                    isSettingEnabled,
                )
            ) {
                prevItemButton.isEnabled = true
                prevItemButton.alpha = 1f
            }
            if (itemId < course.getItemCountWithCourse() &&
                levelManager.isItemAvailableWithCourse(
                    course,
                    levelId,
                    itemId + 1,
                    isSettingEnabled,
                )
            ) {
                nextItemButton.isEnabled = true
                nextItemButton.alpha = 1f
            }
        }

        // The allowed directions follow the sign of the adjustment. At 0 both groups are enabled;
        // at +1 only the higher group is, and at -1 only the lower one.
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
        if (isFlagged) {
            flagSwitchImage.alpha = 0.8f
        }
    }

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
        // The tonic and play buttons are touched only when present in this mode, which matches the
        // same checks in enableControls.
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
         * Android's Animator also calls onAnimationEnd after a cancel, so the mode is applied even
         * if the fade is cut short.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (id == R.id.single_mode_check) {
                // Dims the transpose and item buttons only while they are enabled, so disabled
                // buttons keep their disabled look.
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
                // In flagged set mode, an arrow fades to 0.05 at either end of the list. For
                // example, with 4 items and index 0 only the previous arrow fades; at index 3 only
                // the next one does.
                if (setting.inFlaggedMode()) {
                    if (activity.transposeButton.isEnabled) {
                        activity.transposeButton.alpha = 0.05f
                    }
                    if (setting.getCurrentItemIndex(activity.isSettingEnabled) == 0) {
                        activity.prevItemButton.alpha = 0.05f
                    } else {
                        activity.prevItemButton.alpha = 1.0f
                    }
                    if (setting.getCurrentItemIndex(activity.isSettingEnabled) ==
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
            AnimatorSet()
                .play(
                    ObjectAnimator.ofFloat(activity.scoreContainerView, "alpha", 0.3f, 1f)
                        .setDuration(100),
                ).with(
                    ObjectAnimator.ofFloat(activity.levelLabel, "alpha", 0.3f, 1f)
                        .setDuration(100),
                ).with(
                    ObjectAnimator.ofFloat(activity.tempoContainerView, "alpha", 0.3f, 1f)
                        .setDuration(100),
                ).start()
            // Re-enables only the octave and mode groups. The other controls disabled in
            // modeValueChanged stay disabled on this path.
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
}
