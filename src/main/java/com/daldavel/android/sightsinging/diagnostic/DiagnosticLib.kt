/*
 * Runs a placement test of steps ONE to FOUR and turns its outcome into a report.
 * getDiagnosticSheet gives the exercise settings for a step. getNextDiagnosticStepAndReport maps a
 * step's score either to the next step or to END with a report. getDiagnosticReportData then
 * builds that report's name and stages from string resources whose names are assembled from a
 * report key, a stage number and a field name. getNextDiagnosticReportForTraining moves a report
 * one level up, and displayOverwriteReportAlert shows a confirm dialog whose buttons run the given
 * callbacks.
 */
package com.daldavel.android.sightsinging.diagnostic

import android.content.Context
import android.graphics.Typeface

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.MaxLeap
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.NoteCategory
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Range
import com.daldavel.android.sightsinging.TieLevel
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.diagnostic.report.StageContent

/**
 * Fixed exercise settings for each test step. Steps THREE and FOUR pick the key, major or minor
 * and time signature at random, so repeated calls can differ. Any other step, such as END, throws.
 */
fun getDiagnosticSheet(diagnosticStep: DiagnosticStep): DiagnosticSheet {
    // Each val is assigned exactly once in every non-throwing branch, so the compiler can prove
    // all of them are set before the constructor call at the end.
    val level: Level
    val keySignature: Key
    val isMajor: Boolean
    val minorScale: MinorScale
    val timeSignature: TimeSignature
    val barsCount: BarsCount
    val tempo: Int
    val noteRhythms: List<NoteCategory>
    val useDotted: Boolean
    val useTuplet: Boolean
    val tieLevel: TieLevel
    val maxLeap: MaxLeap
    val range: Range

    when (diagnosticStep) {
        DiagnosticStep.ONE -> {
            level = Level.INTRODUCTORY_II
            keySignature = Key.NATURAL
            isMajor = true
            minorScale = MinorScale.HARMONIC
            timeSignature = TimeSignature.TIME_SIGNATURE_4_4
            barsCount = BarsCount.TWO
            tempo = 80
            noteRhythms = listOf(NoteCategory.NOTE_HALF, NoteCategory.NOTE_QUARTER)
            useDotted = false
            useTuplet = false
            tieLevel = TieLevel.NONE
            maxLeap = MaxLeap.SHORT
            range = Range.WITHIN_OCTAVE
        }

        DiagnosticStep.TWO -> {
            level = Level.EASY
            keySignature = Key.NATURAL
            isMajor = true
            minorScale = MinorScale.HARMONIC
            timeSignature = TimeSignature.TIME_SIGNATURE_4_4
            barsCount = BarsCount.FOUR
            tempo = 80
            noteRhythms = listOf(NoteCategory.NOTE_HALF, NoteCategory.NOTE_QUARTER, NoteCategory.REST_QUARTER)
            useDotted = false
            useTuplet = false
            tieLevel = TieLevel.NONE
            maxLeap = MaxLeap.SHORT
            range = Range.WITHIN_OCTAVE
        }

        DiagnosticStep.THREE -> {
            level = Level.MODERATE
            // Picks uniformly among one to four sharps; isMajor is drawn independently, so the
            // same key can come out major or minor.
            keySignature = listOf(Key.SHARP_1, Key.SHARP_2, Key.SHARP_3, Key.SHARP_4).random()
            isMajor = listOf(true, false).random()
            // Stays HARMONIC whichever way isMajor falls.
            minorScale = MinorScale.HARMONIC
            // 4/4 is listed twice, so random() picks it half the time, and 3/4 and 6/8 a quarter
            // of the time each.
            timeSignature = listOf(
                TimeSignature.TIME_SIGNATURE_3_4,
                TimeSignature.TIME_SIGNATURE_4_4,
                TimeSignature.TIME_SIGNATURE_4_4,
                TimeSignature.TIME_SIGNATURE_6_8
            ).random()
            barsCount = BarsCount.FOUR
            tempo = 80
            noteRhythms = listOf(
                NoteCategory.NOTE_HALF,
                NoteCategory.NOTE_QUARTER,
                NoteCategory.REST_QUARTER,
                NoteCategory.NOTE_EIGHTH,
                NoteCategory.REST_EIGHTH
            )
            useDotted = true
            useTuplet = false
            tieLevel = TieLevel.EASY
            maxLeap = MaxLeap.SHORT
            range = Range.WITHIN_OCTAVE
        }

        DiagnosticStep.FOUR -> {
            level = Level.DIFFICULT
            // Picks among five to seven sharps; this is also the only step whose range goes beyond
            // the octave.
            keySignature = listOf(Key.SHARP_5, Key.SHARP_6, Key.SHARP_7).random()
            isMajor = listOf(true, false).random()
            minorScale = MinorScale.HARMONIC
            timeSignature = listOf(
                TimeSignature.TIME_SIGNATURE_3_4,
                TimeSignature.TIME_SIGNATURE_4_4,
                TimeSignature.TIME_SIGNATURE_4_4,
                TimeSignature.TIME_SIGNATURE_6_8
            ).random()
            barsCount = BarsCount.FOUR
            tempo = 80
            // Half notes drop out here, leaving quarter and eighth values, with dots, tuplets and
            // HARD ties enabled.
            noteRhythms = listOf(
                NoteCategory.NOTE_QUARTER,
                NoteCategory.REST_QUARTER,
                NoteCategory.NOTE_EIGHTH,
                NoteCategory.REST_EIGHTH
            )
            useDotted = true
            useTuplet = true
            tieLevel = TieLevel.HARD
            maxLeap = MaxLeap.SHORT
            range = Range.BEYOND_OCTAVE
        }

        else -> throw IllegalStateException(
            "[Error] DiagnosticStep, " +
            "$diagnosticStep, " +
            "is not valid for getDiagnosticSheet()."
        )
    }

    // Arguments are positional, so their order must match the DiagnosticSheet constructor
    // parameters.
    return DiagnosticSheet(
        level,
        keySignature,
        isMajor,
        minorScale,
        timeSignature,
        barsCount,
        tempo,
        noteRhythms,
        useDotted,
        useTuplet,
        tieLevel,
        maxLeap,
        range
    )
}

