/*
 * Holds a report's display name and its list of stage contents.
 */
package com.daldavel.android.sightsinging.diagnostic

import com.daldavel.android.sightsinging.diagnostic.report.StageContent

data class DiagnosticReportData(val name: String, val stages: List<StageContent>)
