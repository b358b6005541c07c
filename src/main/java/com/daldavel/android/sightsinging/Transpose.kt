package com.daldavel.android.sightsinging

/**
 * Moves notes written in fromKey (major or minor) to toKey, keeping their rhythm. Every note moves
 * by the letters and semitones between the two tonics of the current clef, so its degree in the
 * scale stays the same. Empty when a note would leave the clef's range or need more than a double
 * sharp or flat.
 */
fun transpose(notes: List<Note>, fromKey: Key, fromIsMajor: Boolean, toKey: Key, toIsMajor: Boolean): List<Note> {
    val clef = setting.actualClef()
    val fromTonic = letterSeeds[getTonicIndexForLetterSeeds(clef, fromKey, fromIsMajor)]
    val toTonic = letterSeeds[getTonicIndexForLetterSeeds(clef, toKey, toIsMajor)]
    val letterShift = letterStep(toTonic) - letterStep(fromTonic)
    val pitchShift = convertLetterNotationToActualPitch(toTonic, toKey) - convertLetterNotationToActualPitch(fromTonic, fromKey)
    val transposed = notes.map { note ->
        if (note.nLetterNotation == LETTER_NOTATION_REST) return@map note.copy()
        val step = letterStep(note.nLetterNotation) + letterShift
        val pitch = note.nPitch + pitchShift
        val letterNotation = letterNotationWithAlteration("${"CDEFGAB"[Math.floorMod(step, 7)]}${Math.floorDiv(step, 7)}", pitch)
        if (letterNotation == null || !isValidPitch(pitch, clef)) return emptyList()
        note.copy(nLetterNotation = letterNotation, nPitch = pitch, nAccidental = getAccidental(letterNotation, toKey, false))
    }
    return setStems(transposed, toKey, clef)
}

/**
 * Letters counted from C0, so "C4" is 28 and "D4" is 29.
 */
private fun letterStep(letterNotation: String) =
    "CDEFGAB".indexOf(letterNotation[0]) + 7 * letterNotation.substring(1).substringBefore(":").toInt()

/**
 * Whether a drill sheet can be transposed to key.
 */
fun isKeyAvailableForTranspose(key: Key): Boolean {
    val clef = setting.actualClef()
    val unavailable = getUnavailableLetterNotations(clef)
    val notes = setting.letterNotation.filter { !unavailable.contains(it) }.map {
        val info = getDrillLetterNotationInfo(it, clef)
        Note(info.letterNotationFirstPart, info.pitch, 1.0, 0.0, Accidental.NONE, Beam.BLANK, Beam.BLANK, Stem.BLANK,
            NoteType.QUARTER, Tie.BLANK, Tuplet.BLANK, false)
    }
    return transpose(notes, Key.NATURAL, true, key, true).size == notes.size
}

/**
 * The letter notations that cannot be drilled with clef.
 */
fun getUnavailableLetterNotations(clef: Clef): List<LetterNotation> =
    LetterNotation.values().filter { !isValidPitch(getDrillLetterNotationInfo(it, clef).pitch, clef) }

/**
 * The pitch, letter and octave ("G3") and accidental sign of a drill letter notation in clef: the
 * plain letters lie in the octave of the clef's C major tonic, LOWER ones an octave below and UPPER
 * ones an octave above.
 */
internal fun getDrillLetterNotationInfo(letterNotation: LetterNotation, clef: Clef): DrillLetterNotationInfo {
    val parts = letterNotation.value.split("-")
    val octave = letterSeeds[getTonicIndexForLetterSeeds(clef, Key.NATURAL, true)].substring(1).toInt() + when {
        parts[0].startsWith("LOWER") -> -1
        parts[0].startsWith("UPPER") -> 1
        else -> 0
    }
    val letterAndOctave = "${parts[0].last()}$octave"
    val (sign, alteration) = when (parts.getOrNull(1)) {
        "SHARP" -> SHARP to 1
        "FLAT" -> FLAT to -1
        else -> "" to 0
    }
    return DrillLetterNotationInfo(convertLetterNotationToNaturalPitch(letterAndOctave) + alteration, letterAndOctave, sign)
}
