/*
 * Holds the all-time count and score sums per level, starting from zeroed maps.
 */
package com.daldavel.android.sightsinging.report

import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel

class TotalReport(
    var levelsData: MutableMap<ReportLevel, MutableMap<ReportKey, Int>> = getInitializedLevelsData()
)
