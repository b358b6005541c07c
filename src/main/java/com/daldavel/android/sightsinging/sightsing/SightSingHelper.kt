package com.daldavel.android.sightsinging.sightsing

import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.diagnostic.todaystraining.trainingScorePassMark
import com.daldavel.android.sightsinging.setting.Setting

/**
 * Returns whether the next button works as another button, not the next button.
 */
fun useNextButtonAsAnotherButton(setting: Setting): Boolean = when (setting.inTrainingMode()) {
    // A score of 79 swaps the button's role, while 80 or more keeps it as the next button.
    true -> setting.trainingData.getCurrentStepScore() < trainingScorePassMark
    false -> false
}

/**
 * Returns whether the next button can get enabled or not, based on what mode the user is in.
 */
fun nextButtonCanGetEnabled(setting: Setting): Boolean = when (setting.inTrainingMode()) {
    true -> with(setting.trainingData) {
        isMoreTrainingAvailable() || getCurrentStepScore() < trainingScorePassMark
    }
    false -> (!setting.isScaleMode || setting.actualKeySignatures().size != 1) &&
        !isCurrentFlaggedSheetLast()
}

fun isCurrentFlaggedSheetLast(): Boolean = with(SightSingingRepository.get()) {
    // last() throws on an empty list, and the && keeps it from running outside flagged mode.
    setting.inFlaggedMode() && flaggedSheetsInSession.last() == flaggedSheetInSession
}
