/*
 * Completes a move to another steps course item after a fade-out ends: it stores and persists the
 * item id, clears the score view, rebuilds with a new score, key and time signature, and restores
 * the four faded views to full opacity.
 */
package com.daldavel.android.sightsinging.sightsing

import android.animation.Animator
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.storeSetting

class MoveToItemAnimatorListener(
        private val setting: Setting,
        private val itemId: Int,
        private val activity: SightSingingActivity
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        setting.stepsCourseItemId = itemId
        storeSetting(activity.applicationContext)
        activity.scoreContainerView.clearAll()
        // newScore true forces a fresh sheet; sameFlaggedStatus false recomputes the flag state.
        activity.setupScreen(newScore = true,
                keepSameKeyAndTime = false,
                sameFlaggedStatus = false)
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
