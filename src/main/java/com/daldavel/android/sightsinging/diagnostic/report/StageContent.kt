/*
 * Holds one report stage's number and text fields for a pager page.
 */
package com.daldavel.android.sightsinging.diagnostic.report

data class StageContent(
    val stageNumber: Int,
    val level: String,
    val keySignature: String,
    val timeSignature: String,
    val barsCount: String,
    val achievementTests: String
)
