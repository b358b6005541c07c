/*
 * Collects shared top-level constants: font family names, scoring and tempo limits, MIDI pitch
 * numbers, sound names, notation symbols, request codes and language codes. All are compile-time
 * constants, so uses are inlined and changing one needs a rebuild of every user.
 */
package com.daldavel.android.sightsinging

// fonts
const val FONT_MONOSPACE = "monospace"
const val FONT_SANS_SERIF = "sans-serif"
const val FONT_SANS_SERIF_CONDENSED = "sans-serif-condensed"

// values
const val DATA_POINTS_PER_QUARTER_NOTE = 12.0
/**
 * Tolerance for comparing Doubles; two values closer than 0.01 count as equal, for example 60.005
 * and 60.0.
 */
const val DOUBLE_COMPARISON_ERROR = 0.01
const val DRILL_MAX_LEAP_DEFAULT = 7
const val MAX_FLAGGED_SHEETS_COUNT = 999
/**
 * Both progress markers are negative, and INITIALIZED (-20) sorts below PRACTICED (-10).
 */
const val PROGRESS_INITIALIZED = -20
const val PROGRESS_PRACTICED = -10
const val RATING_POPUP_REQUIRED_TOTAL_COUNT = 30
/**
 * GREEN (80) must stay above YELLOW (40) to keep the bands between them in order.
 */
const val SCORE_GREEN_BORDER = 80
/**
 * The medal threshold (95) is above the unlock threshold (90).
 */
const val SCORE_REQUIRED_FOR_MEDAL = 95
const val SCORE_REQUIRED_FOR_UNLOCK_BY_LAST_ITEM = 90
const val SCORE_YELLOW_BORDER = 40
/**
 * Tempo bounds 30 to 130 give a span of 100.
 */
const val TEMPO_MAX = 130
const val TEMPO_MIN = 30
const val TEMPO_RANGE_REAL = 10

// pitch values (MIDI note numbers)
const val PITCH_VALUE_D1_SHARP = 27.0
const val PITCH_VALUE_E1 = 28.0
const val PITCH_VALUE_F1 = 29.0
const val PITCH_VALUE_F1_SHARP = 30.0
const val PITCH_VALUE_G1 = 31.0
const val PITCH_VALUE_G1_SHARP = 32.0
const val PITCH_VALUE_A1 = 33.0
const val PITCH_VALUE_A1_SHARP = 34.0
const val PITCH_VALUE_B1 = 35.0
const val PITCH_VALUE_C2 = 36.0
const val PITCH_VALUE_C2_SHARP = 37.0
const val PITCH_VALUE_D2 = 38.0
const val PITCH_VALUE_D2_SHARP = 39.0
const val PITCH_VALUE_E2 = 40.0
const val PITCH_VALUE_F2 = 41.0
const val PITCH_VALUE_F2_SHARP = 42.0
const val PITCH_VALUE_G2 = 43.0
const val PITCH_VALUE_G2_SHARP = 44.0
const val PITCH_VALUE_A2 = 45.0
const val PITCH_VALUE_A2_SHARP = 46.0
const val PITCH_VALUE_B2 = 47.0
const val PITCH_VALUE_C3 = 48.0
const val PITCH_VALUE_C3_SHARP = 49.0
const val PITCH_VALUE_D3 = 50.0
const val PITCH_VALUE_D3_SHARP = 51.0
const val PITCH_VALUE_E3 = 52.0
const val PITCH_VALUE_F3 = 53.0
const val PITCH_VALUE_F3_SHARP = 54.0
const val PITCH_VALUE_G3 = 55.0
const val PITCH_VALUE_G3_SHARP = 56.0
const val PITCH_VALUE_A3 = 57.0
const val PITCH_VALUE_A3_SHARP = 58.0
const val PITCH_VALUE_B3 = 59.0
const val PITCH_VALUE_C4 = 60.0
const val PITCH_VALUE_C4_SHARP = 61.0
const val PITCH_VALUE_D4 = 62.0
const val PITCH_VALUE_D4_SHARP = 63.0
const val PITCH_VALUE_E4 = 64.0
const val PITCH_VALUE_F4 = 65.0
const val PITCH_VALUE_F4_SHARP = 66.0
const val PITCH_VALUE_G4 = 67.0
const val PITCH_VALUE_G4_SHARP = 68.0
const val PITCH_VALUE_A4 = 69.0
const val PITCH_VALUE_A4_SHARP = 70.0
const val PITCH_VALUE_B4 = 71.0
const val PITCH_VALUE_C5 = 72.0
const val PITCH_VALUE_C5_SHARP = 73.0
const val PITCH_VALUE_D5 = 74.0
const val PITCH_VALUE_D5_SHARP = 75.0
const val PITCH_VALUE_E5 = 76.0
const val PITCH_VALUE_F5 = 77.0
const val PITCH_VALUE_F5_SHARP = 78.0
const val PITCH_VALUE_G5 = 79.0
const val PITCH_VALUE_G5_SHARP = 80.0
const val PITCH_VALUE_A5 = 81.0
const val PITCH_VALUE_A5_SHARP = 82.0
const val PITCH_VALUE_B5 = 83.0
const val PITCH_VALUE_C6 = 84.0
const val PITCH_VALUE_C6_SHARP = 85.0
const val PITCH_VALUE_D6 = 86.0
const val PITCH_VALUE_D6_SHARP = 87.0
const val PITCH_VALUE_E6 = 88.0
const val PITCH_VALUE_F6 = 89.0
const val PITCH_VALUE_F6_SHARP = 90.0

// initial sounds
const val HEARTBEAT_STRONG = "heartbeat-strong"
const val HEARTBEAT_STRONG_QUIET = "heartbeat-strong-quiet"
const val HEARTBEAT_WEAK = "heartbeat-weak"
const val HEARTBEAT_WEAK_QUIET = "heartbeat-weak-quiet"

// notation
const val DOUBLE_FLAT = "\uD834\uDD2B" // \uD834\uDD2B == U+1D12B == 𝄫
const val DOUBLE_SHARP = "\uD834\uDD2A" // U+1D12A == 𝄪
const val FLAT = "\u266D" // U+266D ♭
const val NATURAL = "\u266E" // U+266E ♮
const val SHARP = "\u266F" // U+266F ♯

// keys, values
const val LETTER_NOTATION_REST = "rest"

// request codes
const val REQUEST_CODE_RECORD_AUDIO = 0
const val REQUEST_CODE_POST_NOTIFICATIONS = 1

// supported languages
const val GERMAN = "de"
const val JAPANESE = "ja"
