/*
 * Holds one day's progress through a training plan: five step scores, the current stage and day,
 * and the stage and day the next day should start from. updateCurrentStepScore stores a higher
 * score and, when the step at index 4 first passes, works out tomorrow's stage and day and reports
 * whether the day, stage or plan finished. checkDate applies those values on the first call of a
 * new calendar day and resets the scores.
 */
package com.daldavel.android.sightsinging.diagnostic.todaystraining

import android.text.format.DateUtils
import android.util.Log
import java.util.Date

data class TrainingData(
    var planName: String,
    var stage: Int,
    var totalStageCount: Int,
    var step: Int,
    var scores: MutableList<Int>,
    var isTodayCompleted: Boolean,
    var day: Int,
    var tomorrowStage: Int,
    var tomorrowDay: Int,
    var lastDate: Date
) {
    /**
     * A new plan starts at stage 0, day 1, step 0, with every score at -20, which is below the
     * pass mark, so no step counts as done yet.
     */
    constructor(planName: String, totalStageCount: Int) :
            this(planName, 0, totalStageCount, 0,
                MutableList(trainingStepsCount) { -20 }, false, 1,
                0,1, Date())

    fun isMoreTrainingAvailable(): Boolean {
        // With five scores, steps 0 to 3 return true and step 4 returns false.
        return step < scores.size - 1
    }

    fun getCurrentStepScore(): Int {
        return when(step) {
            in scores.indices -> scores[step]

            else -> {
                // A step outside the score indices is logged and scored as 0 instead of throwing.
                Log.e(TAG, "[Error] The step, $step, is invalid as an index for 'scores'.")
                0
            }
        }
    }

    val progressPercentage: Double get() {
        val totalSteps = totalStageCount * trainingRequiredDaysOnStage * trainingStepsCount
        // Example: totalStageCount 3 gives 3*7*5 = 105 total steps; at stage 1, day 3, with step 2
        // passed, consumed = 35 + 10 + 3 = 48, about 45.7 percent.
        val consumed = stage * trainingRequiredDaysOnStage * trainingStepsCount + (day - 1) * trainingStepsCount +
                (if (isNthStepDone(step)) step + 1 else step)

        return (consumed/totalSteps.toDouble()) * 100
    }

    fun isNthStepDone(n: Int): Boolean =
        n in scores.indices && scores[n] >= trainingScorePassMark

    fun updateCurrentStepScore(newScore: Int): TrainingCompletion {
        // Only a strictly higher score is stored; an equal or lower score leaves all state
        // unchanged.
        if (getCurrentStepScore() >= newScore) return TrainingCompletion.NONE
        val isCurrentStepAlreadyDone: Boolean = isNthStepDone(step)
        scores[step] = newScore

        val isCurrentStepJustNowDone: Boolean = isNthStepDone(step)
        // Reports nothing unless this score moved the step from failing to passing.
        if (isCurrentStepAlreadyDone || !isCurrentStepJustNowDone) {
            return TrainingCompletion.NONE
        } else if (!isTodayCompleted && step == 4) {
            isTodayCompleted = true

            tomorrowDay = day + 1
            // Finishing day 7 gives tomorrowDay 8, which rolls over to day 1 of the next stage.
            // Stage and day themselves stay unchanged until checkDate applies them.
            return if (tomorrowDay > trainingRequiredDaysOnStage) {
                tomorrowStage = stage + 1
                tomorrowDay = 1

                if (tomorrowStage >= totalStageCount) {
                    TrainingCompletion.PLAN_COMPLETED
                } else {
                    TrainingCompletion.STAGE_COMPLETED
                }
            } else {
                TrainingCompletion.TODAY_COMPLETED
            }
        }
        return TrainingCompletion.STEP_COMPLETED
    }

    fun checkDate(planName: String) {
        // On the same calendar day, today's progress is kept and the planName argument is ignored.
        if (DateUtils.isToday(lastDate.time)) return
        lastDate = Date()

        this.planName = planName
        stage = tomorrowStage
        day = tomorrowDay
        clearTodaysData()
    }

    private fun clearTodaysData() {
        step = 0
        // Uses the same below-pass-mark fill as the constructor.
        scores = MutableList(trainingStepsCount) { -20 }
        isTodayCompleted = false
    }
}

// Minimum step score, in percent, that counts as passed
const val trainingScorePassMark: Int = 80
internal const val trainingStepsCount: Int = 5
const val trainingRequiredDaysOnStage: Int = 7

internal const val TAG = "TrainingData"
