/*
 * Top-level helpers shared across the app for settings access, JSON setup, locale lookups, the
 * music rules of the sight-singing staff, and small UI updates. `letterSeeds` is a fixed ladder of
 * natural note names. `getTonicIndexForLetterSeeds` picks the tonic's index on it for a clef, key
 * and mode, and `getSolfege` measures each note's semitone and letter distance from that tonic to
 * name it in moveable-do or scale-degree form. Fixed-do naming instead uses the note's letter plus
 * an accidental sign from `determineSolfegeKeySignature`. Most helpers read the global `setting`,
 * which is fetched from `SettingStore` on every access.
 */
package com.daldavel.android.sightsinging

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import com.daldavel.android.sightsinging.report.dateFormatter
import com.daldavel.android.sightsinging.setting.Setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Calendar

/**
 * Re-reads the store on every access, so a caller that needs one consistent view should copy it
 * into a local first, as `getSolfege` and `getToolbarColor` do.
 */
val setting: Setting get() = SettingStore.get().setting

/**
 * Persists whatever the shared store holds now; changes made through `setting` are only saved once
 * this is called.
 */
fun storeSetting(context: Context) {
    SettingStore.get().storeSetting(context)
}

/**
 * A new `Gson` is built on each read. Special floating-point values let NaN and infinities be
 * written out; by default Gson rejects them during serialization.
 */
val gsonWithNaNSupport: Gson get()  = GsonBuilder()
    .serializeSpecialFloatingPointValues()
    .create()

/**
 * The quoted slashes are literal separators, so dates read and write as four-digit year, two-digit
 * month and two-digit day joined by slashes; a new instance is built on each read.
 */
val gsonWithDateFormat: Gson get() = GsonBuilder().setDateFormat("yyyy'/'MM'/'dd").create()

fun ProductIdSuffix.getProductId() = value

val applicationId get() = "com.daldavel.android.sightsinging.neon"

val subscriptionMaintenanceUrl get() = "https://play.google.com/store/account/subscriptions"

/**
 * Only the language code "ja" adds a language parameter to the store page address; every other
 * language gets the bare address.
 */
fun getPlayStoreUrl(language: String) = "http://play.google.com/store/apps/details?id=$applicationId${if (language == "ja") "&hl=ja" else ""}"

/**
 * Uses the country of the first configured locale, or an empty string when there is none or it
 * lacks a country.
 */
fun getCountryCode(context: Context): String {
    var countryCode = ConfigurationCompat.getLocales(context.resources.configuration).get(0)?.country ?: "" // ISO3166
    // Hong Kong is reported as "GB", so callers never receive "HK" from this function.
    if (countryCode == "HK") {
        countryCode = "GB"
    }
    return countryCode
}

/**
 * The language code of the first configured locale, or an empty string when no locale is
 * available.
 */
fun getLanguage(context: Context) = ConfigurationCompat.getLocales(context.resources.configuration).get(0)?.language ?: ""  // ISO639

/**
 * Thirty natural note names rising one letter at a time, from index 0 ("E2") to index 29 ("F6");
 * index 12 is "C4". The indices returned by `getTonicIndexForLetterSeeds` point into this list.
 */
val letterSeeds get() = listOf("E2", "F2", "G2", "A2", "B2", "C3", "D3", "E3",
                         "F3", "G3", "A3", "B3", "C4", "D4", "E4", "F4",
                         "G4", "A4", "B4", "C5", "D5", "E5", "F5", "G5",
                         "A5", "B5", "C6", "D6", "E6", "F6")

/**
 * Returns an index into `letterSeeds` for the tonic of the given clef, key and mode. For example,
 * major treble NATURAL gives 12 ("C4"), major treble SHARP_1 gives 16 ("G4"), minor treble NATURAL
 * gives 17 ("A4") and major bass NATURAL gives 5 ("C3"). Every map lists NATURAL and seven sharps
 * and seven flats. `getValue` throws if it gets a key outside them, and the maps are rebuilt on
 * each call.
 */
