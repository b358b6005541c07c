@file:JvmName("TrainingDataKt")

package com.daldavel.android.sightsinging.diagnostic.todaystraining

// Minimum step score, in percent, that counts as passed
const val trainingScorePassMark: Int = 80
/**
 * Sets the number of steps per day and the size of each day's score list.
 */
internal const val trainingStepsCount: Int = 5
const val trainingRequiredDaysOnStage: Int = 7

internal const val TAG = "TrainingData"
