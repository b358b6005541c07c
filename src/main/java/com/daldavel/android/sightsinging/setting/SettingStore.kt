package com.daldavel.android.sightsinging.setting

import android.content.Context
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.CustomDateDeserializer
import com.daldavel.android.sightsinging.DRILL_MAX_LEAP_DEFAULT
import com.daldavel.android.sightsinging.DiagnosticReport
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
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.Swipe
import com.daldavel.android.sightsinging.Syllable
import com.daldavel.android.sightsinging.TieLevel
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.TonicButtonMode
import com.daldavel.android.sightsinging.TuningStandard
import com.daldavel.android.sightsinging.belongToRomanceLanguagesGroup
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TrainingData
import com.daldavel.android.sightsinging.gsonWithDateFormat
import com.daldavel.android.sightsinging.gsonWithNaNSupport
import com.daldavel.android.sightsinging.report.DailyReport
import com.daldavel.android.sightsinging.report.TotalReport
import com.daldavel.android.sightsinging.steps.LevelManager
import com.daldavel.android.sightsinging.steps.StepsCourseSheet
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import java.util.Date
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

class SettingStore private constructor(context: Context) {

    /**
     * Assigned only in initSetting; it must have run before any access, or lateinit throws.
     */
    lateinit var setting: Setting private set

    /**
     * Order matters: values are loaded, the steps course position is reset, and the result is
     * written back at once. Steps course progress is therefore never resumed after the store is
     * rebuilt, and the cleared values are already on disk.
     */
    init {
        this.initSetting(context)
        this.clearStepsCourseData()
        this.storeSetting(context)
    }