fun getTonicIndexForLetterSeeds(clef: Clef, key: Key, isMajor: Boolean) : Int {
    // The first branch holds the major tables and the second holds the minor tables. `getSolfege`
    // passes true here for the la-based minor setting as well, so in that mode minor keys share
    // the major tonic.
    return when (isMajor) {
        true -> {
            when (clef) {
                Clef.TREBLE -> {
                    mapOf(
                        Key.NATURAL to 12, Key.SHARP_1 to 16, Key.SHARP_2 to 13, Key.SHARP_3 to 17, Key.SHARP_4 to 14, Key.SHARP_5 to 11, Key.SHARP_6 to 15, Key.SHARP_7 to 12,
                        Key.FLAT_1 to 15, Key.FLAT_2 to 11, Key.FLAT_3 to 14, Key.FLAT_4 to 17, Key.FLAT_5 to 13, Key.FLAT_6 to 16, Key.FLAT_7 to 12
                    ).getValue(key)
                }
                Clef.BASS -> {
                    mapOf(
                        Key.NATURAL to 5, Key.SHARP_1 to 2, Key.SHARP_2 to 6, Key.SHARP_3 to 3, Key.SHARP_4 to 0, Key.SHARP_5 to 4, Key.SHARP_6 to 1, Key.SHARP_7 to 5,
                        Key.FLAT_1 to 1, Key.FLAT_2 to 4, Key.FLAT_3 to 0, Key.FLAT_4 to 3, Key.FLAT_5 to 6, Key.FLAT_6 to 2, Key.FLAT_7 to 5
                    ).getValue(key)
                }
                Clef.SOPRANO -> {
                    mapOf(
                        Key.NATURAL to 12, Key.SHARP_1 to 9, Key.SHARP_2 to 13, Key.SHARP_3 to 10, Key.SHARP_4 to 14, Key.SHARP_5 to 11, Key.SHARP_6 to 15, Key.SHARP_7 to 12,
                        Key.FLAT_1 to 15, Key.FLAT_2 to 11, Key.FLAT_3 to 14, Key.FLAT_4 to 10, Key.FLAT_5 to 13, Key.FLAT_6 to 9, Key.FLAT_7 to 12
                    ).getValue(key)
                }
                Clef.ALTO -> {
                    mapOf(
                        Key.NATURAL to 12, Key.SHARP_1 to 9, Key.SHARP_2 to 13, Key.SHARP_3 to 10, Key.SHARP_4 to 7, Key.SHARP_5 to 11, Key.SHARP_6 to 8, Key.SHARP_7 to 12,
                        Key.FLAT_1 to 8, Key.FLAT_2 to 11, Key.FLAT_3 to 7, Key.FLAT_4 to 10, Key.FLAT_5 to 13, Key.FLAT_6 to 9, Key.FLAT_7 to 12
                    ).getValue(key)
                }
                Clef.TENOR -> {
                    mapOf(
                        Key.NATURAL to 5, Key.SHARP_1 to 9, Key.SHARP_2 to 6, Key.SHARP_3 to 10, Key.SHARP_4 to 7, Key.SHARP_5 to 11, Key.SHARP_6 to 8, Key.SHARP_7 to 5,
                        Key.FLAT_1 to 8, Key.FLAT_2 to 11, Key.FLAT_3 to 7, Key.FLAT_4 to 10, Key.FLAT_5 to 6, Key.FLAT_6 to 9, Key.FLAT_7 to 5
                    ).getValue(key)
                }
                Clef.BARITONE -> {
                    mapOf(
                        Key.NATURAL to 5, Key.SHARP_1 to 9, Key.SHARP_2 to 6, Key.SHARP_3 to 3, Key.SHARP_4 to 7, Key.SHARP_5 to 4, Key.SHARP_6 to 8, Key.SHARP_7 to 5,
                        Key.FLAT_1 to 8, Key.FLAT_2 to 11, Key.FLAT_3 to 7, Key.FLAT_4 to 3, Key.FLAT_5 to 6, Key.FLAT_6 to 9, Key.FLAT_7 to 5
                    ).getValue(key)
                }
            }
        }
        false -> {
            when (clef) {
                Clef.TREBLE -> {
                    mapOf(
                        Key.NATURAL to 17, Key.SHARP_1 to 14, Key.SHARP_2 to 11, Key.SHARP_3 to 15, Key.SHARP_4 to 12, Key.SHARP_5 to 16, Key.SHARP_6 to 13, Key.SHARP_7 to 17,
                        Key.FLAT_1 to 13, Key.FLAT_2 to 16, Key.FLAT_3 to 12, Key.FLAT_4 to 15, Key.FLAT_5 to 11, Key.FLAT_6 to 14, Key.FLAT_7 to 17
                    ).getValue(key)
                }
                Clef.BASS -> {
                    mapOf(
                        Key.NATURAL to 3, Key.SHARP_1 to 0, Key.SHARP_2 to 4, Key.SHARP_3 to 1, Key.SHARP_4 to 5, Key.SHARP_5 to 2, Key.SHARP_6 to 6, Key.SHARP_7 to 3,
                        Key.FLAT_1 to 6, Key.FLAT_2 to 2, Key.FLAT_3 to 5, Key.FLAT_4 to 1, Key.FLAT_5 to 4, Key.FLAT_6 to 0, Key.FLAT_7 to 3
                    ).getValue(key)
                }
                Clef.SOPRANO -> {
                    mapOf(
                        Key.NATURAL to 10, Key.SHARP_1 to 14, Key.SHARP_2 to 11, Key.SHARP_3 to 8, Key.SHARP_4 to 12, Key.SHARP_5 to 9, Key.SHARP_6 to 13, Key.SHARP_7 to 10,
                        Key.FLAT_1 to 13, Key.FLAT_2 to 9, Key.FLAT_3 to 12, Key.FLAT_4 to 8, Key.FLAT_5 to 11, Key.FLAT_6 to 14, Key.FLAT_7 to 10
                    ).getValue(key)
                }
                Clef.ALTO -> {
                    mapOf(
                        Key.NATURAL to 10, Key.SHARP_1 to 7, Key.SHARP_2 to 11, Key.SHARP_3 to 8, Key.SHARP_4 to 12, Key.SHARP_5 to 9, Key.SHARP_6 to 6, Key.SHARP_7 to 10,
                        Key.FLAT_1 to 6, Key.FLAT_2 to 9, Key.FLAT_3 to 12, Key.FLAT_4 to 8, Key.FLAT_5 to 11, Key.FLAT_6 to 7, Key.FLAT_7 to 10
                    ).getValue(key)
                }
                Clef.TENOR -> {
                    mapOf(
                        Key.NATURAL to 10, Key.SHARP_1 to 7, Key.SHARP_2 to 4, Key.SHARP_3 to 8, Key.SHARP_4 to 5, Key.SHARP_5 to 9, Key.SHARP_6 to 6, Key.SHARP_7 to 10,
                        Key.FLAT_1 to 6, Key.FLAT_2 to 9, Key.FLAT_3 to 5, Key.FLAT_4 to 8, Key.FLAT_5 to 4, Key.FLAT_6 to 7, Key.FLAT_7 to 10
                    ).getValue(key)
                }
                Clef.BARITONE -> {
                    mapOf(
                        Key.NATURAL to 3, Key.SHARP_1 to 7, Key.SHARP_2 to 4, Key.SHARP_3 to 1, Key.SHARP_4 to 5, Key.SHARP_5 to 2, Key.SHARP_6 to 6, Key.SHARP_7 to 3,
                        Key.FLAT_1 to 6, Key.FLAT_2 to 2, Key.FLAT_3 to 5, Key.FLAT_4 to 1, Key.FLAT_5 to 4, Key.FLAT_6 to 7, Key.FLAT_7 to 3
                    ).getValue(key)
                }
            }
        }
    }
}

