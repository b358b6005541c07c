/*
 * Finishes a diagnostic run by saving activity.newDiagnosticReport and closing the activity. With
 * no stored report it saves at once, rebuilds training data and persists settings; otherwise
 * displayOverwriteReportAlert chooses between the first lambda, which does the same save, and the
 * second, which only finishes.
 */
package com.daldavel.android.sightsinging.sightsing

import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.diagnostic.displayOverwriteReportAlert
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.storeSetting

class DiagnosticStepTransitionAction(
        private val setting: Setting,
        private val activity: SightSingingActivity
) : () -> Unit {

    override fun invoke() {
        if(setting.diagnosticReport == DiagnosticReport.NONE) {
            // newDiagnosticReport must already be set here; the !! throws otherwise.
            setting.diagnosticReport = activity.newDiagnosticReport!!
            setting.initializeTrainingDataBasedOnDiagnosticReport(activity.applicationContext)
            storeSetting(activity.applicationContext)
            activity.finish()
        }else {
            displayOverwriteReportAlert(activity, {
                setting.diagnosticReport = activity.newDiagnosticReport!!
                setting.initializeTrainingDataBasedOnDiagnosticReport(activity.applicationContext)
                storeSetting(activity.applicationContext)
                activity.finish()
            }, {
                activity.finish()
            })
        }
    }

}
