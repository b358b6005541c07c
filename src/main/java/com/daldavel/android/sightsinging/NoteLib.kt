package com.daldavel.android.sightsinging

import android.util.Log

// tag for logging
private const val TAG = "NoteLib"

/*  Returns true if nth sharp exist at the specified key (1 = '#F', 2 = '#C', 3 = '#G', 4 = '#D', 5 = '#A', 6 = '#E', 7 = '#B')  */
fun nthSharpExist(n: Int, key: Key): Boolean{
    // return false if 'key' is flat or natural
    when(key){
        // Flat and natural keys leave here, so the n checks below only ever see sharp keys.
        Key.NATURAL, Key.FLAT_1, Key.FLAT_2, Key.FLAT_3,
            Key.FLAT_4, Key.FLAT_5, Key.FLAT_6, Key.FLAT_7 -> return false
        else -> {}
    }

    when(n){
        1 -> { if (key != Key.SHARP_1 && key != Key.SHARP_2 && key != Key.SHARP_3 &&
                   key != Key.SHARP_4 && key != Key.SHARP_5 && key != Key.SHARP_6 &&
                   key != Key.SHARP_7) return false }
        2 -> { if (key != Key.SHARP_2 && key != Key.SHARP_3 && key != Key.SHARP_4 &&
                   key != Key.SHARP_5 && key != Key.SHARP_6 && key != Key.SHARP_7) return false }
        3 -> { if (key != Key.SHARP_3 && key != Key.SHARP_4 && key != Key.SHARP_5 &&
                   key != Key.SHARP_6 && key != Key.SHARP_7) return false }
        4 -> { if (key != Key.SHARP_4 && key != Key.SHARP_5 && key != Key.SHARP_6 &&
                   key != Key.SHARP_7) return false }
        5 -> { if (key != Key.SHARP_5 && key != Key.SHARP_6 && key != Key.SHARP_7) return false }
        6 -> { if (key != Key.SHARP_6&& key != Key.SHARP_7) return false }
        7 -> { if (key != Key.SHARP_7) return false }
        else -> {
            // An n outside 1 to 7 is logged and reported as absent, never thrown.
            Log.w(TAG, "[Warning] The value of 'n' for nthSharpExist() should be between 1 and 7: $n")
            return false }
    }

    return true // true for the other keys
}

/*  Returns true if nth flat exist at the specified key (1 = 'bB', 2 = 'bE', 3 = 'bA', 4 = 'bD', 5 = 'bG', 6 = 'bC', 7 = 'bF')  */
fun nthFlatExist(n: Int, key: Key): Boolean{
    // return false if 'key' is sharp or natural
    when(key){
        // Sharp and natural keys leave here, so the n checks below only ever see flat keys.
        Key.NATURAL, Key.SHARP_1, Key.SHARP_2, Key.SHARP_3,
            Key.SHARP_4, Key.SHARP_5, Key.SHARP_6, Key.SHARP_7 -> return false
        else -> {}
    }

    when(n){
        1 -> { if (key != Key.FLAT_1 && key != Key.FLAT_2 && key != Key.FLAT_3 &&
                   key != Key.FLAT_4 && key != Key.FLAT_5 && key != Key.FLAT_6 &&
                   key != Key.FLAT_7) return false }
        2 -> { if (key != Key.FLAT_2 && key != Key.FLAT_3 && key != Key.FLAT_4 &&
                   key != Key.FLAT_5 && key != Key.FLAT_6 && key != Key.FLAT_7) return false }
        3 -> { if (key != Key.FLAT_3 && key != Key.FLAT_4 && key != Key.FLAT_5 &&
                   key != Key.FLAT_6 && key != Key.FLAT_7) return false }
        4 -> { if (key != Key.FLAT_4 && key != Key.FLAT_5 && key != Key.FLAT_6 &&
                   key != Key.FLAT_7) return false }
        5 -> { if (key != Key.FLAT_5 && key != Key.FLAT_6 && key != Key.FLAT_7) return false }
        6 -> { if (key != Key.FLAT_6 && key != Key.FLAT_7) return false }
        7 -> { if (key != Key.FLAT_7) return false }
        else -> {
            // An n outside 1 to 7 is logged and reported as absent, never thrown.
            Log.w(TAG, "[Warning] The value of 'n' for nthFlatExist() should be between 1 and 7: $n")
            return false }
    }

    return true // true for the other keys
}