/**
 * Inclusive bounds per clef, expressed with the pitch constants; the trailing comments give the
 * note name of each bound.
 */
fun getAllowedHighestLowestPitches(clef: Clef) = when (clef) {
    Clef.TREBLE -> {
        AllowedHighestLowestPitches(
            highestPitch = PITCH_VALUE_B5, // allow B5
            lowestPitch = PITCH_VALUE_F3 // allow F3
        )
    }
    Clef.BASS -> {
        AllowedHighestLowestPitches(
            highestPitch = PITCH_VALUE_D4, // allow D4
            lowestPitch = PITCH_VALUE_A1 // allow A1
        )
    }
    Clef.SOPRANO -> {
        AllowedHighestLowestPitches(
            highestPitch = PITCH_VALUE_A5, // allow A5
            lowestPitch = PITCH_VALUE_F3 // allow F3
        )
    }
    Clef.ALTO -> {
        AllowedHighestLowestPitches(
            highestPitch = PITCH_VALUE_C5, // allow C5
            lowestPitch = PITCH_VALUE_G2 // allow G2
        )
    }
    Clef.TENOR -> {
        AllowedHighestLowestPitches(
            highestPitch = PITCH_VALUE_A4, // allow A4
            lowestPitch = PITCH_VALUE_E2 // allow E2
        )
    }
    Clef.BARITONE -> {
        AllowedHighestLowestPitches(
            highestPitch = PITCH_VALUE_G4, // allow G4
            lowestPitch = PITCH_VALUE_E2 // allow E2
        )
    }
}

/**
 * True only when the pitch lies inside the clef's range, counting both bounds as valid.
 */
fun isValidPitch(pitch: Double, clef: Clef): Boolean {
    val allowedHighestLowestPitches = getAllowedHighestLowestPitches(clef)
    return allowedHighestLowestPitches.lowestPitch <= pitch && pitch <= allowedHighestLowestPitches.highestPitch
}

/**
 * True whenever the country is outside the listed set, which includes an empty country code.
 * Because `getCountryCode` maps "HK" to "GB", Hong Kong falls inside the set through the "GB"
 * entry.
 */
fun belongToRomanceLanguagesGroup(context: Context) = setOf("US", "GB", "AU", "IN", "HK").contains(getCountryCode(context)) == false

/**
 * Names a note either relative to the key's tonic (moveable do or scale degree) or by its absolute
 * letter (fixed do). Any semitone and letter combination with no matching branch returns the empty
 * string that `solfege` starts with.
 */