/**
 * Delivers the result through the callback, invoked once before return, rather than as a return
 * value. Scores are compared with >=, so a boundary score passes: for ONE, 85 goes to TWO, 50 to
 * 84 ends with INTRO, and anything below 50 ends with PREP.
 */
fun getNextDiagnosticStepAndReport(
    currentStep: DiagnosticStep,
    score: Int,
    callback: (nextDiagnosticStep: DiagnosticStep, nextDiagnosticReport: DiagnosticReport) -> Unit
) {
    // Stays NONE whenever the test continues to another step; only branches that return END
    // replace it.
    var nextDiagnosticReport = DiagnosticReport.NONE

    val nextDiagnosticStep: DiagnosticStep = when (currentStep) {
        DiagnosticStep.ONE -> {
            when {
                score >= 85 -> DiagnosticStep.TWO
                score >= 50 -> {
                    nextDiagnosticReport = DiagnosticReport.INTRO
                    DiagnosticStep.END
                }

                else -> {
                    nextDiagnosticReport = DiagnosticReport.PREP
                    DiagnosticStep.END
                }
            }
        }
        // Steps TWO and THREE have a single threshold: 85 or more moves on, and anything lower
        // ends with the report named after that step's level.
        DiagnosticStep.TWO -> {
            when {
                score >= 85 -> DiagnosticStep.THREE
                else -> {
                    nextDiagnosticReport = DiagnosticReport.EASY
                    DiagnosticStep.END
                }
            }
        }
        DiagnosticStep.THREE -> {
            when {
                score >= 85 -> DiagnosticStep.FOUR
                else -> {
                    nextDiagnosticReport = DiagnosticReport.MODERATE
                    DiagnosticStep.END
                }
            }
        }
        // FOUR is the last step, so both outcomes end the test. For example, a score of 90 calls
        // back with (END, MASTER), and 60 with (END, DIFFICULT).
        DiagnosticStep.FOUR -> {
            when {
                score >= 85 -> {
                    nextDiagnosticReport = DiagnosticReport.MASTER
                    DiagnosticStep.END
                }

                else -> {
                    nextDiagnosticReport = DiagnosticReport.DIFFICULT
                    DiagnosticStep.END
                }
            }
        }
        else -> throw IllegalStateException(
            "[Error] Current DiagnosticStep, " +
            "$currentStep, " +
            "is not valid for getNextDiagnosticStepAndReport()."
        )
    }

    callback(nextDiagnosticStep, nextDiagnosticReport)
}

/**
 * Passes the report name and its stage count as the two format arguments of
 * R.string.diagnostic_report_name. For NONE or MASTER, getDiagnosticReportData gives a stage count
 * of 0.
 */
fun getDiagnosticReportDisplayName(
    diagnosticReportData: DiagnosticReportData,
    context: Context
): String {
    return context.resources.getString(
        R.string.diagnostic_report_name,
        diagnosticReportData.name,
        diagnosticReportData.stages.size
    )
}

/**
 * Picks a localized name, a resource key and a stage count for the report, then builds one
 * StageContent per stage from five looked-up strings. For example, INTRO gives the key intro and
 * 10 stages, so 50 strings are resolved by name. NONE and MASTER fall to the else branch.
 */
