/*
 * Holds one day's count and score sums per level, with its stored date and chart label.
 */
package com.daldavel.android.sightsinging.report

import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel

class DailyReport(
    var date: String = "",
    var dateLabel: String = "",
    var levelsData: MutableMap<ReportLevel, MutableMap<ReportKey, Int>> = getInitializedLevelsData()
)
