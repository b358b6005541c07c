package com.daldavel.android.sightsinging.setting

import java.text.SimpleDateFormat

/**
 * A key used to store the user preference for movability of tonic or not.
 */
const val PREF_KEY_MOVEABLE_DO = "moveableDo"

/**
 * A key used to store the user preference for syllable type.
 */
const val PREF_KEY_SYLLABLE = "syllable"

/**
 * A key used to store the user preference for whether showing the letter notation or not.
 */
const val PREF_KEY_LETTER_NOTATION = "letterNotation"

/**
 * A key used to store the user preference for fixed-DO `si` syllable, `ti` or `si`.
 */
const val PREF_KEY_FIXED_DO_SEVENTH_NOTE_SYLLABLE = "fixedDoSeventhNoteSyllable"

/**
 * A key used to store the user preference for whether the intro is already displayed or not.
 */
const val PREF_KEY_IS_INTRO_ALREADY_DISPLAYED = "isIntroAlreadyDisplayed"

/**
 * A key used to store the user preference for whether the Chorubungen popup is already displayed
 * at least once or not.
 */
const val PREF_KEY_IS_CHORUBUNGEN_POPUP_ALREADY_DISPLAYED = "isChorubungenPopupAlreadyDisplayed"

/**
 * A key used to store the user preference for whether the Rating popups are already displayed at
 * least once or not.
 */
const val PREF_KEY_IS_RATING_POPUP_ALREADY_DISPLAYED = "isRatingPopupAlreadyDisplayed"

/**
 * A key used to store the user preference for the tonic button mode.
 */
const val PREF_KEY_TONIC_BUTTON_MODE = "tonicButtonMode"

/**
 * Stored values are found under these key strings, so renaming any key in this file makes values
 * saved under the old string unreachable.
 */
const val PREF_KEY_REPORT_SELECTED = "reportSelected"

/**
 * A key used to store the user preference for whether switching between scale mode and custom mode
 * is used at least once in the past.
 */
const val PREF_KEY_IS_SCALE_SWITCH_ALREADY_USED = "isScaleSwitchAlreadyUsed"

/**
 * A key used to store the user preference for whether switching between flagged mode and custom
 * mode is used at least once in the past.
 */
const val PREF_KEY_IS_FLAG_SWITCH_ALREADY_USED = "isFlagSwitchAlreadyUsed"

/**
 * A key used to store the user preference for switching between major scale or minor scale.
 */
const val PREF_KEY_IS_MAJOR = "isMajor"

/**
 * A key used to store the user preference for whether switching between scale mode and custom mode.
 */
const val PREF_KEY_IS_SCALE_MODE = "isScaleMode"

/**
 * A key used to store the user preference for specifying a tonic of major scale.
 */
const val PREF_KEY_DRILL_KEY = "drillKey"

/**
 * A key used to store the user preference for whether major scale or minor scale for the specified
 * tonic.
 */
const val PREF_KEY_DRILL_IS_MAJOR = "drillIsMajor"

/**
 * A key used to store the user preference for whether the notes are played as ordered or not.
 */
const val PREF_KEY_DRILL_IS_ORDERED = "drillIsOrdered"

/**
 * A key used to store the user preference for a maximum leap.
 */
const val PREF_KEY_DRILL_MAX_LEAP = "drillMaxLeap"

/**
 * A key used to store the user preference for a maximum leap.
 */
const val PREF_KEY_MAX_LEAP = "maxLeap"

/**
 * A key used to store the user preference for a minor scale.
 */
const val PREF_KEY_MINOR_SCALE = "minorScale"

/**
 * A key used to store the user preference for a key signatures.
 */
const val PREF_KEY_KEY_SIGNATURES = "keySignatures"

/**
 * A key used to store the user preference for a time signatures.
 */
const val PREF_KEY_TIME_SIGNATURES = "timeSignatures"

/**
 * A key used to store the user preference for a range.
 */
const val PREF_KEY_RANGE = "range"

/**
 * A key of the syllable preference category.
 */
const val PREF_CATEGORY_KEY_SYLLABLE = "prefCategorySyllable"

/**
 * A key of the main preference category.
 */
const val PREF_CATEGORY_KEY_MAIN = "prefCategoryMain"

/**
 * A key used to store the user preference for whether using dotted notes after the previous note.
 */
const val PREF_KEY_USE_DOTTED = "useDotted"

/**
 * A key used to store the user preference for whether using a tuplet.
 */
const val PREF_KEY_USE_TUPLET = "useTuplet"

/**
 * A key used to store the user preference for whether using tie or not.
 */
const val PREF_KEY_TIE = "tie"

/**
 * A key used to store the user preference for a tempo.
 */
const val PREF_KEY_TEMPO = "tempo"

/**
 * A key used to store the user preference for a whether using metronome or not.
 */
const val PREF_KEY_METRONOME = "metronome"

/**
 * A key used to store the user preference for a bars count.
 */
const val PREF_KEY_BARS_COUNT = "barsCount"

/**
 * A key used to store the user preference for a clef.
 */
const val PREF_KEY_CLEF = "clef"

/**
 * A key used to store the user preference for how many consecutive login days.
 */
const val PREF_KEY_CONSECUTIVE_LOGIN_DAYS_COUNT = "consecutiveLoginDaysCount"

/**
 * A key used to store the user preference for a date of the last login date.
 */
const val PREF_KEY_LAST_LOGIN_DATE = "lastLoginDate"