/*
* Convert from Letter Notation (e.g., C4) to Natural Pitch Number (e.g., C4 = 60)
* Note: Natural Pitch Number is pitch number without accidentals. (e.g., C4 = 60, C4:♯ = 60)
* Note: Accidentals, if any, follow a colon (:) and are ignored. (e.g., C4:♯, B4:♭)
*/
fun convertLetterNotationToNaturalPitch(letterNotation: String): Double{
    // splitToSequence always yields at least one piece, so first() does not throw, even when no
    // colon is present.
    when(letterNotation.splitToSequence(":").first()){
        "A1" -> return PITCH_VALUE_A1
        "A2" -> return PITCH_VALUE_A2
        "A3" -> return PITCH_VALUE_A3
        "A4" -> return PITCH_VALUE_A4
        "A5" -> return PITCH_VALUE_A5
        "B1" -> return PITCH_VALUE_B1
        "B2" -> return PITCH_VALUE_B2
        "B3" -> return PITCH_VALUE_B3
        "B4" -> return PITCH_VALUE_B4
        "B5" -> return PITCH_VALUE_B5
        "C2" -> return PITCH_VALUE_C2
        "C3" -> return PITCH_VALUE_C3
        "C4" -> return PITCH_VALUE_C4
        "C5" -> return PITCH_VALUE_C5
        "C6" -> return PITCH_VALUE_C6
        "D2" -> return PITCH_VALUE_D2
        "D3" -> return PITCH_VALUE_D3
        "D4" -> return PITCH_VALUE_D4
        "D5" -> return PITCH_VALUE_D5
        "D6" -> return PITCH_VALUE_D6
        "E1" -> return PITCH_VALUE_E1
        "E2" -> return PITCH_VALUE_E2
        "E3" -> return PITCH_VALUE_E3
        "E4" -> return PITCH_VALUE_E4
        "E5" -> return PITCH_VALUE_E5
        "E6" -> return PITCH_VALUE_E6
        "F1" -> return PITCH_VALUE_F1
        "F2" -> return PITCH_VALUE_F2
        "F3" -> return PITCH_VALUE_F3
        "F4" -> return PITCH_VALUE_F4
        "F5" -> return PITCH_VALUE_F5
        "F6" -> return PITCH_VALUE_F6
        "G1" -> return PITCH_VALUE_G1
        "G2" -> return PITCH_VALUE_G2
        "G3" -> return PITCH_VALUE_G3
        "G4" -> return PITCH_VALUE_G4
        "G5" -> return PITCH_VALUE_G5
    }
    return Double.NaN
}

/*
* Convert from Letter Notation (e.g., C4, B4) to Actual Pitch Number in the given key (e.g., C4 = 60, C4 with C♯ in the key = 61)
* Note: Accidentals, if any, follow a colon (:) and are ignored. (e.g., C4:♯, B4:♭)
*/
fun convertLetterNotationToActualPitch(letterNotation: String, key: Key): Double{
    when(letterNotation.splitToSequence(":").first()){
        "A1" -> {
            // A is lowered by the third flat and raised by the fifth sharp: A4 gives 68.0 in
            // FLAT_3 and 70.0 in SHARP_5.
            if(nthFlatExist(3, key)) return 32.0
            else if(nthSharpExist(5, key)) return 34.0
            else return 33.0 }
        "A2" -> {
            if(nthFlatExist(3, key)) return 44.0
            else if(nthSharpExist(5, key)) return 46.0
            else return 45.0 }
        "A3" -> {
            if(nthFlatExist(3, key)) return 56.0
            else if(nthSharpExist(5, key)) return 58.0
            else return 57.0 }
        "A4" -> {
            if(nthFlatExist(3, key)) return 68.0
            else if(nthSharpExist(5, key)) return 70.0
            else return 69.0 }
        "A5" -> {
            if(nthFlatExist(3, key)) return 80.0
            else if(nthSharpExist(5, key)) return 82.0
            else return 81.0 }
        "B1" -> {
            if(nthFlatExist(1, key)) return 34.0
            else if(nthSharpExist(7, key)) return 36.0
            else return 35.0 }
        "B2" -> {
            if(nthFlatExist(1, key)) return 46.0
            else if(nthSharpExist(7, key)) return 48.0
            else return 47.0 }
        "B3" -> {
            // B3 in SHARP_7 gives 60.0, the same number as C4, so a shift can cross into the next
            // octave.
            if(nthFlatExist(1, key)) return 58.0
            else if(nthSharpExist(7, key)) return 60.0
            else return 59.0 }
        "B4" -> {
            if(nthFlatExist(1, key)) return 70.0
            else if(nthSharpExist(7, key)) return 72.0
            else return 71.0 }
        "B5" -> {
            if(nthFlatExist(1, key)) return 82.0
            else if(nthSharpExist(7, key)) return 84.0
            else return 83.0 }
        "C2" -> {
            if(nthSharpExist(2, key)) return 37.0
            else if(nthFlatExist(6, key)) return 35.0
            else return 36.0 }
        "C3" -> {
            if(nthSharpExist(2, key)) return 49.0
            else if(nthFlatExist(6, key)) return 47.0
            else return 48.0 }
        "C4" -> {
            if(nthSharpExist(2, key)) return 61.0
            else if(nthFlatExist(6, key)) return 59.0
            else return 60.0 }
        "C5" -> {
            if(nthSharpExist(2, key)) return 73.0
            else if(nthFlatExist(6, key)) return 71.0
            else return 72.0 }
        "C6" -> {
            if(nthSharpExist(2, key)) return 85.0
            else if(nthFlatExist(6, key)) return 83.0
            else return 84.0 }
        "D2" -> {
            if(nthSharpExist(4, key)) return 39.0
            else if(nthFlatExist(4, key)) return 37.0
            else return 38.0 }
        "D3" -> {
            if(nthSharpExist(4, key)) return 51.0
            else if(nthFlatExist(4, key)) return 49.0
            else return 50.0 }
        "D4" -> {
            if(nthSharpExist(4, key)) return 63.0
            else if(nthFlatExist(4, key)) return 61.0
            else return 62.0 }
        "D5" -> {
            if(nthSharpExist(4, key)) return 75.0
            else if(nthFlatExist(4, key)) return 73.0
            else return 74.0 }
        "D6" -> {
            if(nthSharpExist(4, key)) return 87.0
            else if(nthFlatExist(4, key)) return 85.0
            else return 86.0 }
        "E1" -> {
            if(nthFlatExist(2, key)) return 27.0
            else if(nthSharpExist(6, key)) return 29.0
            else return 28.0 }
        "E2" -> {
            if(nthFlatExist(2, key)) return 39.0
            else if(nthSharpExist(6, key)) return 41.0
            else return 40.0 }
        "E3" -> {
            if(nthFlatExist(2, key)) return 51.0
            else if(nthSharpExist(6, key)) return 53.0
            else return 52.0 }
        "E4" -> {
            if(nthFlatExist(2, key)) return 63.0
            else if(nthSharpExist(6, key)) return 65.0
            else return 64.0 }
        "E5" -> {
            if(nthFlatExist(2, key)) return 75.0
            else if(nthSharpExist(6, key)) return 77.0
            else return 76.0 }
        "E6" -> {
            if(nthFlatExist(2, key)) return 87.0
            else if(nthSharpExist(6, key)) return 89.0
            else return 88.0 }
        "F1" -> {
            if(nthSharpExist(1, key)) return 30.0
            else if(nthFlatExist(7, key)) return 28.0
            else return 29.0 }
        "F2" -> {
            if(nthSharpExist(1, key)) return 42.0
            else if(nthFlatExist(7, key)) return 40.0
            else return 41.0 }
        "F3" -> {
            if(nthSharpExist(1, key)) return 54.0
            else if(nthFlatExist(7, key)) return 52.0
            else return 53.0 }
        "F4" -> {
            if(nthSharpExist(1, key)) return 66.0
            else if(nthFlatExist(7, key)) return 64.0
            else return 65.0 }
        "F5" -> {
            if(nthSharpExist(1, key)) return 78.0
            else if(nthFlatExist(7, key)) return 76.0
            else return 77.0 }
        "F6" -> {
            if(nthSharpExist(1, key)) return 90.0
            else if(nthFlatExist(7, key)) return 88.0
            else return 89.0 }
        "G1" -> {
            if(nthSharpExist(3, key)) return 32.0
            else if(nthFlatExist(5, key)) return 30.0
            else return 31.0 }
        "G2" -> {
            if(nthSharpExist(3, key)) return 44.0
            else if(nthFlatExist(5, key)) return 42.0
            else return 43.0 }
        "G3" -> {
            if(nthSharpExist(3, key)) return 56.0
            else if(nthFlatExist(5, key)) return 54.0
            else return 55.0 }
        "G4" -> {
            if(nthSharpExist(3, key)) return 68.0
            else if(nthFlatExist(5, key)) return 66.0
            else return 67.0 }
        "G5" -> {
            if(nthSharpExist(3, key)) return 80.0
            else if(nthFlatExist(5, key)) return 78.0
            else return 79.0 }
    }
    return Double.NaN
}

