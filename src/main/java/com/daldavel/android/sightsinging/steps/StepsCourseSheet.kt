/*
 * Bundles one sight-singing exercise's musical settings and its note list into a mutable data
 * class, so callers can change each setting in place and compare or copy sheets by value.
 */
package com.daldavel.android.sightsinging.steps

import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.TimeSignature

data class StepsCourseSheet(
    var key: Key,
    var isMajor: Boolean,
    var minorScale: MinorScale,
    var timeSignature: TimeSignature,
    var barsCount: BarsCount,
    var tempo: Int,
    var clef: Clef,
    var notes: List<Note>,
    var cutoffBarsCount: Int,
    var cutoffNotesCount: Int,
)