/**
 * A key used to store the user preference for the daily report data.
 */
const val PREF_KEY_REPORT_DATA_DAILY = "reportDataDaily"

/**
 * A key used to store the user preference for the total report data.
 */
const val PREF_KEY_REPORT_DATA_TOTAL = "reportDataTotal"

/**
 * A key used to store the user preference for LevelManager.
 */
const val PREF_KEY_LEVEL_MANAGER = "levelManager"

/**
 * A key used to store the user preference for a level.
 */
const val PREF_KEY_LEVEL = "level"

/**
 * A key used to store the user preference for a Training Level data.
 */
const val PREF_KEY_TRAINING_DATA = "trainingData"

/**
 * A key used to store the user preference for a Course of the Lesson.
 */
const val PREF_KEY_STEPS_COURSE = "stepsCourse"

/**
 * A key used to store the user preference for a Level ID of the Lesson.
 */
const val PREF_KEY_STEPS_COURSE_LEVEL_ID = "stepsCourseLevelId"

/**
 * A key used to store the user preference for a Sheet ID of the Lesson.
 */
const val PREF_KEY_STEPS_COURSE_SHEET = "stepsCourseSheet"

/**
 * A key used to store the user preference for a Course Item ID of the Lesson.
 */
const val PREF_KEY_STEPS_COURSE_ITEM_ID = "stepsCourseItemId"

/**
 * A key used to store the user preference for the last version prompted for the review.
 */
const val PREF_KEY_LAST_VERSION_PROMPTED_FOR_REVIEW = "lastVersionPromptedForReview"

/**
 * A key used to store the user preference for whether Steps Mode is on.
 */
const val PREF_KEY_STEPS_MODE = "stepsMode"

/**
 * A key used to store the user preference for mode.
 */
const val PREF_KEY_MODE = "mode"

/**
 * A key used to store the user preference for volume for heartbeat.
 */
const val PREF_KEY_HEARTBEAT_VOLUME = "heartbeatVolume"

/**
 * A key used to store the user preference for mic volume.
 */
const val PREF_KEY_MIC_VOLUME = "micVolume"

/**
 * A key used to store the user preference for notes.
 */
const val PREF_KEY_NOTES = "notes"

/**
 * A key used to store the user preference for music instrument.
 */
const val PREF_KEY_INSTRUMENT = "instrument"

/**
 * A key used to store the user preference for effects with the specified music instrument.
 */
const val PREF_KEY_EFFECTS = "effects"

/**
 * A key used to store the user preference for tuning standard for instrument.
 */
const val PREF_KEY_TUNING_STANDARD = "tuningStandard"

/**
 * A key used to store the user preference for whether using swipes on the page.
 */
const val PREF_KEY_SWIPE = "swipe"

/**
 * A key used to store the user preference for scale degree indicators display.
 */
const val PREF_KEY_INDICATOR_DISPLAY = "indicatorDisplay"

/**
 * A key used to store the user preference for RANDOM time signatures.
 */
const val PREF_KEY_RANDOM_TIME_SIGNATURE_SELECTOR = "randomTimeSignatureSelector"

/**
 * A key used to store the user preference for using show keySignatures feature or not.
 */
const val PREF_KEY_KEY_SIGNATURE_TEXT_DISPLAY = "keySignatureTextDisplay"

/**
 * A key used to store the user preference for 8va/8vb display.
 */
const val PREF_KEY_OCTAVE_ADJUSTMENT = "octaveAdjustment"

/**
 * A key used to store the user preference for playing the playback sound or not.
 */
const val PREF_KEY_PLAYBACK_SOUND = "playbackSound"

/**
 * A key used to store the user preference for whether the syllable for non-tonal error popup is
 * already displayed at least once or not.
 */
const val PREF_KEY_IS_SYLLABLE_FOR_NONTONAL_POPUP_ALREADY_DISPLAYED =
    "isSyllableForNontonalPopupAlreadyDisplayed"
/**
 * Kept apart from the plain non-tonal popup flag, so the popup for Master is tracked on its own
 * and showing one does not mark the other as shown.
 */
const val PREF_KEY_IS_SYLLABLE_FOR_NONTONAL_POPUP_ALREADY_DISPLAYED_FOR_MASTER =
    "isSyllableForNontonalPopupAlreadyDisplayedForMaster"
/**
 * The lower and higher octave controls each get their own flag, so using one direction still
 * leaves the other recorded as unused.
 */
const val PREF_KEY_IS_OCTAVE_LOWER_CONTROL_ALREADY_USED = "isOctaveLowerControlAlreadyUsed"

const val PREF_KEY_IS_OCTAVE_HIGHER_CONTROL_ALREADY_USED = "isOctaveHigherControlAlreadyUsed"

const val PREF_KEY_DIAGNOSTIC_REPORT = "diagnosticReport"

/**
 * Kept under its own key apart from the report itself, so the count is read and written
 * independently of the report data.
 */
const val PREF_KEY_DIAGNOSTIC_REPORT_COUNT = "diagnosticReportCount"

/**
 * Quoting the slashes makes them literal, giving a four-digit year with a zero-padded two-digit
 * month and day. With no time fields, every instant on one calendar day formats to the same
 * string. No Locale or TimeZone is passed, so the device defaults apply and the day boundary
 * follows the device time zone.
 */
internal val dateFormatter = SimpleDateFormat("yyyy'/'MM'/'dd")