fun getSolfege(note: Note, key: Key, isMajor: Boolean, isMoveableDo: Boolean, context: Context) : String {
    // Takes one snapshot of the settings so that every read below sees the same values.
    val currentSetting = setting
    val letters = listOf("C", "D", "E", "F", "G", "A", "B")
    val nLetterNotation: String = note.nLetterNotation
    val letterSeed = nLetterNotation.substring(0, 1)
    val letterSeedIndex = letters.indexOf(letterSeed)
    var tempSolfege = ""
    var solfege = ""
    // In relative mode the interval is classified twice, once by semitones (0–11) and once by
    // letter steps (0–6). Together they separate enharmonic spellings, for example "di" from "ra".
    if (isMoveableDo) {
        val tempMoveableDo = currentSetting.moveableDo
        // Mode 1 produces scale-degree numbers such as "♭3". Every other `MoveableDo` value uses
        // syllables.
        val tempSolfegeMode = if (tempMoveableDo == MoveableDo.SCALE_DEGREE) 1 else 0 // 0: moveable do, 1: scale degree
        var theClef = currentSetting.actualClef()
        // In the treble major NATURAL case the tonic is "C4". Only `actualClef()` from the
        // settings is used here, and the `clef` of the note is not consulted.
        val tonic = letterSeeds[getTonicIndexForLetterSeeds(theClef, key, isMajor || tempMoveableDo == MoveableDo.LA_BASED_MINOR)]
        // The tonic string holds only a letter and octave, so the key is passed along to resolve
        // it to the pitch actually sounding.
        val tonicPitch = convertLetterNotationToActualPitch(tonic, key)
        val tonicLetterSeed = tonic.substring(0, 1)
        val tonicLetterSeedIndex = letters.indexOf(tonicLetterSeed)
        // `%` on a negative Double keeps the sign, and `toInt` truncates. So a note 5 semitones
        // below the tonic gives -5.0, which becomes -5 and is then raised to 7 below ("sol" or
        // "5").
        var semitoneDifference = ((note.nPitch - tonicPitch) % 12.0).toInt()
        if (semitoneDifference < 0) {
            semitoneDifference += 12
        }
        // This wraps the same way: a note lettered C against a D tonic gives 0 - 1 = -1, which
        // becomes 6, so it reads as a seventh above the tonic.
        var letterDifference = (letterSeedIndex - tonicLetterSeedIndex) % 7
        if (letterDifference < 0) {
            letterDifference += 7
        }
        when (semitoneDifference) {
            0 -> {
                when (letterDifference) {
                    0 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "1"
                                solfege = "1"
                            }
                            0 -> {
                                tempSolfege = "do"
                                solfege = "do"
                            }
                        }
                    }
                    // Same pitch as the tonic but spelled a letter below it, for example B♯
                    // against a C tonic, so it is a raised seventh.
                    6 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯7"
                            0 ->
                                return "ti♯"
                        }
                    }
                }
            }
            1 -> {
                when (letterDifference) {
                    0 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯1"
                            0 ->
                                return "di"
                        }
                    }
                    1 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭2"
                                solfege = "♭2"
                            }
                            0 -> {
                                tempSolfege = "ra"
                                solfege = "ra"
                            }
                        }
                    }
                }
            }
            2 -> {
                when (letterDifference) {
                    1 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "2"
                            0 ->
                                return "re"
                        }
                    }
                    // A lowered third. In major, or when the note's accidental is something other
                    // than flat, double flat or natural, the single-lowered form is returned at
                    // once; otherwise the double-flat form is chosen. Only the mode-1 branch
                    // writes `solfege`.
                    2 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭3"
                                solfege = "♭3"
                            }
                            0 ->
                                tempSolfege = "me"
                        }
                        // The same guard appears for the sixth and seventh below. In minor, a note
                        // written with a flat, double flat or natural at this interval is treated
                        // as lowered twice.
                        if (isMajor || (note.nAccidental != Accidental.FLAT && note.nAccidental != Accidental.DOUBLE_FLAT && note.nAccidental != Accidental.NATURAL)) {
                            return tempSolfege
                        } else {
                            when (tempSolfegeMode) {
                                1 -> {
                                    tempSolfege = "𝄫3"
                                    solfege = "𝄫3"
                                }
                                0 -> {
                                    tempSolfege = "me♭"
                                    solfege = "me♭"
                                }
                            }
                        }
                    }
                }
            }
            3 -> {
                when (letterDifference) {
                    1 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯2"
                            0 ->
                                return "ri"
                        }
                    }
                    2 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭3"
                                solfege = "♭3"
                            }
                            0 -> {
                                tempSolfege = "me"
                                solfege = "me"
                            }
                        }
                    }
                }
            }
            4 -> {
                when (letterDifference) {
                    2 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "3"
                            0 ->
                                return "mi"
                        }
                    }
                    3 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭4"
                                solfege = "♭4"
                            }
                            0 -> {
                                tempSolfege = "fa♭"
                                solfege = "fa♭"
                            }
                        }
                    }
                }
            }
            5 -> {
                when (letterDifference) {
                    2 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯3"
                            0 ->
                                return "mi♯"
                        }
                    }
                    3 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "4"
                                solfege = "4"
                            }
                            0 -> {
                                tempSolfege = "fa"
                                solfege = "fa"
                            }
                        }
                    }
                }
            }
            6 -> {
                when (letterDifference) {
                    3 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯4"
                            0 ->
                                return "fi"
                        }
                    }
                    4 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭5"
                                solfege = "♭5"
                            }
                            0 -> {
                                tempSolfege = "se"
                                solfege = "se"
                            }
                        }
                    }
                }
            }
            7 -> {
                when (letterDifference) {
                    4 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "5"
                            0 ->
                                return "sol"
                        }
                    }
                    // The semitone count here is one higher than for a plain lowered sixth (case
                    // 8). The accidental test below decides between the lowered and double-lowered
                    // names.
                    5 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                tempSolfege = "♭6"
                            0 ->
                                tempSolfege = "le"
                        }
                        if (isMajor || (note.nAccidental != Accidental.FLAT && note.nAccidental != Accidental.DOUBLE_FLAT && note.nAccidental != Accidental.NATURAL)) {
                            return tempSolfege
                        } else {
                            when (tempSolfegeMode) {
                                1 -> {
                                    tempSolfege = "𝄫6"
                                    solfege = "𝄫6"
                                }
                                0 -> {
                                    tempSolfege = "le♭"
                                    solfege = "le♭"
                                }
                            }
                        }
                    }
                }
            }
            8 -> {
                when (letterDifference) {
                    4 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯5"
                            0 ->
                                return "si"
                        }
                    }
                    5 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭6"
                                solfege = "♭6"
                            }
                            0 -> {
                                tempSolfege = "le"
                                solfege = "le"
                            }
                        }
                    }
                }
            }
            9 -> {
                when (letterDifference) {
                    5 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "6"
                            0 ->
                                return "la"
                        }
                    }
                    // The same shape as case 7/5 above, applied to the seventh: "te"/"♭7" or the
                    // double-lowered "te♭"/"𝄫7".
                    6 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                tempSolfege = "♭7"
                            0 ->
                                tempSolfege = "te"
                        }
                        if (isMajor || (note.nAccidental != Accidental.FLAT && note.nAccidental != Accidental.DOUBLE_FLAT && note.nAccidental != Accidental.NATURAL)) {
                            return tempSolfege
                        } else {
                            when (tempSolfegeMode) {
                                1 -> {
                                    tempSolfege = "𝄫7"
                                    solfege = "𝄫7"
                                }
                                0 -> {
                                    tempSolfege = "te♭"
                                    solfege = "te♭"
                                }
                            }
                        }
                    }
                }
            }
            10 -> {
                when (letterDifference) {
                    5 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "♯6"
                            0 ->
                                return "li"
                        }
                    }
                    6 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭7"
                                solfege = "♭7"
                            }
                            0 -> {
                                tempSolfege = "te"
                                solfege = "te"
                            }
                        }
                    }
                }
            }
            // A note lettered the same as the tonic but one semitone lower (11 after wrapping) is
            // a lowered tonic, not a seventh.
            11 -> {
                when (letterDifference) {
                    0 -> {
                        when (tempSolfegeMode) {
                            1 -> {
                                tempSolfege = "♭1"
                                solfege = "♭1"
                            }
                            0 -> {
                                tempSolfege = "do♭"
                                solfege = "do♭"
                            }
                        }
                    }
                    6 -> {
                        when (tempSolfegeMode) {
                            1 ->
                                return "7"
                            0 ->
                                return "ti"
                        }
                    }
                }
            }
        }
    } else { // Fixed do
        // In fixed-do mode the syllable depends only on the note's own letter and accidental; the
        // key and tonic are ignored.
        val seventhSyllable: String

        // The settings choose the seventh syllable's string resource, which lets users pick
        // between the "si" and "ti" forms.
        val fixedDoSeventhNoteSyllable = currentSetting.fixedDoSeventhNoteSyllable
        when (fixedDoSeventhNoteSyllable) {
            FixedDoSeventhNoteSyllable.SI -> seventhSyllable = context.resources.getString(R.string.name_of_solfege_si)
            FixedDoSeventhNoteSyllable.TI -> seventhSyllable = context.resources.getString(R.string.name_of_solfege_ti)
        }
        // The order matches the `letters` list above (C to B), so `letterSeedIndex` picks the
        // syllable directly; C maps to do.
        val solfegeSyllables = listOf(context.resources.getString(R.string.name_of_solfege_do), context.resources.getString(R.string.name_of_solfege_re), context.resources.getString(R.string.name_of_solfege_mi), context.resources.getString(R.string.name_of_solfege_fa), context.resources.getString(R.string.name_of_solfege_sol), context.resources.getString(R.string.name_of_solfege_la), seventhSyllable)
        // When the notation carries a ":" part, the text after it is taken out and passed along as
        // the key-signature argument.
        val nNotationComponents = nLetterNotation.split(":")
        val origKeySignatureStr = if (nNotationComponents.size > 1) nNotationComponents[1] else ""
        // For example, a note lettered F with a SHARP accidental becomes the fa syllable followed
        // by "♯". A letter outside C–B gives index -1, and the list lookup then throws.
        solfege = solfegeSyllables[letterSeedIndex] + determineSolfegeKeySignature(origKeySignatureStr, note.nAccidental)
    }
    // This is reached by the fixed-do path and by the relative branches that only assign a value.
    // The relative branches that return early skip it.
    return solfege
}

