package com.daldavel.android.sightsinging.sightsing

/**
 * Each dialog constant needs a distinct value so one dialog cannot be taken for another.
 */
private const val DIALOG_RATE_ASK_FOR_FEEDBACK = "DialogRateAskForFeedback"
private const val DIALOG_RATE_MAIN = "DialogRateMain"
private const val DIALOG_RATE_ASK_FOR_RATING = "DialogRateAskForRating"
private const val DIALOG_DYNAMIC_SCORE_IMAGE = "DialogDynamicScoreImage"
private const val DIALOG_COMMENTARY = "DialogCommentary"
private const val DIALOG_ASSISTANT = "DialogAssistant"
private const val DIALOG_MINOR_SCALE = "DialogMinorScale"
private const val DIALOG_TEMPO = "DialogTempo"

private const val DIALOG_DRILL_KEY = "DialogDrillKey"

private const val DIALOG_DIAGNOSTIC_REPORT = "DialogDiagnosticReport"
private const val DIALOG_DIAGNOSTIC_STEP_TRANSITION = "DialogDiagnosticStepTransition"

/**
 * Same text as the tag in SightSingingPdDispatcher; change both together.
 */
private const val PD_TAG = "PD in SightSinging"
private const val RECORDING_FILE_NAME = "recordedAttempt.wav"

private const val DEFAULT_MIN_SAMPLE_RATE = 44100

const val SCREEN_SETUP_TIME_FOR_SCROLL_POSITION = 2

/**
 * Keys for saved instance state. Renaming one means a value saved under the old name is not read
 * back.
 */
private const val BUNDLE_KEY_INDICATOR_BAR_INDEX = "indicatorBarIndex"
private const val BUNDLE_KEY_CUTOFF_BARS_COUNT = "cutoffBarsCount"
private const val BUNDLE_KEY_CUTOFF_NOTES_COUNT = "cutoffNotesCount"
private const val BUNDLE_KEY_NEW_DIAGNOSTIC_REPORT = "newDiagnosticReport"
private const val BUNDLE_KEY_DIALOG_TO_BE_DISPLAYED = "dialogToBeDisplayed"

/**
 * The double space before "=" has no effect; only the string values matter.
 */
private const val BUNDLE_KEY_NOTES  = "notes"
private const val BUNDLE_KEY_KEY  = "key"
private const val BUNDLE_KEY_ACTUAL_PITCH_VALUE_IN_PERIOD  = "actualPitchValueInPeriod"
private const val BUNDLE_KEY_RESULTED_PITCH_VALUES_FOR_HALF_NOTE_IN_PERIOD = "resultedPitchValuesForHalfNoteInPeriod"
private const val BUNDLE_KEY_SYLLABLE_HIDDEN = "syllableHidden"
private const val BUNDLE_KEY_KEY_LABEL_HIDDEN = "keyLabelHidden"
private const val BUNDLE_KEY_SCORE_LABEL_RENDERED = "scoreLabelRendered"

private const val TAG = "SightSingingActivity"

private const val PD_FIDDLE_DELAY = 0.023219954648526078