    /**
     * Public; calling it again replaces setting with what is on disk and drops unsaved changes.
     * Unlike construction, it does not clear the steps course fields.
     */
    fun initSetting(context: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val dailyReportListType = object : TypeToken<List<DailyReport>>() {}.type
        // Romance-language locales default to fixed do, others to moveable do. These apply only
        // when no value is stored yet.
        val defaultSyllable =
            if (belongToRomanceLanguagesGroup(context))
                Syllable.FIXED_DO
            else
                Syllable.MOVEABLE_DO
        // Pairs with the syllable default: SI for Romance-language locales, TI otherwise.
        val defaultFixedDoSeventhNoteSyllable =
            if (belongToRomanceLanguagesGroup(context))
                FixedDoSeventhNoteSyllable.SI
            else
                FixedDoSeventhNoteSyllable.TI
        // A missing or empty string means no previous login and gives a null date; storeSetting
        // writes the same format through dateFormatter.
        val lastLoginDateString = sharedPref.getString("lastLoginDate", null)
        val lastLoginDate: Date? =
            if (lastLoginDateString.isNullOrEmpty()) null else dateFormatter.parse(lastLoginDateString)
        // A missing key gives a fresh LevelManager. A stored one gets data initialized for every
        // Course value that lacks it, so callers can rely on data for all courses after loading.
        val levelManager =
            sharedPref.getString("levelManager", null)
                ?.let {
                    Gson().fromJson(it, LevelManager::class.java).let {
                        for (course in Course.values())
                            if (!it.dataOfCourseExists(course)) it.initializeAllDataOfCourse(course)
                        it
                    }
                }
                ?: LevelManager()
        // Read before Setting is built because the "range" default below depends on it. If
        // fromString returns null, the !! throws NullPointerException here and in every other enum
        // field with !!; there is no fallback to the default.
        val level =
            Level.fromString(
                sharedPref.getString(
                    "level",
                    Level.INTRODUCTORY_II.value,
                )
            )!!
        // Every field falls back to its default only when its key is absent. A stored value is
        // used as-is, even if it is out of range.
        setting = Setting(
            // system
            isIntroAlreadyDisplayed =
                sharedPref.getBoolean(
                    "isIntroAlreadyDisplayed",
                    false,
                ),
            isRatingPopupAlreadyDisplayed =
                sharedPref.getBoolean(
                    "isRatingPopupAlreadyDisplayed",
                    false,
                ),
            lastVersionPromptedForReview =
                sharedPref.getString(
                    "lastVersionPromptedForReview",
                    "",
                )!!,
            isSyllableForNontonalPopupAlreadyDisplayed =
                sharedPref.getBoolean(
                    "isSyllableForNontonalPopupAlreadyDisplayed",
                    false,
                ),
            isSyllableForNontonalPopupAlreadyDisplayedForMaster =
                sharedPref.getBoolean(
                    "isSyllableForNontonalPopupAlreadyDisplayedForMaster",
                    false,
                ),
            isChorubungenPopupAlreadyDisplayed =
                sharedPref.getBoolean(
                    "isChorubungenPopupAlreadyDisplayed",
                    false,
                ),
            // drill
            isScaleMode =
                sharedPref.getBoolean(
                    "isScaleMode",
                    false,
                ),
            mode =
                Mode.fromString(
                    sharedPref.getString(
                        "mode",
                        Mode.STANDARD.value,
                    )
                )!!,
            drillKey =
                Key.fromString(
                    sharedPref.getString(
                        "drillKey",
                        Key.NATURAL.value,
                    )
                )!!,
            drillIsMajor =
                sharedPref.getBoolean(
                    "drillIsMajor",
                    true,
                ),
            drillIsOrdered =
                sharedPref.getBoolean(
                    "drillIsOrdered",
                    false,
                ),
            drillMaxLeap =
                sharedPref.getInt(
                    "drillMaxLeap",
                    DRILL_MAX_LEAP_DEFAULT,
                ),
            level = level,
            // sight singing
            barsCount =
                BarsCount.fromInt(
                    sharedPref.getString(
                        "barsCount",
                        BarsCount.FOUR.value.toString(),
                    )?.toInt()
                )!!,
            tempo =
                sharedPref.getInt(
                    "tempo",
                    80,
                    ),
            notes =
                sharedPref.getStringSet(
                    "notes",
                    setOf(
                        NoteCategory.NOTE_HALF.value,
                        NoteCategory.NOTE_QUARTER.value,
                    )
                )!!.mapNotNull { NoteCategory.fromString(it) },
            timeSignatures =
                sharedPref.getStringSet(
                    "timeSignatures",
                    setOf(TimeSignature.TIME_SIGNATURE_4_4.value)
                )!!.mapNotNull { TimeSignature.fromString(it) },
            randomTimeSignatureSelector =
                sharedPref.getInt(
                    "randomTimeSignatureSelector",
                    0
                ),
            keySignatures =
                sharedPref.getStringSet(
                    "keySignatures",
                    setOf(Key.NATURAL.value),
                )!!.mapNotNull { Key.fromString(it) },
            minorScale =
                MinorScale.fromString(
                    sharedPref.getString(
                        "minorScale",
                        MinorScale.HARMONIC.value,
                    )
                )!!,
            letterNotation =
                sharedPref.getStringSet(
                    "letterNotation",
                    setOf(
                        LetterNotation.C.value,
                        LetterNotation.D.value,
                    )
                )!!.mapNotNull { LetterNotation.fromString(it) },
            tie =
                TieLevel.fromString(
                    sharedPref.getString(
                        "tie",
                        TieLevel.NONE.value,
                    )
                )!!,
            maxLeap =
                MaxLeap.fromInt(
                    sharedPref.getString(
                        "maxLeap",
                        MaxLeap.SHORT.value.toString(),
                    )?.toInt()
                )!!,
            range =
                Range.fromString(
                    sharedPref.getString(
                        "range",
                        if (
                            listOf(
                                Level.INTRODUCTORY,
                                Level.INTRODUCTORY_II,
                                Level.EASY,
                                Level.MODERATE,
                            ).contains(level)
                        ) Range.WITHIN_OCTAVE.value else Range.BEYOND_OCTAVE.value,
                    )
                )!!,
            isMajor =
                sharedPref.getBoolean(
                    "isMajor",
                    true,
                ),
            clef =
                Clef.fromString(
                    sharedPref.getString(
                        "clef",
                        Clef.TREBLE.value
                    )
                )!!,
            useDotted =
                sharedPref.getBoolean(
                    "useDotted",
                    false,
                ),
            useTuplet =
                sharedPref.getBoolean(
                    "useTuplet",
                    false,
                ),
            octaveAdjustment =
                sharedPref.getInt(
                    "octaveAdjustment",
                    0,
                ),
            micVolume =
                sharedPref.getFloat(
                    "micVolume",
                    0.5f,
                ),
            tonicButtonMode =
                TonicButtonMode.fromString(
                    sharedPref.getString(
                        "tonicButtonMode",
                        TonicButtonMode.TRIAD.value,
                    )
                )!!,
            syllable =
                Syllable.fromString(
                    sharedPref.getString(
                        "syllable",
                        defaultSyllable.value,
                    )
                )!!,
            moveableDo =
                MoveableDo.fromString(
                    sharedPref.getString(
                        "moveableDo",
                        MoveableDo.DO_BASED_MINOR.value,
                    )
                )!!,
            fixedDoSeventhNoteSyllable =
                FixedDoSeventhNoteSyllable.fromString(
                    sharedPref.getString(
                        "fixedDoSeventhNoteSyllable",
                        defaultFixedDoSeventhNoteSyllable.value,
                    )
                )!!,
            keySignatureTextDisplay =
                KeySignatureTextDisplay.fromString(
                    sharedPref.getString(
                        "keySignatureTextDisplay",
                        KeySignatureTextDisplay.SHOW.value,
                    )
                )!!,
            instrumentAdjustment =
                Instrument.fromString(
                    sharedPref.getString(
                        "instrument",
                        Instrument.NONE.value,
                    )
                )!!,
            indicatorDisplay =
                IndicatorDisplay.fromString(
                    sharedPref.getString(
                        "indicatorDisplay",
                        IndicatorDisplay.SHOW.value,
                    )
                )!!,
            tuningStandard =
                TuningStandard.fromString(
                    sharedPref.getString(
                        "tuningStandard",
                        TuningStandard.HZ_440.value,
                    )
                )!!,
            playbackSound =
                PlaybackSound.fromInt(
                    sharedPref.getString(
                        "playbackSound",
                        PlaybackSound.PIANO_2.value.toString(),
                    )?.toInt(),
                )!!,
            heartbeatVolume =
                sharedPref.getInt(
                    "heartbeatVolume",
                    50,
                ) / 100f,
            effects =
                Effects.fromString(
                    sharedPref.getString(
                        "effects",
                        Effects.ON.value
                    )
                )!!,
            metronome =
                Metronome.fromString(
                    sharedPref.getString(
                        "metronome",
                        Metronome.PLAY_EXCEPT_SIGHTSINGING.value,
                    )
                )!!,
            swipe =
                Swipe.fromString(
                    sharedPref.getString(
                        "swipe",
                        Swipe.ON.value,
                    )
                )!!,
            isScaleSwitchAlreadyUsed =
                sharedPref.getBoolean(
                    "isScaleSwitchAlreadyUsed",
                    false,
                ),
            isOctaveLowerControlAlreadyUsed =
                sharedPref.getBoolean(
                    "isOctaveLowerControlAlreadyUsed",
                    false,
                ),
            isOctaveHigherControlAlreadyUsed =
                sharedPref.getBoolean(
                    "isOctaveHigherControlAlreadyUsed",
                    false,
                ),
            isFlagSwitchAlreadyUsed =
                sharedPref.getBoolean(
                    "isFlagSwitchAlreadyUsed",
                    false,
                ),
            reportDataDaily =
                Gson().fromJson(
                    sharedPref.getString(
                        "reportDataDaily",
                        Gson().toJson(mutableListOf<DailyReport>())
                    ),
                    dailyReportListType
                ),
            reportDataTotal =
                Gson().fromJson(
                    sharedPref.getString(
                        "reportDataTotal",
                        Gson().toJson(TotalReport())
                    ),
                    TotalReport::class.java
                ),
            reportSelected =
                ReportKey.fromString(
                    sharedPref.getString(
                        "reportSelected",
                        ReportKey.SCORE.value
                    )
                )!!,
            lastLoginDate = lastLoginDate,
            consecutiveLoginDaysCount =
                sharedPref.getInt(
                    "consecutiveLoginDaysCount",
                    0,
                ),
            levelManager = levelManager,
            stepsMode =
                StepsMode.fromString(
                    sharedPref.getString(
                        "stepsMode",
                        StepsMode.PRACTICE.value
                    )
                )!!,
            stepsCourse =
                sharedPref.getString(
                    "stepsCourse",
                    null
                )?.let { Course.fromString(it) },
            stepsCourseLevelId =
                sharedPref.getInt(
                    "stepsCourseLevelId",
                    -1,
                ),
            stepsCourseItemId =
                sharedPref.getInt(
                    "stepsCourseItemId",
                    -1,
                ),
            stepsCourseSheet =
                sharedPref.getString(
                    "stepsCourseSheet",
                    null
                )?.let { gsonWithNaNSupport.fromJson(it, StepsCourseSheet::class.java) },
            diagnosticReport =
                DiagnosticReport.fromInt(
                    sharedPref.getInt(
                        "diagnosticReport",
                        DiagnosticReport.NONE.value,
                    ),
                )!!,
            diagnosticReportCount =
                sharedPref.getInt(
                    "diagnosticReportCount",
                    0,
                ),
            trainingData =
                fromJsonWithCustomDateSupport(
                    sharedPref.getString(
                        "trainingData",
                        gsonWithDateFormat.toJson(TrainingData("", 0))
                    ),
                    TrainingData::class.java
                )
        )
    }