/**
 * Turns an accidental into its musical symbol. NONE, and any other value, gives an empty string,
 * so notes without an explicit accidental get no suffix.
 */
fun determineSolfegeKeySignature(originalKeySignature: String, accidental: Accidental): String {
    val keySignatureStr: String
    when (accidental) {
        Accidental.SHARP -> keySignatureStr = "♯"
        Accidental.FLAT -> keySignatureStr = "♭"
        Accidental.NATURAL -> keySignatureStr = "♮"
        Accidental.DOUBLE_SHARP -> keySignatureStr = "𝄪"
        Accidental.DOUBLE_FLAT -> keySignatureStr = "𝄫"
        else -> keySignatureStr = ""
    }
    /*
        SHARP 0x266f U+266F
        FLAT 0x266d U+266D
        NATURAL 0x266e U+266E
        DOUBLE SHARP 0x1d12a U+1D12A
        DOUBLE FLAT 0x1d12b U+1D12B
     */
    return keySignatureStr

}

/**
 * Gives the note's first letter followed by its accidental symbol, for example "B" plus FLAT
 * giving "B♭". The octave digit is dropped.
 */
fun getLetterName(note: Note): String {
    val nNotationComponents = note.nLetterNotation.split(":")
    val origKeySignatureStr = if (nNotationComponents.size > 1) nNotationComponents[1] else ""
    return note.nLetterNotation.substring(0, 1) + determineSolfegeKeySignature(origKeySignatureStr, note.nAccidental)
}

