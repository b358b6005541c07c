/*
 * Applies a practice or real mode choice once the fade-out started in
 * SightSingingActivity.modeValueChanged ends: the radio button id becomes the StepsMode, settings
 * are persisted, the screen is rebuilt without requesting a new score and with the same key, time
 * and flag state, and the four faded views return to full opacity.
 */
package com.daldavel.android.sightsinging.sightsing

import android.animation.Animator
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.storeSetting

class ModeValueChangedAnimatorListener(
        private val selectedRadioButtonId: Int,
        private val setting: Setting,
        private val activity: SightSingingActivity
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Any other id leaves stepsMode as it was, but the rebuild below still happens.
        when(selectedRadioButtonId) {
            R.id.radioButtonPractice -> {
                setting.stepsMode = StepsMode.PRACTICE
            }
            R.id.radioButtonReal -> {
                setting.stepsMode = StepsMode.REAL
            }
        }
        storeSetting(activity.applicationContext)
        activity.scoreContainerView.clearAll()
        activity.setupScreen(newScore = false,
                keepSameKeyAndTime = true,
                sameFlaggedStatus = true)
        activity.scoreContainerView.alpha = 1.0F
        activity.levelLabel.alpha = 1.0F
        activity.levelInfoContainer.alpha = 1.0F
        activity.tempoContainerView.alpha = 1.0F
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}