/*
* Convert from Actual Pitch Number (e.g., C4 = 60, C♯4 = 61) to Letter Notation (e.g., C4, C4:♯)
* Note: Accidentals in the return value follow a colon (:). (e.g., C4:♯, B4:♭)
* Out of range pitches give "(l)" (low) or "(h)" (high).
*/
fun convertPitchToLetterNotation(pitch: Double, key: Key, forceFlat: Boolean): String{
    when{
        pitch < PITCH_VALUE_D1_SHARP -> return "(l)"
        // 27 is the lowest named pitch, E1 lowered by the second flat. That is why the low cutoff
        // sits at 27 and not at 28.
        pitch == PITCH_VALUE_D1_SHARP -> return if(!nthFlatExist(2, key) && !forceFlat) "D1:\u266f" else "E1:\u266d"
        // forceFlat does not affect 28, 29, 35 and 36 or their octaves; those follow the key
        // alone.
        pitch == PITCH_VALUE_E1 -> return if(nthFlatExist(7, key)) "F1" else "E1"
        pitch == PITCH_VALUE_F1 -> return if(nthSharpExist(6, key)) "E1" else "F1"
        pitch == PITCH_VALUE_F1_SHARP -> return if(!nthFlatExist(5, key) && !forceFlat) "F1:\u266f" else "G1:\u266d"
        pitch == PITCH_VALUE_G1 -> return "G1"
        pitch == PITCH_VALUE_G1_SHARP -> return if(!nthFlatExist(3, key) && !forceFlat) "G1:\u266f" else "A1:\u266d"
        pitch == PITCH_VALUE_A1 -> return "A1"
        pitch == PITCH_VALUE_A1_SHARP -> return if(!nthFlatExist(1, key) && !forceFlat) "A1:\u266f" else "B1:\u266d"
        // With the sixth flat in the key, 35 is written as C2 with a flat suffix. With the seventh
        // sharp, 36 becomes plain B1.
        pitch == PITCH_VALUE_B1 -> return if(nthFlatExist(6, key)) "C2:\u266d" else "B1"
        pitch == PITCH_VALUE_C2 -> return if(!nthSharpExist(7, key)) "C2" else "B1"
        pitch == PITCH_VALUE_C2_SHARP -> return if(!nthFlatExist(4, key) && !forceFlat) "C2:\u266f" else "D2:\u266d"
        pitch == PITCH_VALUE_D2 -> return "D2"
        pitch == PITCH_VALUE_D2_SHARP -> return if(!nthFlatExist(2, key) && !forceFlat) "D2:\u266f" else "E2:\u266d"
        pitch == PITCH_VALUE_E2 -> return if(nthFlatExist(7, key)) "F2" else "E2"
        pitch == PITCH_VALUE_F2 -> return if(!nthSharpExist(6, key)) "F2" else "E2"
        pitch == PITCH_VALUE_F2_SHARP -> return if(!nthFlatExist(5, key)&& !forceFlat) "F2:\u266f" else "G2:\u266d"
        pitch == PITCH_VALUE_G2 -> return "G2"
        pitch == PITCH_VALUE_G2_SHARP -> return if(!nthFlatExist(3, key) && !forceFlat) "G2:\u266f" else "A2:\u266d"
        pitch == PITCH_VALUE_A2 -> return "A2"
        pitch == PITCH_VALUE_A2_SHARP -> return if(!nthFlatExist(1, key) && !forceFlat) "A2:\u266f" else "B2:\u266d"
        pitch == PITCH_VALUE_B2 -> return if(nthFlatExist(6, key)) "C3:\u266d" else "B2"
        pitch == PITCH_VALUE_C3 -> return if(nthSharpExist(7, key)) "B2" else "C3"
        pitch == PITCH_VALUE_C3_SHARP -> return if(!nthFlatExist(4, key) && !forceFlat) "C3:\u266f" else "D3:\u266d"
        pitch == PITCH_VALUE_D3 -> return "D3"
        pitch == PITCH_VALUE_D3_SHARP -> return if(!nthFlatExist(2, key) && !forceFlat) "D3:\u266f" else "E3:\u266d"
        pitch == PITCH_VALUE_E3 -> return if(nthFlatExist(7, key)) "F3" else "E3"
        pitch == PITCH_VALUE_F3 -> return if(!nthSharpExist(6, key)) "F3" else "E3"
        pitch == PITCH_VALUE_F3_SHARP -> return if(!nthFlatExist(5, key)&& !forceFlat) "F3:\u266f" else "G3:\u266d"
        pitch == PITCH_VALUE_G3 -> return "G3"
        pitch == PITCH_VALUE_G3_SHARP -> return if(!nthFlatExist(3, key) && !forceFlat) "G3:\u266f" else "A3:\u266d"
        pitch == PITCH_VALUE_A3 -> return "A3"
        pitch == PITCH_VALUE_A3_SHARP -> return if(!nthFlatExist(1, key) && !forceFlat) "A3:\u266f" else "B3:\u266d"
        pitch == PITCH_VALUE_B3 -> return if(nthFlatExist(6, key)) "C4:\u266d" else "B3"
        pitch == PITCH_VALUE_C4 -> return if(nthSharpExist(7, key)) "B3" else "C4"
        pitch == PITCH_VALUE_C4_SHARP -> return if(!nthFlatExist(4, key) && !forceFlat) "C4:\u266f" else "D4:\u266d"
        pitch == PITCH_VALUE_D4 -> return "D4"
        pitch == PITCH_VALUE_D4_SHARP -> return if(!nthFlatExist(2, key) && !forceFlat) "D4:\u266f" else "E4:\u266d"
        pitch == PITCH_VALUE_E4 -> return if(nthFlatExist(7, key)) "F4" else "E4"
        pitch == PITCH_VALUE_F4 -> return if(!nthSharpExist(6, key)) "F4" else "E4"
        pitch == PITCH_VALUE_F4_SHARP -> return if(!nthFlatExist(5, key)&& !forceFlat) "F4:\u266f" else "G4:\u266d"
        pitch == PITCH_VALUE_G4 -> return "G4"
        pitch == PITCH_VALUE_G4_SHARP -> return if(!nthFlatExist(3, key) && !forceFlat) "G4:\u266f" else "A4:\u266d"
        pitch == PITCH_VALUE_A4 -> return "A4"
        pitch == PITCH_VALUE_A4_SHARP -> return if(!nthFlatExist(1, key) && !forceFlat) "A4:\u266f" else "B4:\u266d"
        pitch == PITCH_VALUE_B4 -> return if(nthFlatExist(6, key)) "C5:\u266d" else "B4"
        pitch == PITCH_VALUE_C5 -> return if(nthSharpExist(7, key)) "B4" else "C5"
        pitch == PITCH_VALUE_C5_SHARP -> return if(!nthFlatExist(4, key) && !forceFlat) "C5:\u266f" else "D5:\u266d"
        pitch == PITCH_VALUE_D5 -> return "D5"
        pitch == PITCH_VALUE_D5_SHARP -> return if(!nthFlatExist(2, key) && !forceFlat) "D5:\u266f" else "E5:\u266d"
        pitch == PITCH_VALUE_E5 -> return if(nthFlatExist(7, key)) "F5" else "E5"
        pitch == PITCH_VALUE_F5 -> return if(!nthSharpExist(6, key)) "F5" else "E5"
        pitch == PITCH_VALUE_F5_SHARP -> return if(!nthFlatExist(5, key)&& !forceFlat) "F5:\u266f" else "G5:\u266d"
        pitch == PITCH_VALUE_G5 -> return "G5"
        pitch == PITCH_VALUE_G5_SHARP -> return if(!nthFlatExist(3, key) && !forceFlat) "G5:\u266f" else "A5:\u266d"
        pitch == PITCH_VALUE_A5 -> return "A5"
        pitch == PITCH_VALUE_A5_SHARP -> return if(!nthFlatExist(1, key) && !forceFlat) "A5:\u266f" else "B5:\u266d"
        pitch == PITCH_VALUE_B5 -> return if(nthFlatExist(6, key)) "C6:\u266d" else "B5"
        pitch == PITCH_VALUE_C6 -> return if(nthSharpExist(7, key)) "B5" else "C6"
        pitch == PITCH_VALUE_C6_SHARP -> return if(!nthFlatExist(4, key) && !forceFlat) "C6:\u266f" else "D6:\u266d"
        pitch == PITCH_VALUE_D6 -> return "D6"
        pitch == PITCH_VALUE_D6_SHARP -> return if(!nthFlatExist(2, key) && !forceFlat) "D6:\u266f" else "E6:\u266d"
        pitch == PITCH_VALUE_E6 -> return if(nthFlatExist(7, key)) "F6" else "E6"
        pitch == PITCH_VALUE_F6 -> return if(nthSharpExist(6, key)) "E6" else "F6"
        pitch == PITCH_VALUE_F6_SHARP -> return if(!nthFlatExist(5, key)&& !forceFlat) "F6:\u266f" else "G6:\u266d"
        pitch > PITCH_VALUE_F6_SHARP -> return "(h)"
    }
    return ""
}

