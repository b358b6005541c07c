/*
 * Holds the user's exercise preferences and progress, and works out which value is in effect for
 * the current exercise. Each actual* method checks the session modes in a fixed order: flagged
 * sheet, then diagnostic step, then training sheet, then steps course. It takes the value from
 * that session's sheet and otherwise falls back to the stored field. Session state lives in the
 * shared SightSingingRepository, so results change whenever other code sets or clears its
 * in-session values. The timing properties are derived from actualTempo() and
 * actualTimeSignature(), so they follow the same order.
 */
package com.daldavel.android.sightsinging.setting

import android.content.Context
import android.util.Log

import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.Effects
import com.daldavel.android.sightsinging.FixedDoSeventhNoteSyllable
import com.daldavel.android.sightsinging.IndicatorDisplay
import com.daldavel.android.sightsinging.Instrument
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.KeySignatureTextDisplay
import com.daldavel.android.sightsinging.LetterNotation
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.MaxLeap
import com.daldavel.android.sightsinging.Metronome
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.MoveableDo
import com.daldavel.android.sightsinging.NoteCategory
import com.daldavel.android.sightsinging.PlaybackSound
import com.daldavel.android.sightsinging.Range
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.Swipe
import com.daldavel.android.sightsinging.Syllable
import com.daldavel.android.sightsinging.TieLevel
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.TonicButtonMode
import com.daldavel.android.sightsinging.TuningStandard
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.diagnostic.DiagnosticReportData
import com.daldavel.android.sightsinging.diagnostic.DiagnosticSheet
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticReportData
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TrainingData
import com.daldavel.android.sightsinging.diagnostic.todaystraining.convertDiagnosticReportForTraining
import com.daldavel.android.sightsinging.report.DailyReport
import com.daldavel.android.sightsinging.report.TotalReport
import com.daldavel.android.sightsinging.steps.LevelManager
import com.daldavel.android.sightsinging.steps.StepsCourseSheet
import com.daldavel.android.sightsinging.steps.getItemCountWithCourse

import java.util.Date

/**
 * A tag used for logging.
 */
private const val TAG = "Setting"

/**
 * All constructor values are mutable stored settings. Callers that need the value in effect should
 * use the actual* methods rather than reading fields such as tempo, level or barsCount directly.
 */