/**
 * Only minor keys ever get an accidental from this function; major keys always return NONE.
 */
fun determineAccidental(letterSeedIndex: Int, tonicIndex: Int, isMajor: Boolean, key: Key): Accidental {
    var accidental = Accidental.NONE
    if (isMajor == false) {
        // A difference of 6 or -1 means the note's letter is one step below the tonic's letter, so
        // it is the seventh degree whether it falls above or below the tonic in `letterSeeds`.
        when (letterSeedIndex - tonicIndex) {
            6, -1 -> {
                // The natural minor scale in scale mode keeps the seventh as written in the key;
                // every other minor case raises it.
                if (!(setting.isScaleMode && setting.actualMinorScale() == MinorScale.NATURAL)) {
                    // The raise is spelled to suit the key signature. Keys with five or more
                    // sharps need a double sharp and keys with three or more flats need a natural.
                    // Everything else, for example NATURAL in minor, gets a plain sharp.
                    val keyNeedDoubleSharp = listOf(Key.SHARP_5, Key.SHARP_6, Key.SHARP_7)
                    val keyNeedFlat = listOf(Key.FLAT_3, Key.FLAT_4, Key.FLAT_5, Key.FLAT_6, Key.FLAT_7)
                    if (keyNeedDoubleSharp.contains(key)) {
                        accidental = Accidental.DOUBLE_SHARP
                    } else if (keyNeedFlat.contains(key)) {
                        accidental = Accidental.NATURAL
                    } else {
                        accidental = Accidental.SHARP
                    }
                }
            }
        }
    }
    return accidental
}

/**
 * Returns a horizontal offset of 2 for the listed low notes of each clef and 0 otherwise. The
 * lists are the lower half of the sets in `additionalLineNeeded`, so notes above the staff get no
 * shift.
 */
fun xPositionAdjustmentForLine(letterName: String, clef: Clef) : Int {
    val trebleLetterName = listOf("E3", "F3", "G3", "A3", "B3", "C4")
    val bassLetterName = listOf("G1", "A1", "B1", "C2", "D2", "E2")
    val sopranoLetterName = listOf("F3", "G3", "A3")
    val altoLetterName = listOf("F2", "G2", "A2", "B2", "C3", "D3")
    val tenorLetterName = listOf("D2", "E2", "F2", "G2", "A2", "B2")
    val baritoneLetterName = listOf("E2", "F2", "G2")

    // Matching is by exact string, so the argument must be a bare letter and octave such as "E3";
    // text with an accidental or a ":" part will not match.
    if (clef == Clef.TREBLE && trebleLetterName.contains(letterName)) {
        return 2
    } else if (clef == Clef.BASS && bassLetterName.contains(letterName)) {
        return 2
    } else if (clef == Clef.SOPRANO && sopranoLetterName.contains(letterName)) {
        return 2
    } else if (clef == Clef.ALTO && altoLetterName.contains(letterName)) {
        return 2
    } else if (clef == Clef.TENOR && tenorLetterName.contains(letterName)) {
        return 2
    } else if (clef == Clef.BARITONE && baritoneLetterName.contains(letterName)) {
        return 2
    }
    return 0
}