/*  Quantize pitch to the nearest integer (0.0 for Double.NaN or below range, 100.0 above range) */
fun classifyPitch(pitch: Double): Double{
    when{
        // This test must come first. Every comparison with NaN is false, so NaN would otherwise
        // fall through to 100.0.
        pitch.isNaN() -> return 0.0
        pitch < 26.50 -> return 0.0
        pitch < 27.50 -> return PITCH_VALUE_D1_SHARP
        pitch < 28.50 -> return PITCH_VALUE_E1
        pitch < 29.50 -> return PITCH_VALUE_F1
        pitch < 30.50 -> return PITCH_VALUE_F1_SHARP
        pitch < 31.50 -> return PITCH_VALUE_G1
        pitch < 32.50 -> return PITCH_VALUE_G1_SHARP
        pitch < 33.50 -> return PITCH_VALUE_A1
        pitch < 34.50 -> return PITCH_VALUE_A1_SHARP
        pitch < 35.50 -> return PITCH_VALUE_B1
        pitch < 36.50 -> return PITCH_VALUE_C2
        pitch < 37.50 -> return PITCH_VALUE_C2_SHARP
        pitch < 38.50 -> return PITCH_VALUE_D2
        pitch < 39.50 -> return PITCH_VALUE_D2_SHARP
        pitch < 40.50 -> return PITCH_VALUE_E2
        pitch < 41.50 -> return PITCH_VALUE_F2
        pitch < 42.50 -> return PITCH_VALUE_F2_SHARP
        pitch < 43.50 -> return PITCH_VALUE_G2
        pitch < 44.50 -> return PITCH_VALUE_G2_SHARP
        pitch < 45.50 -> return PITCH_VALUE_A2
        pitch < 46.50 -> return PITCH_VALUE_A2_SHARP
        pitch < 47.50 -> return PITCH_VALUE_B2
        pitch < 48.50 -> return PITCH_VALUE_C3
        pitch < 49.50 -> return PITCH_VALUE_C3_SHARP
        pitch < 50.50 -> return PITCH_VALUE_D3
        pitch < 51.50 -> return PITCH_VALUE_D3_SHARP
        pitch < 52.50 -> return PITCH_VALUE_E3
        pitch < 53.50 -> return PITCH_VALUE_F3
        pitch < 54.50 -> return PITCH_VALUE_F3_SHARP
        pitch < 55.50 -> return PITCH_VALUE_G3
        pitch < 56.50 -> return PITCH_VALUE_G3_SHARP
        pitch < 57.50 -> return PITCH_VALUE_A3
        pitch < 58.50 -> return PITCH_VALUE_A3_SHARP
        pitch < 59.50 -> return PITCH_VALUE_B3
        pitch < 60.50 -> return PITCH_VALUE_C4
        pitch < 61.50 -> return PITCH_VALUE_C4_SHARP
        pitch < 62.50 -> return PITCH_VALUE_D4
        pitch < 63.50 -> return PITCH_VALUE_D4_SHARP
        pitch < 64.50 -> return PITCH_VALUE_E4
        pitch < 65.50 -> return PITCH_VALUE_F4
        pitch < 66.50 -> return PITCH_VALUE_F4_SHARP
        pitch < 67.50 -> return PITCH_VALUE_G4
        pitch < 68.50 -> return PITCH_VALUE_G4_SHARP
        pitch < 69.50 -> return PITCH_VALUE_A4
        pitch < 70.50 -> return PITCH_VALUE_A4_SHARP
        pitch < 71.50 -> return PITCH_VALUE_B4
        pitch < 72.50 -> return PITCH_VALUE_C5
        pitch < 73.50 -> return PITCH_VALUE_C5_SHARP
        pitch < 74.50 -> return PITCH_VALUE_D5
        pitch < 75.50 -> return PITCH_VALUE_D5_SHARP
        pitch < 76.50 -> return PITCH_VALUE_E5
        pitch < 77.50 -> return PITCH_VALUE_F5
        pitch < 78.50 -> return PITCH_VALUE_F5_SHARP
        pitch < 79.50 -> return PITCH_VALUE_G5
        pitch < 80.50 -> return PITCH_VALUE_G5_SHARP
        pitch < 81.50 -> return PITCH_VALUE_A5
        pitch < 82.50 -> return PITCH_VALUE_A5_SHARP
        pitch < 83.50 -> return PITCH_VALUE_B5
        pitch < 84.50 -> return PITCH_VALUE_C6
        pitch < 85.50 -> return PITCH_VALUE_C6_SHARP
        pitch < 86.50 -> return PITCH_VALUE_D6
        pitch < 87.50 -> return PITCH_VALUE_D6_SHARP
        pitch < 88.50 -> return PITCH_VALUE_E6
        pitch < 89.50 -> return PITCH_VALUE_F6
        pitch < 90.50 -> return PITCH_VALUE_F6_SHARP
        else -> return 100.0
    }
}

