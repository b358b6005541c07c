package com.daldavel.android.sightsinging.diagnostic.todaystraining

import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.MaxLeap
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.NoteCategory
import com.daldavel.android.sightsinging.Range
import com.daldavel.android.sightsinging.TieLevel
import com.daldavel.android.sightsinging.TimeSignature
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
 * The exercise settings of a plan's stage (0-based, as trainingData.stage). Like steps THREE and
 * FOUR of getDiagnosticSheet, the key, major or minor and the time signature are drawn at random
 * from the stage's lists, so repeated calls can differ. The diagnostic_report_<plan>_stage<N>_*
 * strings tell the same in words. A report without a plan (NONE, MASTER) throws.
 */
fun getTrainingSheet(report: DiagnosticReport, stage: Int): DiagnosticSheet {
    val plan = when (report) {
        DiagnosticReport.PREP -> prepPlan
        DiagnosticReport.INTRO -> introPlan
        DiagnosticReport.EASY -> easyPlan
        DiagnosticReport.MODERATE -> moderatePlan
        DiagnosticReport.DIFFICULT -> difficultPlan
        else -> throw IllegalStateException(
            "[Error] DiagnosticReport, $report, has no training plan for getTrainingSheet()."
        )
    }
    val trainingStage = plan.stages[stage]

    return DiagnosticSheet(
        trainingStage.level,
        trainingStage.keys.random(),
        plan.isMajorChoices.random(),
        MinorScale.HARMONIC,
        trainingStage.timeSignatures.random(),
        trainingStage.barsCount,
        trainingStage.tempo,
        trainingStage.notes,
        plan.useDotted,
        plan.useTuplet,
        plan.tie,
        plan.maxLeap,
        plan.range
    )
}

/**
 * Today's training is part of the full version and follows a diagnostic report.
 */
fun isTodaysTrainingAvailable(isSettingEnabled: Boolean, setting: Setting): Boolean =
    isSettingEnabled && setting.diagnosticReport != DiagnosticReport.NONE

private class TrainingStage(
    val level: Level,
    val notes: List<NoteCategory>,
    val keys: List<Key>,
    val timeSignatures: List<TimeSignature>,
    val barsCount: BarsCount,
    val tempo: Int
)

/**
 * What a plan keeps through all its stages.
 */
private class TrainingPlan(
    val isMajorChoices: List<Boolean>,
    val useDotted: Boolean,
    val useTuplet: Boolean,
    val tie: TieLevel,
    val maxLeap: MaxLeap,
    val range: Range,
    val stages: List<TrainingStage>
)

// Short names for the plan tables below (res/values/strings_diagnostic.xml tells each stage in
// words, so the two change together): notes of H(alf), Q(uarter) and E(ighth) length with R(ests);
// levels Intro I, Intro II, Easy, Moderate and Difficult.
private val HQ = listOf(NoteCategory.NOTE_HALF, NoteCategory.NOTE_QUARTER)
private val HQR = HQ + NoteCategory.REST_QUARTER
private val HQRE = HQR + listOf(NoteCategory.NOTE_EIGHTH, NoteCategory.REST_EIGHTH)
private val QRE = listOf(
    NoteCategory.NOTE_QUARTER, NoteCategory.REST_QUARTER, NoteCategory.NOTE_EIGHTH, NoteCategory.REST_EIGHTH
)

private val T24 = TimeSignature.TIME_SIGNATURE_2_4
private val T34 = TimeSignature.TIME_SIGNATURE_3_4
private val T44 = TimeSignature.TIME_SIGNATURE_4_4
private val T68 = TimeSignature.TIME_SIGNATURE_6_8

private val C = listOf(Key.NATURAL)

/**
 * The keys with each of the given numbers of sharps or flats; 0 is C.
 */
private fun keys(counts: IntRange): List<Key> =
    counts.flatMap { if (it == 0) C else listOf(Key.fromString("sharp$it")!!, Key.fromString("flat$it")!!) }

private val I = Level.INTRODUCTORY
private val II = Level.INTRODUCTORY_II
private val E = Level.EASY
private val M = Level.MODERATE
private val D = Level.DIFFICULT
private val ONE = BarsCount.ONE
private val TWO = BarsCount.TWO
private val FOUR = BarsCount.FOUR
private val EIGHT = BarsCount.EIGHT

// PREP and INTRO lead to step ONE's and step TWO's sheets, EASY to step THREE's, MODERATE to step
// FOUR's, and DIFFICULT trains on step FOUR's sheet.
private val prepPlan = TrainingPlan(listOf(true), false, false, TieLevel.NONE, MaxLeap.SHORT, Range.WITHIN_OCTAVE, listOf(
    TrainingStage(I, HQ, C, listOf(T44), ONE, 60),
    TrainingStage(I, HQ, C, listOf(T44), TWO, 60),
    TrainingStage(II, HQ, C, listOf(T44), TWO, 60),
    TrainingStage(II, HQ, C, listOf(T44), TWO, 70),
    TrainingStage(II, HQ, C, listOf(T44), TWO, 80),
))