fun getDiagnosticReportData(
    diagnosticReport: DiagnosticReport,
    context: Context
): DiagnosticReportData {
    val name: String
    val diagnosticReportKey: String

    val numberOfStages: Int

    val stages = mutableListOf<StageContent>()

    when (diagnosticReport) {
        DiagnosticReport.PREP -> {
            name = context.resources.getString(R.string.diagnostic_report_prep_name)
            // The key must match the middle part of the stage resource names, for example
            // diagnostic_report_prep_stage1_level.
            diagnosticReportKey = "prep"
            numberOfStages = 5
        }
        DiagnosticReport.INTRO -> {
            name = context.resources.getString(R.string.diagnostic_report_intro_name)
            diagnosticReportKey = "intro"
            numberOfStages = 10
        }
        DiagnosticReport.EASY -> {
            name = context.resources.getString(R.string.diagnostic_report_easy_name)
            diagnosticReportKey = "easy"
            numberOfStages = 10
        }
        DiagnosticReport.MODERATE -> {
            name = context.resources.getString(R.string.diagnostic_report_moderate_name)
            diagnosticReportKey = "moderate"
            numberOfStages = 10
        }
        DiagnosticReport.DIFFICULT -> {
            name = context.resources.getString(R.string.diagnostic_report_difficult_name)
            diagnosticReportKey = "difficult"
            numberOfStages = 10
        }
        else -> {
            // Reports without stages yield an empty report
            name = ""
            diagnosticReportKey = ""
            numberOfStages = 0
        }
    }

    // The range is inclusive and starts at 1 to match the stage numbers in the resource names;
    // with a count of 0 the loop does not run.
    for (stage in 1..numberOfStages) {
        stages.add(
            StageContent(
                stage,
                getDiagnosticReportStageString(diagnosticReportKey, stage, "level", context),
                getDiagnosticReportStageString(diagnosticReportKey, stage, "key_signature", context),
                getDiagnosticReportStageString(diagnosticReportKey, stage, "time_signature", context),
                getDiagnosticReportStageString(diagnosticReportKey, stage, "bars_count", context),
                getDiagnosticReportStageString(diagnosticReportKey, stage, "achievement_test", context)
            )
        )
    }

    return DiagnosticReportData(name, stages)
}

/**
 * Builds a resource name such as diagnostic_report_easy_stage3_key_signature and resolves it at
 * runtime. getIdentifier returns 0 when no string of that name exists, and getString(0) then
 * throws Resources.NotFoundException. Every key, stage and field combination requested above
 * therefore needs a matching string resource.
 */
fun getDiagnosticReportStageString(
    course: String,
    stage: Int,
    field: String,
    context: Context
): String {
    val stringResId = context.resources.getIdentifier(
        "diagnostic_report_${course}_stage${stage}_$field",
        "string",
        context.packageName
    )

    return context.resources.getString(stringResId)
}

/**
 * Moves one step up the order PREP, INTRO, EASY, MODERATE, DIFFICULT, MASTER, while NONE and
 * MASTER map to themselves. The when has no else, so a new DiagnosticReport value fails
 * compilation until it is handled here.
 */
fun getNextDiagnosticReportForTraining(diagnosticReport: DiagnosticReport): DiagnosticReport =
    when (diagnosticReport) {
        DiagnosticReport.NONE -> DiagnosticReport.NONE
        DiagnosticReport.PREP -> DiagnosticReport.INTRO
        DiagnosticReport.INTRO -> DiagnosticReport.EASY
        DiagnosticReport.EASY -> DiagnosticReport.MODERATE
        DiagnosticReport.MODERATE -> DiagnosticReport.DIFFICULT
        DiagnosticReport.DIFFICULT -> DiagnosticReport.MASTER
        DiagnosticReport.MASTER -> DiagnosticReport.MASTER
    }

/**
 * The positive button runs callbackOnOverwriteButton, and the neutral button runs
 * callbackOnCancelButton only when one is given; AlertDialog dismisses itself after either button
 * click.
 */
fun displayOverwriteReportAlert(
    context: Context,
    callbackOnOverwriteButton: () -> Unit,
    callbackOnCancelButton: (() -> Unit)? = null
) {
    val alertDialogBuilder = AlertDialog.Builder(context)

    alertDialogBuilder.run {
        setMessage(R.string.overwrite_diagnostic_report_alert_content)

        setPositiveButton(R.string.overwrite_diagnostic_report_alert_button) { _, _ ->
            callbackOnOverwriteButton()
        }
        setNeutralButton(R.string.cancel_button_text) { _, _ ->
            callbackOnCancelButton?.let {
                callbackOnCancelButton()
            }
        }
    }

    val alertDialog =
        alertDialogBuilder.create().apply {
            window?.setBackgroundDrawableResource(R.drawable.background_with_border)
            // Unlike the clef picker, a touch outside this dialog does not dismiss it.
            setCanceledOnTouchOutside(false)
            // The styling waits for the show listener because AlertDialog creates its buttons only
            // when it is shown, and getButton returns null before that.
            setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).apply {
                    isAllCaps = false
                    typeface = Typeface.DEFAULT_BOLD
                }
                getButton(AlertDialog.BUTTON_NEUTRAL).apply {
                    isAllCaps = false
                    typeface = Typeface.DEFAULT_BOLD
                    setTextColor(ContextCompat.getColor(context, R.color.iosColorTertiary))
                }
            }
        }

    alertDialog.show()
}
