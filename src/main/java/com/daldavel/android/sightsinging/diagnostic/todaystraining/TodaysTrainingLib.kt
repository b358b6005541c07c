package com.daldavel.android.sightsinging.diagnostic.todaystraining

import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.diagnostic.DiagnosticSheet
import com.daldavel.android.sightsinging.setting.Setting

// The two values below have extension function types, so callers may write either
// convertDiagnosticReportForTraining(report) or report.convertDiagnosticReportForTraining().

/**
 * The training plan for a report. MASTER has no stages of its own and keeps training on
 * DIFFICULT, the last plan of getTrainingPlanList(); every other report is its own plan (NONE
 * stays NONE).
 */
val convertDiagnosticReportForTraining: DiagnosticReport.() -> DiagnosticReport = {
    when (this) {
        DiagnosticReport.MASTER -> DiagnosticReport.DIFFICULT
        else -> this
    }
}

/**
 * The exercise settings of a plan's stage (0-based, as trainingData.stage).
 */
val getTrainingSheet: DiagnosticReport.(stage: Int) -> DiagnosticSheet = { stage ->
    throw NotImplementedError("issue 7: training sheet of $this, stage $stage")
}

fun isTodaysTrainingAvailable(isSettingEnabled: Boolean, setting: Setting): Boolean {
    throw NotImplementedError("issue 7: today's training availability")
}