/**
 * True for the listed notes below and above the staff of each clef. For example, treble covers
 * "E3"–"C4" and "A5"–"C6", and any other name returns false.
 */
fun additionalLineNeeded(letterName: String, clef: Clef) : Boolean {
    val trebleLetterName = listOf("E3", "F3", "G3", "A3", "B3", "C4", "A5", "B5", "C6")
    val bassLetterName = listOf("G1", "A1", "B1", "C2", "D2", "E2", "C4", "D4", "E4")
    val sopranoLetterName = listOf("F3", "G3", "A3", "F5", "G5", "A5")
    val altoLetterName = listOf("F2", "G2", "A2", "B2", "C3", "D3", "B4", "C5", "D5")
    val tenorLetterName = listOf("D2", "E2", "F2", "G2", "A2", "B2", "G4", "A4", "B4")
    val baritoneLetterName = listOf("E2", "F2", "G2", "E4", "F4", "G4")

    // The `when` covers all six clefs, so the compiler accepts it as an expression with no `else`
    // branch.
    return when (clef) {
        Clef.TREBLE-> trebleLetterName.contains(letterName)
        Clef.BASS-> bassLetterName.contains(letterName)
        Clef.SOPRANO-> sopranoLetterName.contains(letterName)
        Clef.ALTO-> altoLetterName.contains(letterName)
        Clef.TENOR-> tenorLetterName.contains(letterName)
        Clef.BARITONE-> baritoneLetterName.contains(letterName)
    }
}

/**
 * An explicit UP or DOWN stem decides unless `ignoreStemProperty` is true. Any other stem value,
 * or ignoring the property, falls through to a rule based on the clef and pitch.
 */
fun useDownStem(note: Note, clef: Clef, ignoreStemProperty: Boolean) = if (ignoreStemProperty == false && note.nStem == Stem.UP) false
    else if (ignoreStemProperty == false && note.nStem == Stem.DOWN) true
    else {
        // The spelled letter and octave are taken from before any ":" and are compared only in the
        // exact-pitch clause below.
        val letterNotationComponent = note.nLetterNotation.split(":").first()
        val pitch: Double = note.nPitch
        when (clef) {
            // Notes at or above the clef's threshold get down stems. The second clause also counts
            // the one pitch value listed when it is spelled with the threshold's letter, so the
            // decision depends on spelling as well as pitch.
            Clef.TREBLE -> {
                pitch >= PITCH_VALUE_B4 || (pitch == 70.0 && letterNotationComponent == "B4") // B4
            }
            Clef.BASS -> {
                pitch >= PITCH_VALUE_D3 || (pitch == 49.0 && letterNotationComponent == "D3") // D3
            }
            Clef.SOPRANO -> {
                pitch >= PITCH_VALUE_G4 || (pitch == 66.0 && letterNotationComponent == "G4") // G4
            }
            Clef.ALTO -> {
                pitch >= PITCH_VALUE_C4 || (pitch == 59.0 && letterNotationComponent == "C4") // C4
            }
            Clef.TENOR -> {
                pitch >= PITCH_VALUE_A3 || (pitch == 56.0 && letterNotationComponent == "A3") // A3
            }
            Clef.BARITONE -> {
                pitch >= PITCH_VALUE_F3 || (pitch == 52.0 && letterNotationComponent == "F3") // F3
            }
        }
    }

/**
 * Lets a group of notes share one stem direction based on their average pitch, so the caller's
 * explicit stem still wins when it is UP or DOWN.
 */
fun useDownStemWithNotesAveragePitch(averagePitch: Double, key: Key, clef:Clef, stem: Stem): Boolean {
    val letterNotation = convertPitchToLetterNotation(averagePitch, key, false)
    // The throwaway quarter note carries only what `useDownStem` reads: its spelling, pitch and
    // stem. `ignoreStemProperty` is false, so the caller's stem takes part.
    return useDownStem(Note(letterNotation, averagePitch, 1.0, 0.0, Accidental.NONE, Beam.BLANK, Beam.BLANK, stem, NoteType.QUARTER, Tie.BLANK, Tuplet.BLANK, false), clef, false)
}

/**
 * Subtracts the settings' octave shift and instrument offset from the pitch, and the caller gets
 * the adjusted value.
 */
