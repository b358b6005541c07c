/*
 * Returns the five DiagnosticReport values offered as training plans, in a fixed order from PREP
 * to DIFFICULT.
 */
package com.daldavel.android.sightsinging.diagnostic.trainingplanlist

import com.daldavel.android.sightsinging.DiagnosticReport

fun getTrainingPlanList(): List<DiagnosticReport> {
    return listOf(
        DiagnosticReport.PREP,
        DiagnosticReport.INTRO,
        DiagnosticReport.EASY,
        DiagnosticReport.MODERATE,
        DiagnosticReport.DIFFICULT
    )
}