/**
 * Returns the sign to set for letterNotation under key. A single sharp or flat from the suffix is
 * kept only when the key does not already alter that letter. Natural, double sharp and double flat
 * from the suffix are always kept, because no letter branch below changes them. With no suffix and
 * a key that alters the letter, NATURAL is returned unless isNaturalAlreadyHandled is true.
 * Examples: "F4:♯" gives NONE in SHARP_1 and SHARP in NATURAL, and "F4" gives NATURAL in SHARP_1.
 */
fun getAccidental(letterNotation: String, key: Key, isNaturalAlreadyHandled: Boolean): Accidental{
    // Get accidental importing from LetterNotation (e.g., "G3:♯" -> SHARP)
    var accidentalImportingFromLetterNotation = Accidental.NONE
    var accidental = Accidental.NONE
    // splitToSequence always yields at least one piece, so a count above 1 means a colon is
    // present. Only the piece right after the first colon is read.
    if(letterNotation.splitToSequence(":").count() > 1){
        when(letterNotation.splitToSequence(":").elementAt(1)){
            "\u266f"-> accidentalImportingFromLetterNotation = Accidental.SHARP
            "\u266d"-> accidentalImportingFromLetterNotation = Accidental.FLAT
            "\u266e"-> {
                accidentalImportingFromLetterNotation = Accidental.NATURAL
                accidental = Accidental.NATURAL
            }
            "\ud834\udd2a"-> {
                accidentalImportingFromLetterNotation = Accidental.DOUBLE_SHARP
                accidental = Accidental.DOUBLE_SHARP
            }
            "\ud834\udd2b"-> {
                accidentalImportingFromLetterNotation = Accidental.DOUBLE_FLAT
                accidental = Accidental.DOUBLE_FLAT
            }
            else -> {}
        }
    }

    // first() throws NoSuchElementException on an empty string. A first character other than A to
    // G leaves only what the suffix set.
    when(letterNotation.first()){
        'C'->{
            // Letter C is raised by the second sharp and lowered by the sixth flat. The other
            // branches pair their letter with its own sharp and flat numbers the same way.
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(2, key)){ // C Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(6, key)){ // C Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(2, key) || nthFlatExist(6, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
        'D'->{
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(4, key)){ // D Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(4, key)){ // D Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(4, key) || nthFlatExist(4, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
        'E'->{
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(6, key)){ // E Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(2, key)){ // E Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(6, key) || nthFlatExist(2, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
        'F'->{
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(1, key)){ // F Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(7, key)){ // F Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(1, key) || nthFlatExist(7, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
        'G'->{
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(3, key)){ // G Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(5, key)){ // G Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(3, key) || nthFlatExist(5, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
        'A'->{
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(5, key)){ // A Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(3, key)){ // A Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(5, key) || nthFlatExist(3, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
        'B'->{
            if(accidentalImportingFromLetterNotation == Accidental.SHARP && !nthSharpExist(7, key)){ // B Natural
                accidental = Accidental.SHARP
            } else if(accidentalImportingFromLetterNotation == Accidental.FLAT && !nthFlatExist(1, key)){ // B Natural
                accidental = Accidental.FLAT
            } else if(isNaturalAlreadyHandled == false && accidentalImportingFromLetterNotation == Accidental.NONE &&
                (nthSharpExist(7, key) || nthFlatExist(1, key)) ){
                // When a non-natural note changes to a natural note, "♮" must appear on the sheet.
                accidental = Accidental.NATURAL
            }
        }
    }
    return accidental
}

/**
 * Returns the sign to draw for note, given the earlier notes of its bar. Notes are matched only by
 * letter and octave, with the ":" suffix stripped, so C4 and C5 are tracked apart. Earlier notes
 * count with the nAccidental they carry in previousNotesInTheBar. The last loop step evaluates
 * note itself.
 */
fun getAppearingAccidental(note: Note, previousNotesInTheBar: List<Note>): Accidental{
    var appearingAccidental: Accidental = note.nAccidental

    // counters of the accidentals already seen in the bar, per letter notation
    var mapOfSharpCounterForPitch = mutableMapOf<String, Int?>() // LetterNotation(String) to Sharp_Count(Int)
    var mapOfFlatCounterForPitch = mutableMapOf<String, Int?>() // LetterNotation(String) to Flat_Count(Int)
    var mapOfNaturalCounterForPitch = mutableMapOf<String, Int?>() // LetterNotation(String) to Natural_Count(Int)
    var mapOfDoubleSharpCounterForPitch = mutableMapOf<String, Int?>() // LetterNotation(String) to Double_Sharp_Count(Int)
    var mapOfDoubleFlatCounterForPitch = mutableMapOf<String, Int?>() // LetterNotation(String) to Double_Flat_Count(Int)

    // walk through the previous notes, then evaluate the given note as the last step
    for(i in 0..previousNotesInTheBar.size){
        var letterNotation: String
        var accidental: Accidental

        if(i == previousNotesInTheBar.size){
            letterNotation = note.nLetterNotation.splitToSequence(":").first()
            accidental = note.nAccidental
        } else {
            letterNotation = previousNotesInTheBar[i].nLetterNotation.splitToSequence(":").first()
            accidental = previousNotesInTheBar[i].nAccidental
        }

        // update the accidentals
        when(accidental){
            Accidental.SHARP -> {
                // Only earlier notes that are not the STOP end of a tie set a counter. Note itself
                // never does, so a first sharp on note keeps the sign it came with.
                if(mapOfSharpCounterForPitch[letterNotation] == null){
                    // If no sharp is yet counted on the letter notation, count the sharp.
                    // STOP tie note should be ignored because they don't have new Note (they just extend a Note the before)
                    if(i != previousNotesInTheBar.size && previousNotesInTheBar[i].nTie != Tie.STOP) {
                        // Only null versus non-null is ever read, never the count. A non-null
                        // entry means that sign is in effect for this letterNotation. Setting one
                        // entry clears the other four, so only the latest sign is in effect.
                        mapOfSharpCounterForPitch[letterNotation] = 1
                        // reset the compatible or incompatible accidentals
                        mapOfFlatCounterForPitch[letterNotation] = null; mapOfNaturalCounterForPitch[letterNotation] = null;
                        mapOfDoubleSharpCounterForPitch[letterNotation] = null; mapOfDoubleFlatCounterForPitch[letterNotation] = null;
                    }
                } else {
                    // If the following sharp follows an existing sharp, the previous accidental is used
                    mapOfSharpCounterForPitch[letterNotation] = mapOfSharpCounterForPitch[letterNotation]!! + 1
                    // A repeat of the sign already in effect is not drawn again. After C4:♯
                    // earlier in the bar, a second sharp C4 gets NONE.
                    if(i == previousNotesInTheBar.size) appearingAccidental = Accidental.NONE
                }
            }
            Accidental.FLAT -> {
                if(mapOfFlatCounterForPitch[letterNotation] == null){
                    // If no flat is yet counted on the letter notation, count the flat.
                    // STOP tie note should be ignored because they don't have new Note (they just extend a Note the before)
                    if(i != previousNotesInTheBar.size && previousNotesInTheBar[i].nTie != Tie.STOP) {
                        mapOfFlatCounterForPitch[letterNotation] = 1
                        // reset the compatible or incompatible accidentals
                        mapOfSharpCounterForPitch[letterNotation] = null; mapOfNaturalCounterForPitch[letterNotation] = null;
                        mapOfDoubleSharpCounterForPitch[letterNotation] = null; mapOfDoubleFlatCounterForPitch[letterNotation] = null;
                    }
                } else {
                    // If the following flat follows an existing flat, the previous accidental is used
                    mapOfFlatCounterForPitch[letterNotation] = mapOfFlatCounterForPitch[letterNotation]!! + 1
                    if(i == previousNotesInTheBar.size) appearingAccidental = Accidental.NONE
                }
            }
            Accidental.NATURAL -> {
                if(mapOfNaturalCounterForPitch[letterNotation] == null){
                    // If no natural is yet counted on the letter notation, count the natural.
                    // STOP tie note should be ignored because they don't have new Note (they just extend a Note the before)
                    if(i != previousNotesInTheBar.size && previousNotesInTheBar[i].nTie != Tie.STOP) {
                        mapOfNaturalCounterForPitch[letterNotation] = 1
                        // reset the compatible or incompatible accidentals
                        mapOfSharpCounterForPitch[letterNotation] = null; mapOfFlatCounterForPitch[letterNotation] = null;
                        mapOfDoubleSharpCounterForPitch[letterNotation] = null; mapOfDoubleFlatCounterForPitch[letterNotation] = null;
                    }
                } else {
                    // If the following natural follows an existing natural, the previous accidental is used
                    mapOfNaturalCounterForPitch[letterNotation] = mapOfNaturalCounterForPitch[letterNotation]!! + 1
                    if(i == previousNotesInTheBar.size) appearingAccidental = Accidental.NONE
                }
            }
            Accidental.DOUBLE_SHARP -> {
                if(mapOfDoubleSharpCounterForPitch[letterNotation] == null){
                    // If no double sharp is yet counted on the letter notation, count the double sharp.
                    // STOP tie note should be ignored because they don't have new Note (they just extend a Note the before)
                    if(i != previousNotesInTheBar.size && previousNotesInTheBar[i].nTie != Tie.STOP) {
                        mapOfDoubleSharpCounterForPitch[letterNotation] = 1
                        // reset the compatible or incompatible accidentals
                        mapOfSharpCounterForPitch[letterNotation] = null; mapOfFlatCounterForPitch[letterNotation] = null; mapOfNaturalCounterForPitch[letterNotation] = null;
                        mapOfDoubleFlatCounterForPitch[letterNotation] = null;
                    }
                } else {
                    // If the following double sharp follows an existing double sharp, the previous accidental is used
                    mapOfDoubleSharpCounterForPitch[letterNotation] = mapOfDoubleSharpCounterForPitch[letterNotation]!! + 1
                    if(i == previousNotesInTheBar.size) appearingAccidental = Accidental.NONE
                }
            }
            Accidental.DOUBLE_FLAT -> {
                if(mapOfDoubleFlatCounterForPitch[letterNotation] == null){
                    // If no double flat is yet counted on the letter notation, count the double flat.
                    // STOP tie note should be ignored because they don't have new Note (they just extend a Note the before)
                    if(i != previousNotesInTheBar.size && previousNotesInTheBar[i].nTie != Tie.STOP) {
                        mapOfDoubleFlatCounterForPitch[letterNotation] = 1
                        // reset the compatible or incompatible accidentals
                        mapOfSharpCounterForPitch[letterNotation] = null; mapOfFlatCounterForPitch[letterNotation] = null; mapOfNaturalCounterForPitch[letterNotation] = null;
                        mapOfDoubleSharpCounterForPitch[letterNotation] = null;
                    }
                } else {
                    // If the following double flat follows an existing double flat, the previous accidental is used
                    mapOfDoubleFlatCounterForPitch[letterNotation] = mapOfDoubleFlatCounterForPitch[letterNotation]!! + 1
                    if(i == previousNotesInTheBar.size) appearingAccidental = Accidental.NONE
                }
            }
            Accidental.NONE -> {
                // With no sign of its own, note returns to the key's pitch, so the sign that
                // undoes the earlier one is drawn. After a sharp or flat that is a natural. After
                // a double sharp it is a sharp, and after a double flat a flat.
                if(i == previousNotesInTheBar.size) {
                    // If there is any incompatible accidental, need to show natural sign
                    if(mapOfSharpCounterForPitch[letterNotation] != null || mapOfFlatCounterForPitch[letterNotation] != null){
                        appearingAccidental = Accidental.NATURAL

                    } else if(mapOfDoubleSharpCounterForPitch[letterNotation] != null){
                        appearingAccidental = Accidental.SHARP

                    } else if(mapOfDoubleFlatCounterForPitch[letterNotation] != null){
                        appearingAccidental = Accidental.FLAT

                    } else if(mapOfNaturalCounterForPitch[letterNotation] != null){
                        // After an earlier natural, the sign comes back from note's own suffix.
                        // With no suffix, or a natural suffix, the result stays NONE.
                        var accidentalImportingFromLetterNotation = if(note.nLetterNotation.splitToSequence(":").count() > 1)
                            note.nLetterNotation.splitToSequence(":").elementAt(1) else ""
                        when(accidentalImportingFromLetterNotation){
                            "\u266f"-> appearingAccidental = Accidental.SHARP
                            "\u266d"-> appearingAccidental = Accidental.FLAT
                            "\ud834\udd2a"-> appearingAccidental = Accidental.DOUBLE_SHARP
                            "\ud834\udd2b"-> appearingAccidental = Accidental.DOUBLE_FLAT
                        }
                    }

                }

                // remove the accidentals (as it comes to next letterNotation, previous accidentals should not be considered)
                mapOfSharpCounterForPitch[letterNotation] = null; mapOfFlatCounterForPitch[letterNotation] = null; mapOfNaturalCounterForPitch[letterNotation] = null;
                mapOfDoubleSharpCounterForPitch[letterNotation] = null; mapOfDoubleFlatCounterForPitch[letterNotation] = null;
            }
            else -> {}
        }

        if(i == previousNotesInTheBar.size) return appearingAccidental
    }
    return appearingAccidental
}

/**
 * Returns copies of notes with nAccidental replaced by the sign to draw. Notes are grouped into
 * bars by summing nLength up to quarterNotePerBar. Each note is compared with the unadjusted
 * originals before it in its bar.
 */
fun adjustAppearingAccidentals(notes: List<Note>, key: Key, quarterNotePerBar: Double): List<Note>{
    var newNoteArray = arrayListOf<Note>()
    var tempNoteArray = arrayListOf<Note>()
    var i=0; var j=0; var totalLength=0.0
    for(note in notes){
        tempNoteArray.add(note)
        i++; totalLength+=note.nLength
        // tempNoteArray already holds note, so subList(0, i - 1) is the bar's notes before it. At
        // the third note of a bar, i is 3 and the sublist covers indexes 0 and 1.
        val newNote = note.copy()

        // adjust the appearing accidentals based on previous notes
        newNote.nAccidental = getAppearingAccidental(newNote, tempNoteArray.subList(0, i-1))
        // if the first note of the bar is STOP of tie following a START, its accidental should be removed
        if(i==1 && note.nTie == Tie.STOP){
            // j counts the notes already emitted, so newNoteArray[j - 1] is the last note of the
            // previous bar. A START there means this note only carries that pitch across the
            // barline, so it draws no sign.
            if(newNoteArray[j-1].nTie == Tie.START){
                // STOP tie should rely on the accidental with original Natural. As other accidentals are already applied on START tie.
                newNote.nAccidental = Accidental.NONE
            }
        }

        newNoteArray.add( newNote )

        // reset counter if reached per-bar total length
        if(totalLength-quarterNotePerBar > -DOUBLE_COMPARISON_ERROR){
            // Starting from an empty list means signs never carry across a barline.
            tempNoteArray = arrayListOf<Note>()
            i=0 // reset local counter per bar
            totalLength=0.0
        }
        j++
    }
    return newNoteArray
}