class Setting(
    var isIntroAlreadyDisplayed: Boolean,
    var isRatingPopupAlreadyDisplayed: Boolean,
    var lastVersionPromptedForReview: String,
    var isSyllableForNontonalPopupAlreadyDisplayed: Boolean,
    var isSyllableForNontonalPopupAlreadyDisplayedForMaster: Boolean, // steps master course
    var isChorubungenPopupAlreadyDisplayed: Boolean,

    var isScaleMode: Boolean,
    var mode: Mode,

    var drillKey: Key,
    var drillIsMajor: Boolean,
    var drillIsOrdered: Boolean,
    var drillMaxLeap: Int,

    var level: Level,
    var barsCount: BarsCount,
    var tempo: Int,
    var notes: List<NoteCategory>,
    var timeSignatures: List<TimeSignature>,
    var randomTimeSignatureSelector: Int,
    var keySignatures: List<Key>,
    var minorScale: MinorScale,
    var letterNotation: List<LetterNotation>,
    var tie: TieLevel,
    var maxLeap: MaxLeap,
    var range: Range,
    var isMajor: Boolean,
    var clef: Clef,

    var useDotted: Boolean,
    var useTuplet: Boolean,

    var octaveAdjustment: Int,
    var micVolume: Float,
    var tonicButtonMode: TonicButtonMode,
    var syllable: Syllable,
    var moveableDo: MoveableDo,
    var fixedDoSeventhNoteSyllable: FixedDoSeventhNoteSyllable,
    var keySignatureTextDisplay: KeySignatureTextDisplay,
    var instrumentAdjustment: Instrument,
    var indicatorDisplay: IndicatorDisplay,
    var tuningStandard: TuningStandard,
    var playbackSound: PlaybackSound,
    var heartbeatVolume: Float,
    var effects: Effects,
    var metronome: Metronome,
    var swipe: Swipe,

    var isScaleSwitchAlreadyUsed: Boolean,
    var isOctaveLowerControlAlreadyUsed: Boolean,
    var isOctaveHigherControlAlreadyUsed: Boolean,
    var isFlagSwitchAlreadyUsed: Boolean,

    var reportDataDaily: MutableList<DailyReport>,
    var reportDataTotal: TotalReport,
    var reportSelected: ReportKey, // currently selected report key
    var lastLoginDate: Date?,
    var consecutiveLoginDaysCount: Int,

    var levelManager: LevelManager,
    var stepsMode: StepsMode,
    var stepsCourse: Course?,
    var stepsCourseLevelId: Int,
    var stepsCourseItemId: Int,
    var stepsCourseSheet: StepsCourseSheet?,

    var diagnosticReport: DiagnosticReport,
    var diagnosticReportCount: Int,
    var trainingData: TrainingData,
) {

    // Fetched once when the Setting is built; every mode check and sheet lookup below reads
    // session state through this one repository.
    private val sightSingingRepository = SightSingingRepository.get()

    // Tempo is treated as quarter notes per minute. For example, an actual tempo of 120 gives 60.0
    // / 120 = 0.5 seconds, and a tempo of 0 gives Infinity, since this is Double division.
    val secondPerQuarterNote: Double
        get() = 60.0 / this.actualTempo()

    // This is the lower number of the time signature. The when has no else branch, so it compiles
    // only while these nine cases cover TimeSignature; a new signature needs a branch here and in
    // quarterNotePerBar.
    val beatType: Int get() =
        when (this.actualTimeSignature()) {
            TimeSignature.TIME_SIGNATURE_2_2 -> 2
            TimeSignature.TIME_SIGNATURE_3_2 -> 2
            TimeSignature.TIME_SIGNATURE_4_2 -> 2
            TimeSignature.TIME_SIGNATURE_2_4 -> 4
            TimeSignature.TIME_SIGNATURE_3_4 -> 4
            TimeSignature.TIME_SIGNATURE_4_4 -> 4
            TimeSignature.TIME_SIGNATURE_3_8 -> 8
            TimeSignature.TIME_SIGNATURE_6_8 -> 8
            TimeSignature.TIME_SIGNATURE_9_8 -> 8
        }

    // This is the upper number × 4 / the lower number. For example, 6/8 gives 6 × 4 / 8 = 3.0, 2/2
    // gives 4.0 and 9/8 gives 4.5.
    val quarterNotePerBar: Double get() =
        when (this.actualTimeSignature()) {
            TimeSignature.TIME_SIGNATURE_2_2 -> 4.0
            TimeSignature.TIME_SIGNATURE_3_2 -> 6.0
            TimeSignature.TIME_SIGNATURE_4_2 -> 8.0
            TimeSignature.TIME_SIGNATURE_2_4 -> 2.0
            TimeSignature.TIME_SIGNATURE_3_4 -> 3.0
            TimeSignature.TIME_SIGNATURE_4_4 -> 4.0
            TimeSignature.TIME_SIGNATURE_3_8 -> 1.5
            TimeSignature.TIME_SIGNATURE_6_8 -> 3.0
            TimeSignature.TIME_SIGNATURE_9_8 -> 4.5
        }

    // For example, 3/4 at tempo 90 gives 60.0 / 90 ≈ 0.667 s × 3.0 = 2.0 seconds per bar. Tempo
    // always counts quarter notes here, even for half-note and eighth-note signatures.
    val secondPerBar: Double
        get() = this.secondPerQuarterNote * this.quarterNotePerBar

    // Any active session supplies its sheet's bar count first. Only free practice reaches the
    // scale and level rules below.
    fun actualBarsCount(): BarsCount =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.barsCount
        }
        else if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.barsCount
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.barsCount
        }
        else if(inStepsCourseMode()){
            // This only logs the problem; the !! on the next line still throws
            // NullPointerException when no steps sheet is loaded. The same pattern repeats in the
            // other actual* methods.
            if(this.stepsCourseSheet == null){
                Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
            }
            this.stepsCourseSheet!!.barsCount
        }
        else if(this.isScaleMode){
            BarsCount.FOUR
        }
        else if(this.actualLevel() == Level.INTRODUCTORY && this.actualMode() == Mode.STANDARD){
            // Force one bar for the intro mode, but only in standard mode, not the customized one
            BarsCount.ONE
        }
        else if(this.actualLevel() == Level.INTRODUCTORY_II && this.actualMode() == Mode.STANDARD){
            // Force two bars for the intro II mode, but only in standard mode, not the customized one
            BarsCount.TWO
        }
        else {
            // This covers custom mode and every other level.
            this.barsCount
        }

    // The session order matches actualBarsCount(), so bar count and time signature always come
    // from the same source.
    fun actualTimeSignature(): TimeSignature =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.timeSignature
        }
        else if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.timeSignature
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.timeSignature
        }
        else if(inStepsCourseMode()){
            if(this.stepsCourseSheet == null){
                Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
            }
            this.stepsCourseSheet!!.timeSignature
        }
        else if(this.isScaleMode){
            TimeSignature.TIME_SIGNATURE_4_4
        }
        else {
            // randomTimeSignatureSelector must lie between 0 and timeSignatures.size - 1. An empty
            // list or an out-of-range selector makes this throw IndexOutOfBoundsException.
            this.timeSignatures[this.randomTimeSignatureSelector]
        }

    // Every session mode forces STANDARD, so the stored mode (custom or drill) matters only in
    // free practice. actualBarsCount(), actualIsMajor() and determineReportLevel() depend on this.
    fun actualMode(): Mode =
        if(inFlaggedMode()){
            Mode.STANDARD
        }
        else if(inDiagnosticMode()){
            Mode.STANDARD
        }
        else if(inTrainingMode()){
            Mode.STANDARD
        }
        else if(inStepsCourseMode()){
            Mode.STANDARD
        }
        else {
            this.mode
        }

    fun actualIsMajor(): Boolean =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.isMajor
        }
        else if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.isMajor
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.isMajor
        }
        else if(inStepsCourseMode()){
            if(this.stepsCourseSheet == null){
                Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
            }
            this.stepsCourseSheet!!.isMajor
        }
        else {
            // In free practice, drill mode has its own major/minor flag, kept apart from the
            // regular exercise flag.
            if(this.actualMode() == Mode.DRILL){
                this.drillIsMajor
            }
            else {
                this.isMajor
            }
        }

    // A session sheet has a single key, which is wrapped in a one-element list so callers handle
    // session and free-practice key sets the same way.
    fun actualKeySignatures(): List<Key> =
        if(inFlaggedMode()){
            listOf(this.getFlaggedSheet()!!.key)
        }
        else if(inDiagnosticMode()){
            listOf(this.getDiagnosticSheet()!!.key)
        }
        else if(inTrainingMode()){
            listOf(this.getTrainingSheet()!!.key)
        }
        else if(inStepsCourseMode()){
            if(this.stepsCourseSheet == null){
                Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
            }
            listOf(this.stepsCourseSheet!!.key)
        }
        else {
            this.keySignatures
        }

    fun actualMinorScale(): MinorScale =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.minorScale
        }
        else if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.minorScale
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.minorScale
        }
        else if(inStepsCourseMode()){
            if(this.stepsCourseSheet == null){
                Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
            }
            this.stepsCourseSheet!!.minorScale
        }
        else {
            this.minorScale
        }

    // actualBarsCount() calls this, but only after it has ruled out steps course mode, so the
    // logging branch below is not reached from there.
    fun actualLevel(): Level =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.level
        }
        else if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.level
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.level
        }
        else if(inStepsCourseMode()){
            // This logs, then returns the stored level anyway rather than failing.
            Log.e("Setting","[Error] The 'actualLevel()' should not be used with the steps course mode.")
            this.level
        }
        else {
            this.level
        }

    // Only diagnostic and training sheets override notes. Flagged and steps course exercises use
    // the stored value, and the same holds for dotted, tuplet, tie, leap and range below.
    fun actualNotes(): List<NoteCategory> =
        if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.notes
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.notes
        }
        else {
            this.notes
        }

    fun actualUseDotted(): Boolean =
        if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.useDotted
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.useDotted
        }
        else {
            this.useDotted
        }

    fun actualUseTuplet(): Boolean =
        if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.useTuplet
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.useTuplet
        }
        else {
            this.useTuplet
        }

    fun actualTie(): TieLevel =
        if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.tie
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.tie
        }
        else {
            this.tie
        }

    fun actualMaxLeap(): MaxLeap =
        if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.maxLeap
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.maxLeap
        }
        else {
            this.maxLeap
        }

    fun actualRange(): Range =
        if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.range
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.range
        }
        else {
            this.range
        }

    fun actualClef(): Clef =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.clef
        }
        else if(inDiagnosticMode()){
            // The diagnostic clef comes from the repository rather than from the diagnostic sheet,
            // and training uses the stored clef.
            this.sightSingingRepository.diagnosticClef
        }
        else if(inTrainingMode()){
            this.clef
        }
        else if(inStepsCourseMode()){
            if(this.stepsCourseSheet == null){
                Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
            }
            this.stepsCourseSheet!!.clef
        }
        else {
            this.clef
        }

    // Steps course tempo comes from levelManager, keyed by course, level and item, and is read
    // before the sheet's own tempo.
    fun actualTempo(): Int =
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.tempo
        }
        else if(inDiagnosticMode()){
            this.getDiagnosticSheet()!!.tempo
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.tempo
        }
        else if(inStepsCourseMode()){
            // (1) Check if the course/level/item has customized tempo first
            // (2) If no, use the sheet's tempo
            val customizedTempo = this.levelManager.getCustomizedTempoWithCourse(this.stepsCourse!!, this.stepsCourseLevelId, this.stepsCourseItemId)
            // Only a positive value counts as customized. For example, a customized value of 0
            // with a sheet tempo of 80 gives 80.
            if(customizedTempo > 0) {
                customizedTempo
            } else {
                if(this.stepsCourseSheet == null){
                    Log.e("Setting","[Error] The 'stepsCourseSheet' should not be null here.")
                }
                this.stepsCourseSheet!!.tempo
            }
        }
        else {
            this.tempo
        }

    // This mirrors actualTempo() so that the value written is the one read back. Flagged and
    // training tempos are written onto the in-session sheet objects. A steps course tempo is
    // stored through levelManager using the context. Diagnostic mode only logs and leaves its
    // tempo unchanged.
    fun setActualTempo(actualTempo: Int, context: Context){
        if(inFlaggedMode()){
            this.getFlaggedSheet()!!.tempo = actualTempo
        }
        else if(inDiagnosticMode()){
            Log.e("Setting","[Error] The 'setActualTempo()' should not be used with the diagnostic mode.")
        }
        else if(inTrainingMode()){
            this.getTrainingSheet()!!.tempo = actualTempo
        }
        else if(inStepsCourseMode()){
            this.levelManager.setCustomizedTempo(context, actualTempo, this.stepsCourse!!, this.stepsCourseLevelId, this.stepsCourseItemId)
        }
        else {
            this.tempo = actualTempo
        }
    }

    // Any positive volume counts as the microphone being on; 0 turns it off.
    fun useMic(): Boolean {
        return this.micVolume > 0.0f
    }

    // Diagnostic and training sessions pass over scale mode and reach the level mapping below
    // through actualLevel(), which returns the sheet's level.
    fun determineReportLevel(): ReportLevel =
        if(inFlaggedMode()){
            // A flagged sheet carries the report level it was recorded with, so it is reported
            // under that level again.
            this.getFlaggedSheet()!!.reportLevel
        }
        else if(inStepsCourseMode()){
            // Steps course and drill exercises are grouped with custom ones. Drill can only be
            // reached in free practice, because actualMode() forces STANDARD in every session.
            ReportLevel.CUSTOM
        }
        else if(this.actualMode() == Mode.DRILL){
            ReportLevel.CUSTOM
        }
        else if(this.isScaleMode && !inDiagnosticMode() && !inTrainingMode()){
            ReportLevel.SCALE
        }
        else {
            // The when is exhaustive over Level, so a new level needs a matching ReportLevel
            // branch here.
            when (this.actualLevel()) {
                Level.INTRODUCTORY -> ReportLevel.INTRODUCTORY
                Level.INTRODUCTORY_II -> ReportLevel.INTRODUCTORY_II
                Level.EASY -> ReportLevel.EASY
                Level.MODERATE -> ReportLevel.MODERATE
                Level.DIFFICULT -> ReportLevel.DIFFICULT
                Level.CUSTOM -> ReportLevel.CUSTOM
            }
        }

    // Tonality is decided only by a hard-coded list of steps course levels; outside a steps course
    // every exercise counts as tonal.
    fun isTonal(): Boolean =
        if(inStepsCourseMode()){
            when(this.stepsCourse){
                Course.STANDARD -> {
                    // In the standard course, levels 9 and 10 are non-tonal.
                    this.stepsCourseLevelId != 9 && this.stepsCourseLevelId != 10 // atonal
                }
                Course.MASTER_TREBLE, Course.MASTER_BASS -> {
                    // In both master courses, levels 1, 2 and 5 are non-tonal.
                    this.stepsCourseLevelId != 1 && this.stepsCourseLevelId != 2 && this.stepsCourseLevelId != 5 // atonal
                }
                else -> {
                    true
                }
            }
        }
        else {
            true
        }

    // Flagged mode is tested first in every method, so a flagged sheet in session outranks
    // diagnostic, training and steps course state.
    fun inFlaggedMode(): Boolean =
        this.getFlaggedSheet() != null

    private fun getFlaggedSheet(): FlaggedSheet? =
        this.sightSingingRepository.flaggedSheetInSession

    // Diagnostic mode is keyed on the step, not on the sheet. The getters then assume
    // diagnosticSheetInSession is set and dereference it with !!.
    fun inDiagnosticMode(): Boolean =
        this.sightSingingRepository.diagnosticStepInSession != DiagnosticStep.NONE

    private fun getDiagnosticSheet(): DiagnosticSheet? =
        this.sightSingingRepository.diagnosticSheetInSession

    // Training mode is keyed on whether a training sheet is present. The training sheet has the
    // same DiagnosticSheet type as the diagnostic sheet.
    fun inTrainingMode(): Boolean =
        this.sightSingingRepository.trainingSheetInSession != null

    private fun getTrainingSheet(): DiagnosticSheet? =
        this.sightSingingRepository.trainingSheetInSession

    // Replaces any existing trainingData. totalStageCount equals the number of stages in the
    // converted diagnostic report.
    fun initializeTrainingDataBasedOnDiagnosticReport(context: Context) {
        // The stored diagnostic report is converted first, and the converted form is then turned
        // into plan data.
        val conversion = convertDiagnosticReportForTraining(this.diagnosticReport)
        // The context is passed through to getDiagnosticReportData, whose name and stages fill the
        // new TrainingData.
        val diagnosticReportData: DiagnosticReportData = getDiagnosticReportData(conversion, context)
        this.trainingData =  TrainingData(
            planName = diagnosticReportData.name,
            totalStageCount = diagnosticReportData.stages.count(),
        )
    }

    // All three conditions must hold, so an id of 0 or a null course means no steps course is
    // active, even if other steps fields are set.
    fun inStepsCourseMode(): Boolean =
        this.stepsCourse != null && this.stepsCourseLevelId > 0 && this.stepsCourseItemId > 0

    // This is true for either master course whether or not a level and item are selected, unlike
    // inStepsCourseMode().
    fun inStepsMasterCourses(): Boolean =
        this.stepsCourse == Course.MASTER_TREBLE || this.stepsCourse == Course.MASTER_BASS

    // Position of the current item in the set being stepped through, and that set's size (used by
    // the exercise screen's previous/next item arrows).
    // The set is the flagged sheets in flagged mode, and the level's available items in steps
    // course mode; anything else is a set of one.
    fun getCurrentItemIndex(isSettingEnabled: Boolean): Int =
        if(inFlaggedMode()){
            // In flagged mode the index is zero-based, and List.indexOf gives -1 if the current
            // sheet is missing from flaggedSheetsInSession. In steps course mode, the branch below
            // counts the available items with smaller ids. For example, item 5 with items 2 and 4
            // unavailable gives 2, also zero-based.
            this.sightSingingRepository.flaggedSheetsInSession.indexOf(this.getFlaggedSheet())
        }
        else if(inStepsCourseMode()){
            (1 until this.stepsCourseItemId).count { this.levelManager.isItemAvailableWithCourse(this.stepsCourse!!, this.stepsCourseLevelId, it, isSettingEnabled) }
        }
        else {
            // A single exercise always sits at index 0, consistent with getItemCount() returning
            // 1.
            0
        }

    fun getItemCount(isSettingEnabled: Boolean): Int =
        if(inFlaggedMode()){
            // In steps course mode, the branch below counts available items from 1 up to the
            // course's item count inclusive, using the same availability test as
            // getCurrentItemIndex() so index and count agree.
            this.sightSingingRepository.flaggedSheetsInSession.size
        }
        else if(inStepsCourseMode()){
            (1 .. getItemCountWithCourse(this.stepsCourse!!)).count { this.levelManager.isItemAvailableWithCourse(this.stepsCourse!!, this.stepsCourseLevelId, it, isSettingEnabled) }
        }
        else {
            // Outside flagged and steps course modes, the set holds just the current exercise.
            1
        }

}
