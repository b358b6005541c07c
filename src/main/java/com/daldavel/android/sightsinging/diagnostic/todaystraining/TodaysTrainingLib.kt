package com.daldavel.android.sightsinging.diagnostic.todaystraining

import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.diagnostic.DiagnosticSheet
import com.daldavel.android.sightsinging.setting.Setting

/**
 * The training plan for a report. MASTER has no stages of its own and keeps training on
 * DIFFICULT, the last plan of getTrainingPlanList(); every other report is its own plan (NONE
 * stays NONE).
 */
fun convertDiagnosticReportForTraining(report: DiagnosticReport): DiagnosticReport = when (report) {
    DiagnosticReport.MASTER -> DiagnosticReport.DIFFICULT
    else -> report
}

/**
 * The exercise settings of a plan's stage (0-based, as trainingData.stage).
 */
fun getTrainingSheet(report: DiagnosticReport, stage: Int): DiagnosticSheet {
    throw NotImplementedError("issue 7: training sheet of $report, stage $stage")
}

fun isTodaysTrainingAvailable(isSettingEnabled: Boolean, setting: Setting): Boolean {
    throw NotImplementedError("issue 7: today's training availability")
}