private val introPlan = TrainingPlan(listOf(true), false, false, TieLevel.NONE, MaxLeap.SHORT, Range.WITHIN_OCTAVE, listOf(
    TrainingStage(II, HQ, C, listOf(T44), TWO, 80),
    TrainingStage(II, HQ, C, listOf(T34), TWO, 80),
    TrainingStage(II, HQ, keys(1..1), listOf(T44), TWO, 80),
    TrainingStage(II, HQ, keys(1..1), listOf(T34, T44), TWO, 80),
    TrainingStage(II, HQ, C, listOf(T44), FOUR, 80),
    TrainingStage(II, HQ, keys(1..1), listOf(T34, T44), FOUR, 80),
    TrainingStage(E, HQR, C, listOf(T44), TWO, 80),
    TrainingStage(E, HQR, C, listOf(T44), FOUR, 80),
    TrainingStage(E, HQR, keys(0..1), listOf(T34, T44), FOUR, 80),
    TrainingStage(E, HQR, keys(0..1), listOf(T34, T44), FOUR, 90),
))

private val easyPlan = TrainingPlan(listOf(true), false, false, TieLevel.NONE, MaxLeap.SHORT, Range.WITHIN_OCTAVE, listOf(
    TrainingStage(E, HQR, C, listOf(T44), FOUR, 80),
    TrainingStage(E, HQR, C, listOf(T34), FOUR, 80),
    TrainingStage(E, HQR, keys(1..1), listOf(T44), FOUR, 80),
    TrainingStage(E, HQR, keys(1..1), listOf(T24, T34, T44), FOUR, 80),
    TrainingStage(E, HQR, keys(2..2), listOf(T44), FOUR, 80),
    TrainingStage(E, HQR, keys(2..2), listOf(T24, T34, T44), FOUR, 80),
    TrainingStage(E, HQRE, C, listOf(T44), FOUR, 80),
    TrainingStage(E, HQRE, keys(1..1), listOf(T34, T44), FOUR, 80),
    TrainingStage(E, HQRE, keys(2..2), listOf(T34, T44), FOUR, 80),
    TrainingStage(E, HQRE, keys(0..2), listOf(T24, T34, T44), FOUR, 90),
))

private val moderatePlan = TrainingPlan(listOf(true, false), true, false, TieLevel.EASY, MaxLeap.SHORT, Range.WITHIN_OCTAVE, listOf(
    TrainingStage(M, HQRE, keys(1..1), listOf(T44), FOUR, 80),
    TrainingStage(M, HQRE, keys(1..1), listOf(T34), FOUR, 80),
    TrainingStage(M, HQRE, keys(2..2), listOf(T44), FOUR, 80),
    TrainingStage(M, HQRE, keys(2..2), listOf(T68), FOUR, 80),
    TrainingStage(M, HQRE, keys(3..3), listOf(T34, T44), FOUR, 80),
    TrainingStage(M, HQRE, keys(3..3), listOf(T68), FOUR, 80),
    TrainingStage(M, HQRE, keys(4..4), listOf(T34, T44), FOUR, 80),
    TrainingStage(M, HQRE, keys(4..4), listOf(T68), FOUR, 80),
    TrainingStage(M, HQRE, keys(1..4), listOf(T34, T44, T68), FOUR, 80),
    TrainingStage(M, HQRE, keys(1..4), listOf(T34, T44, T68), EIGHT, 80),
))

private val difficultPlan = TrainingPlan(listOf(true, false), true, true, TieLevel.HARD, MaxLeap.SHORT, Range.BEYOND_OCTAVE, listOf(
    TrainingStage(D, QRE, keys(5..5), listOf(T44), FOUR, 80),
    TrainingStage(D, QRE, keys(5..5), listOf(T34), FOUR, 80),
    TrainingStage(D, QRE, keys(5..5), listOf(T68), FOUR, 80),
    TrainingStage(D, QRE, keys(6..6), listOf(T44), FOUR, 80),
    TrainingStage(D, QRE, keys(6..6), listOf(T34, T68), FOUR, 80),
    TrainingStage(D, QRE, keys(7..7), listOf(T44), FOUR, 80),
    TrainingStage(D, QRE, keys(7..7), listOf(T34, T68), FOUR, 80),
    TrainingStage(D, QRE, keys(5..7), listOf(T34, T44, T68), FOUR, 80),
    TrainingStage(D, QRE, keys(5..7), listOf(T34, T44, T68), EIGHT, 80),
    TrainingStage(D, QRE, keys(5..7), listOf(T34, T44, T68), EIGHT, 100),
))