    /**
     * Tries three parsers in turn. The date-format Gson reads what storeSetting writes; plain Gson
     * and then a Gson with CustomDateDeserializer are fallbacks for other date encodings.
     */
    private fun <T> fromJsonWithCustomDateSupport(
        json: String?,
        classOfT: Class<T>
    ): T {
        return try {
            gsonWithDateFormat.fromJson(json, classOfT)
        } catch (e: JsonSyntaxException) {
            // Failures before the last parser are only printed so the next parser can run.
            e.printStackTrace()
            try {
                Gson().fromJson(json, classOfT)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                // Last attempt is not guarded. A JsonSyntaxException here escapes initSetting, and
                // construction of the store fails.
                GsonBuilder()
                    .registerTypeAdapter(Date::class.java, CustomDateDeserializer())
                    .create()
                    .fromJson(json, classOfT)
            }
        }
    }

    /**
     * -1 is the "no level/item" marker, the same value initSetting uses as the default when these
     * keys are absent.
     */
    private fun clearStepsCourseData() {
        this.setting.stepsCourse = null
        this.setting.stepsCourseLevelId = -1
        this.setting.stepsCourseItemId = -1
        this.setting.stepsCourseSheet = null
    }

    /**
     * Writes every field under the same key and type initSetting reads. A key written as another
     * type makes the matching getter throw ClassCastException, and getInt on a string value is an
     * example.
     */
    fun storeSetting(context: Context) {
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        with(sharedPref.edit()) {
            putBoolean(
                "isIntroAlreadyDisplayed",
                setting.isIntroAlreadyDisplayed,
            )
            putBoolean(
                "isRatingPopupAlreadyDisplayed",
                setting.isRatingPopupAlreadyDisplayed,
            )
            // Stored as an empty string when never set, matching the "" default on load.
            putString(
                "lastVersionPromptedForReview",
                setting.lastVersionPromptedForReview,
            )
            putBoolean(
                "isSyllableForNontonalPopupAlreadyDisplayed",
                setting.isSyllableForNontonalPopupAlreadyDisplayed,
            )
            putBoolean(
                "isSyllableForNontonalPopupAlreadyDisplayedForMaster",
                setting.isSyllableForNontonalPopupAlreadyDisplayedForMaster,
            )
            putBoolean(
                "isChorubungenPopupAlreadyDisplayed",
                setting.isChorubungenPopupAlreadyDisplayed,
            )
            putBoolean(
                "isScaleMode",
                setting.isScaleMode,
            )
            putString("mode", setting.mode.value)
            putString("drillKey", setting.drillKey.value)
            putBoolean(
                "drillIsMajor",
                setting.drillIsMajor,
            )
            putBoolean(
                "drillIsOrdered",
                setting.drillIsOrdered,
            )
            putInt(
                "drillMaxLeap",
                setting.drillMaxLeap,
            )
            putString("level", setting.level.value)
            // barsCount, maxLeap and playbackSound are ints kept as strings; initSetting reads
            // them with getString and toInt. A non-numeric stored value throws
            // NumberFormatException on load.
            putString("barsCount", setting.barsCount.value.toString())
            putInt(
                "tempo",
                setting.tempo,
                )
            // Lists become sets, so duplicate entries collapse and order is not kept. On load,
            // mapNotNull drops unrecognized strings, and the list may come back empty.
            putStringSet("notes", setting.notes.map { it.value }.toSet())
            putStringSet("timeSignatures", setting.timeSignatures.map { it.value }.toSet())
            putInt(
                "randomTimeSignatureSelector",
                setting.randomTimeSignatureSelector
            )
            putStringSet("keySignatures", setting.keySignatures.map { it.value }.toSet())
            putString("minorScale", setting.minorScale.value)
            putStringSet("letterNotation", setting.letterNotation.map { it.value }.toSet())
            putString("tie", setting.tie.value)
            putString("maxLeap", setting.maxLeap.value.toString())
            putString("range", setting.range.value)
            putBoolean(
                "isMajor",
                setting.isMajor,
            )
            putString("clef", setting.clef.value)
            putBoolean(
                "useDotted",
                setting.useDotted,
            )
            putBoolean(
                "useTuplet",
                setting.useTuplet,
            )
            putInt(
                "octaveAdjustment",
                setting.octaveAdjustment,
            )
            putFloat(
                "micVolume",
                setting.micVolume,
            )
            putString("tonicButtonMode", setting.tonicButtonMode.value)
            putString("syllable", setting.syllable.value)
            putString("moveableDo", setting.moveableDo.value)
            putString("fixedDoSeventhNoteSyllable", setting.fixedDoSeventhNoteSyllable.value)
            putString("keySignatureTextDisplay", setting.keySignatureTextDisplay.value)
            putString("instrument", setting.instrumentAdjustment.value)
            putString("indicatorDisplay", setting.indicatorDisplay.value)
            putString("playbackSound", setting.playbackSound.value.toString())
            // Kept as a whole percentage; initSetting divides by 100. For example, 0.5f is stored
            // as 50 and read back as 0.5f, while 0.567f truncates to 56 and reads back as 0.56f.
            putInt(
                "heartbeatVolume",
                (setting.heartbeatVolume * 100).toInt(),
            )
            putString("effects", setting.effects.value)
            putString("metronome", setting.metronome.value)
            putString("swipe", setting.swipe.value)
            putBoolean(
                "isScaleSwitchAlreadyUsed",
                setting.isScaleSwitchAlreadyUsed,
            )
            putBoolean(
                "isOctaveLowerControlAlreadyUsed",
                setting.isOctaveLowerControlAlreadyUsed,
            )
            putBoolean(
                "isOctaveHigherControlAlreadyUsed",
                setting.isOctaveHigherControlAlreadyUsed,
            )
            putBoolean(
                "isFlagSwitchAlreadyUsed",
                setting.isFlagSwitchAlreadyUsed,
            )
            // Plain Gson, matching the TypeToken<List<DailyReport>> read. The load default is the
            // JSON of an empty list, so a fresh install gets an empty mutable list.
            putString(
                "reportDataDaily",
                Gson().toJson(setting.reportDataDaily)
            )
            putString(
                "reportDataTotal",
                Gson().toJson(setting.reportDataTotal)
            )
            putString("reportSelected", setting.reportSelected.value)
            // A null date writes a null string, which SharedPreferences treats as removing the
            // key; the next load then yields null.
            putString(
                "lastLoginDate",
                setting.lastLoginDate?.let { dateFormatter.format(it) }
            )
            putInt(
                "consecutiveLoginDaysCount",
                setting.consecutiveLoginDaysCount,
            )
            // Read back with plain Gson, after which missing course data is filled in.
            putString(
                "levelManager",
                Gson().toJson(setting.levelManager)
            )
            putString("stepsMode", setting.stepsMode.value)
            // Same removal rule: no course removes the key, and load reads it back as null.
            putString(
                "stepsCourse",
                setting.stepsCourse?.value
            )
            putInt(
                "stepsCourseLevelId",
                setting.stepsCourseLevelId,
            )
            putInt(
                "stepsCourseItemId",
                setting.stepsCourseItemId,
            )
            // Must use gsonWithNaNSupport to match the read in initSetting.
            putString(
                "stepsCourseSheet",
                setting.stepsCourseSheet?.let { gsonWithNaNSupport.toJson(it) }
            )
            putInt(
                "diagnosticReport",
                setting.diagnosticReport.value
            )
            putInt(
                "diagnosticReportCount",
                setting.diagnosticReportCount
            )
            // Written with gsonWithDateFormat, so the first parser in
            // fromJsonWithCustomDateSupport reads it back.
            putString(
                "trainingData",
                gsonWithDateFormat.toJson(setting.trainingData)
            )
            // commit() writes synchronously on the calling thread; its boolean result is ignored.
            commit()
        }
    }

    /**
     * Process-wide single instance. The Context passed in is used only during construction and is
     * not kept.
     */
    companion object {
        private lateinit var instance: SettingStore

        /**
         * Only the first call builds the store; later calls keep the existing instance.
         */
        fun initialize(context: Context) {
            if (!this::instance.isInitialized) instance = SettingStore(context)
        }

        /**
         * initialize must have been called first, or this throws IllegalStateException.
         */
        fun get(): SettingStore {
            if (!this::instance.isInitialized) throw IllegalStateException("SettingStore must be initialized")
            return instance
        }
    }

}
