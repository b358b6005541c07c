/*
 * Holds the raw text fields read for one MusicXML note, then derives a numeric pitch from them.
 * Callers fill the fields first and must call parsePostProcess afterwards, because pitchValue
 * stays NaN until then.
 */
package com.daldavel.android.sightsinging.steps.musicxmlparser

import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.convertLetterNotationToNaturalPitch

data class NoteData(
    var pitchStep: String = "",
    var pitchOctave: String = "",
    var pitchAlter: String = "",
    var pitchValue: Double = Double.NaN,
    var duration: String = "",
    var rest: Boolean = false,
    var beam: String = "",
    var beamSecond: String = "",
    var stem: String = "",
    var type: String = "",
    var accidental: String = "",
    var tie: String = "",
    var tuplet: String = "",
    var hasDot: Boolean = false,
) {
    fun isRest() = rest

    fun parsePostProcess() {
        pitchValue = if (rest) {
            Double.NaN
        } else {
            val naturalPitch = convertLetterNotationToNaturalPitch(pitchStep + pitchOctave)
            // A blank or non-numeric alter keeps the natural pitch; otherwise the alter is added
            // to it, so an alter of "-1" gives the natural pitch minus 1.
            if (pitchAlter.isBlank() || pitchAlter.toDoubleOrNull() == null) naturalPitch else naturalPitch + pitchAlter.toDouble()
        }

        // A rest with no type is given the whole-note type, so after this call every rest has a
        // type.
        if (rest && type.isBlank()) type = NoteType.WHOLE.value
    }
}