fun adjustPitchBasedOnOctaveAndInstrumentChoices(originalPitch: Double): Double {
    val currentSetting = setting
    val octave = currentSetting.octaveAdjustment
    val instrument = currentSetting.instrumentAdjustment
    // Each octave step is 12 semitones. For example, 60.0 with octave 1 becomes 48.0.
    val octaveAdjustedPitch = originalPitch - octave * 12f
    // Instrument offsets are zero or negative, so subtracting them raises the pitch. Continuing
    // the example, BFLAT (-2) turns 48.0 into 50.0.
    val instrumentAdjustedPitch = octaveAdjustedPitch - getInstrumentInt(instrument)
    return instrumentAdjustedPitch
}

/**
 * Picks the toolbar colour from the current practice mode.
 */
fun getToolbarColor(context: Context) : Int {
    val currentSetting = setting
    // Branches are checked in order: flagged mode first, then the steps course, then scale mode,
    // so a session in more than one mode shows only the earliest match.
    return when {
        currentSetting.inFlaggedMode() -> {
            ContextCompat.getColor(context, R.color.royalYellowColor)
        }
        currentSetting.inStepsCourseMode() -> {
            if (currentSetting.stepsMode == StepsMode.REAL) {
                ContextCompat.getColor(context, R.color.lightGreenColor)
            } else {
                ContextCompat.getColor(context, R.color.colorPrimary)
            }
        }
        currentSetting.isScaleMode -> {
            ContextCompat.getColor(context, R.color.lightGreenColor)
        }
        else -> {
            ContextCompat.getColor(context, R.color.colorPrimary)
        }
    }
}

/**
 * Maps each report level to its string resource; the two introductory levels use short labels.
 */
fun getDisplayValueForReportLevel(reportLevel: ReportLevel, context: Context) : String {
    val displayValueId = when (reportLevel) {
        ReportLevel.ALL -> R.string.level_all
        ReportLevel.SCALE -> R.string.level_scale
        ReportLevel.INTRODUCTORY -> R.string.level_introductory_i_short
        ReportLevel.INTRODUCTORY_II -> R.string.level_introductory_ii_short
        ReportLevel.EASY -> R.string.level_easy
        ReportLevel.MODERATE -> R.string.level_moderate
        ReportLevel.DIFFICULT -> R.string.level_difficult
        ReportLevel.CUSTOM -> R.string.level_others
    }
    return context.resources.getString(displayValueId)
}

/**
 * Semitone offsets, each zero or negative, used by `adjustPitchBasedOnOctaveAndInstrumentChoices`.
 */
fun getInstrumentInt(instrument: Instrument) = when (instrument) {
    Instrument.NONE -> 0
    Instrument.BFLAT -> -2
    Instrument.A -> -3
    Instrument.F -> -7
    Instrument.EFLAT -> -9
}

/**
 * Styles the today-count badge to match the mode and shows today's total. A null view skips the UI
 * updates, but the report lookup still runs.
 */
fun updateTodayCount(todayCountText: TextView?, context: Context) {
    val currentSetting = setting
    // Unlike `getToolbarColor`, there is no steps-course case here, so steps mode gets the default
    // background unless scale or flagged mode applies.
    todayCountText?.background = when {
        currentSetting.inFlaggedMode() -> {
            ContextCompat.getDrawable(context, R.drawable.today_count_background_yellow)
        }
        currentSetting.isScaleMode -> {
            ContextCompat.getDrawable(context, R.drawable.today_count_background_green)
        }
        else -> {
            ContextCompat.getDrawable(context, R.drawable.today_count_background)
        }
    }

    // Only the last daily report is checked, which assumes the list is kept in date order with
    // today's report at the end.
    val reportDataDaily = currentSetting.reportDataDaily
    // An empty list gives null, which hides the badge below.
    val todayReport = if (reportDataDaily.size > 0) reportDataDaily[reportDataDaily.size - 1] else null
    val todayTimestamp = Calendar.getInstance().time
    val today = dateFormatter.format(todayTimestamp)
    // The stored date is compared as text with today formatted by the shared `dateFormatter`, so
    // both must use the same pattern.
    if (todayReport != null && todayReport.date == today) {
        val levelData = todayReport.levelsData[ReportLevel.ALL]
        // Throws if today's report lacks the ALL level or its COUNT entry.
        val todayCount = levelData!![ReportKey.COUNT]!!

        // A count of zero hides the badge, and it is only shown from the first attempt of the day.
        if (todayCount == 0) {
            todayCountText?.visibility = View.INVISIBLE
        } else if (todayCount >= 1000) {
            todayCountText?.visibility = View.VISIBLE
            todayCountText?.text = "---"
        } else {
            todayCountText?.visibility = View.VISIBLE
            todayCountText?.text = "$todayCount"
        }
    } else {
        todayCountText?.visibility = View.INVISIBLE
    }
}
