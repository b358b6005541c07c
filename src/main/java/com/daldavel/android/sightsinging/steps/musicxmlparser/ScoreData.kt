/*
 * Converts one exercise's raw MusicXML values (divisions, key, time, clef strings) and its parsed
 * NoteData list into typed enums and a list of Note objects for display and playback.
 * parsePostProcess scans the pitches to set how far the piece may be shifted by octaves and where
 * syllables go. It needs noteDataArray and the clef fields already filled, because it calls
 * getClef and assumes at least one non-rest note. generateNotes walks noteDataArray in order and
 * rebuilds each note's accidental through getKeySignature. It also fills beams around tuplets and
 * rests and builds a running time position in quarter notes from divisions. The getters throw
 * IllegalStateException through error() for any raw string combination they do not list.
 */
package com.daldavel.android.sightsinging.steps.musicxmlparser

import com.daldavel.android.sightsinging.Accidental
import com.daldavel.android.sightsinging.AccidentalFromXml
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.Stem
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.Tuplet
import com.daldavel.android.sightsinging.getAccidental

/**
 * Holds the raw values as strings, exactly as read, so parsing and validation happen late:
 * divisions, keyFifths, timeBeats and timeBeatType are converted only when a getter or
 * generateNotes runs. The allowed octave shifts default to 2 and keep that value until
 * parsePostProcess recomputes them.
 */
data class ScoreData(
    var levelId: Int = 0,
    var itemId: Int = 0,
    var divisions: String = "",
    var keyFifths: String = "",
    var keyMode: String = "",
    var timeBeats: String = "",
    var timeBeatType: String = "",
    var clefSign: String = "",
    var clefLine: String = "",
    var tempo: Int = 80,
    var barsCount: Int = 0,
    var allowedLowerOctave: Int = 2,
    var allowedHigherOctave: Int = 2,
    var renderSyllableAtTop: Boolean = false,
    var noteDataArray: MutableList<NoteData> = mutableListOf(),
    var initialNoteIndexesForBars: MutableList<Int> = mutableListOf()
) {
    /**
     * Determines how many octaves the piece may be shifted up or down,
     * and whether syllables are rendered at the top of the staff.
     */
    fun parsePostProcess() {
        // Both extremes stay null until the first non-rest note is seen, so the first pitch always
        // wins the comparison.
        var highestPitchValue: Double? = null
        var lowestPitchValue: Double? = null
        var higherNotesCount = 0        // the number of notes that are higher than the clef range
        var lowerNotesCount = 0         // the number of notes that are lower than the clef range

        // Find the pitch range and count the notes outside the clef range
        for (noteData in noteDataArray) {
            // Rests take no part in the pitch range or in the higher and lower counts.
            if (noteData.isRest()) {
                // Do nothing for rest
            } else {
                // Container for the highest pitch
                if (highestPitchValue == null || noteData.pitchValue > highestPitchValue) {
                    highestPitchValue = noteData.pitchValue
                }

                // Container for the lowest pitch
                if (lowestPitchValue == null || noteData.pitchValue < lowestPitchValue) {
                    lowestPitchValue = noteData.pitchValue
                }

                // Judge if 'notes' are within the range that the clef should be
                when (getClef()) {
                    Clef.TREBLE -> {
                        if (noteData.pitchValue >= 82.0) {
                            higherNotesCount++
                        } else if (noteData.pitchValue <= 61.0) {
                            lowerNotesCount++
                        }
                    }
                    Clef.BASS -> {
                        if (noteData.pitchValue >= 61.0) {
                            higherNotesCount++
                        } else if (noteData.pitchValue <= 39.0) {
                            lowerNotesCount++
                        }
                    }
                    Clef.SOPRANO -> {
                        if (noteData.pitchValue >= 75.0) {
                            higherNotesCount++
                        } else if (noteData.pitchValue <= 56.0) {
                            lowerNotesCount++
                        }
                    }
                    Clef.ALTO -> {
                        if (noteData.pitchValue >= 68.0) {
                            higherNotesCount++
                        } else if (noteData.pitchValue <= 49.0) {
                            lowerNotesCount++
                        }
                    }
                    Clef.TENOR -> {
                        if (noteData.pitchValue >= 64.0) {
                            higherNotesCount++
                        } else if (noteData.pitchValue <= 46.0) {
                            lowerNotesCount++
                        }
                    }
                    Clef.BARITONE -> {
                        if (noteData.pitchValue >= 60.0) {
                            higherNotesCount++
                        } else if (noteData.pitchValue <= 42.0) {
                            lowerNotesCount++
                        }
                    }
                    else -> {}
                }
            }
        }

        // The !! throws a NullPointerException when noteDataArray is empty or holds only rests.
        // Worked number: if the highest pitch is 70.0, then 70+24=94 is above 90, but 70+12=82
        // fits, so allowedHigherOctave becomes 1.
        allowedHigherOctave = if (highestPitchValue!! + 12 * 2 <= 90.0) {
            2
        } else if (highestPitchValue + 12 * 1 <= 90.0) {
            1
        } else {
            0
        }

        // Mirrors the upper check against a floor of 40.0. If the lowest pitch is 60.0, then
        // 60-24=36 is below 40, but 60-12=48 fits, so allowedLowerOctave becomes 1. The !! has the
        // same empty-or-all-rests precondition as the highest pitch.
        allowedLowerOctave = if (lowestPitchValue!! - 12 * 2 >= 40.0) {
            2
        } else if (lowestPitchValue - 12 * 1 >= 40.0) {
            1
        } else {
            0
        }

        // renderSyllableAtTop
        renderSyllableAtTop = higherNotesCount < lowerNotesCount
    }

    /**
     * Get KeySignature type from raw string
     *
     * @return A [Key] for music.
     */
    fun getKeySignature(): Key {
        // Matches the exact string, so values such as "+1", " 1" or "1.0" fall through to error()
        // even though they are numerically valid.
        return when (keyFifths) {
            "0" -> Key.NATURAL
            "1" -> Key.SHARP_1
            "2" -> Key.SHARP_2
            "3" -> Key.SHARP_3
            "4" -> Key.SHARP_4
            "5" -> Key.SHARP_5
            "6" -> Key.SHARP_6
            "7" -> Key.SHARP_7
            "-1" -> Key.FLAT_1
            "-2" -> Key.FLAT_2
            "-3" -> Key.FLAT_3
            "-4" -> Key.FLAT_4
            "-5" -> Key.FLAT_5
            "-6" -> Key.FLAT_6
            "-7" -> Key.FLAT_7
            else -> error("[Error] Failed to determine the keySignature for (keyFifths:$keyFifths)")
        }
    }

    /**
     * Get Clef type from raw string
     *
     * @return A [Clef] for music.
     */
    fun getClef(): Clef {
        // The first matching sign and line pair wins. Any other pair, including G on a line other
        // than 2 or F on a line other than 4, throws.
        return when {
            clefSign == "G" && clefLine == "2" -> Clef.TREBLE
            clefSign == "F" && clefLine == "4" -> Clef.BASS
            clefSign == "C" && clefLine == "1" -> Clef.SOPRANO
            clefSign == "C" && clefLine == "3" -> Clef.ALTO
            clefSign == "C" && clefLine == "4" -> Clef.TENOR
            clefSign == "C" && clefLine == "5" -> Clef.BARITONE
            else -> error("[Error] Failed to determine the clef for (clefSign:$clefSign, clefLine:$clefLine)")
        }
    }

    /**
     * Get TimeSignature type from raw string
     *
     * @return A [TimeSignature] for music.
     */
    fun getTimeSignature(): TimeSignature {
        // Branches first on the beat type and then on the beat count, which gives nine accepted
        // combinations. For example, 6/4 or 12/8 throws.
        return when (timeBeatType) {
            "2" -> when (timeBeats) {
                "2" -> TimeSignature.TIME_SIGNATURE_2_2
                "3" -> TimeSignature.TIME_SIGNATURE_3_2
                "4" -> TimeSignature.TIME_SIGNATURE_4_2
                else -> error("[Error] Failed to determine the time signature for (timeBeats:$timeBeats, timeBeatType:$timeBeatType)")
            }
            "4" -> when (timeBeats) {
                "2" -> TimeSignature.TIME_SIGNATURE_2_4
                "3" -> TimeSignature.TIME_SIGNATURE_3_4
                "4" -> TimeSignature.TIME_SIGNATURE_4_4
                else -> error("[Error] Failed to determine the time signature for (timeBeats:$timeBeats, timeBeatType:$timeBeatType)")
            }
            "8" -> when (timeBeats) {
                "3" -> TimeSignature.TIME_SIGNATURE_3_8
                "6" -> TimeSignature.TIME_SIGNATURE_6_8
                "9" -> TimeSignature.TIME_SIGNATURE_9_8
                else -> error("[Error] Failed to determine the time signature for (timeBeats:$timeBeats, timeBeatType:$timeBeatType)")
            }
            else -> error("[Error] Failed to determine the time signature for (timeBeats:$timeBeats, timeBeatType:$timeBeatType)")
        }
    }

    /**
     * Returns bool that represents if the music is major or not.
     *
     * @return i.e.) `true` for "C" Major, `false` for "C" minor.
     */
    fun isMajor(course: Course): Boolean {
        // When keyMode is present, only the exact lowercase "major" gives true, so "minor",
        // "Major" or any other value gives false.
        return if (keyMode.isNotEmpty()) {
            // If 'keyMode' parameter is defined, use it
            keyMode == "major"
        } else {
            // If 'keyMode' parameter is not defined with MusicXML, it can be judged with [course, levelId, itemId]
            when (course) {
                // The two PREP courses return true whatever the level or item.
                Course.PREP_TREBLE, Course.PREP_BASS -> {
                    // Always major
                    true
                }
                // Levels 1 and 3 are always major and levels 2 and 4 are never major. For any
                // other level, odd items are major. For example, levelId 5 with itemId 3 gives
                // true, and itemId 4 gives false.
                Course.SOPRANO, Course.ALTO, Course.TENOR, Course.BARITONE -> {
                    (levelId == 1 ||
                            levelId == 3 ||
                            (levelId != 2 && levelId != 4 && itemId % 2 == 1))
                }
                else -> {
                    (levelId == 1 ||
                            levelId == 3 ||
                            levelId == 5 ||
                            levelId == 7 ||
                            levelId == 9)
                }
            }
        }
    }

    /**
     * create a list of notes from 'noteDataArray'
     *
     * @return a 'noteList' object that has all notes in [Note] type.
     */
    fun generateNotes(): List<Note> {
        // Keeps one Note per NoteData, in the same order and with the same count, so indexes stay
        // aligned with noteDataArray and initialNoteIndexesForBars.
        val noteList = mutableListOf<Note>()

        // Reset at the top of every iteration, so a value computed for one note never carries over
        // to the next.
        var inNoBeamTuplet: Boolean
        // Holds the running sum of earlier durations in quarter notes, so each note starts where
        // the previous one ended.
        var timePosition = 0.0
        // Captured once, which is fine because the loop never changes noteDataArray.
        val noteDataArrayCount = noteDataArray.size

        // Tracks the position of the current element so its neighbours can be read for beam and
        // tuplet decisions.
        var noteDataArrayIndex = 0
        for (noteData in noteDataArray) {
            // Initialize the flag
            inNoBeamTuplet = false

            // Calculate 'accidental' from 'rawName' and 'keySignature'
            var accidental = Accidental.NONE     // Initial value
            val rawName: String

            // Rests get the fixed rawName "rest" and keep Accidental.NONE, skipping the key
            // signature lookup.
            if (noteData.isRest()) {
                // -----------------------------------------------------------
                // When it is a 'rest'
                // -----------------------------------------------------------
                rawName = "rest"
            } else {
                // -----------------------------------------------------------
                // When it is a normal 'note'
                // -----------------------------------------------------------

                // Accidental
                val pitchAlter = if (noteData.pitchAlter.isNotBlank() && noteData.pitchAlter.toDoubleOrNull() != null) {
                    // A blank or non-numeric alter falls back to 0.0 instead of throwing.
                    noteData.pitchAlter.toDouble()
                } else {
                    0.0
                }
                // Order matters, because an explicit XML accidental is tested before the alter
                // value at each level. A note marked natural gets "♮" even if alter is 1.0. Worked
                // example: step "F", octave "4", alter "1", no accidental gives "F4:♯". A
                // fractional alter such as 0.5 matches nothing and gives "F4:".
                rawName = when {
                    noteData.accidental == AccidentalFromXml.NATURAL.value -> "${noteData.pitchStep}${noteData.pitchOctave}:♮"
                    noteData.accidental == AccidentalFromXml.SHARP.value -> "${noteData.pitchStep}${noteData.pitchOctave}:♯"
                    pitchAlter == 1.0 -> "${noteData.pitchStep}${noteData.pitchOctave}:♯"
                    noteData.accidental == AccidentalFromXml.FLAT.value -> "${noteData.pitchStep}${noteData.pitchOctave}:♭"
                    pitchAlter == -1.0 -> "${noteData.pitchStep}${noteData.pitchOctave}:♭"
                    noteData.accidental == AccidentalFromXml.DOUBLE_SHARP.value -> "${noteData.pitchStep}${noteData.pitchOctave}:𝄪"
                    pitchAlter == 2.0 -> "${noteData.pitchStep}${noteData.pitchOctave}:𝄪"
                    noteData.accidental == AccidentalFromXml.DOUBLE_FLAT.value -> "${noteData.pitchStep}${noteData.pitchOctave}:𝄫"
                    pitchAlter == -2.0 -> "${noteData.pitchStep}${noteData.pitchOctave}:𝄫"
                    else -> "${noteData.pitchStep}${noteData.pitchOctave}:"
                }
                // Every non-rest note calls getKeySignature here, so an unsupported keyFifths
                // makes the whole generateNotes call throw.
                accidental = getAccidental(rawName, getKeySignature(), false)
            }

            // -----------------------------------------------------------
            // Set beam if tuplet exists
            // -----------------------------------------------------------
            var beam = noteData.beam
            // A tuplet start always begins a beam, replacing the XML beam value. The no-beam check
            // looks at this note and the next two, and only when both of those exist.
            if (noteData.tuplet == Tuplet.START.value) {
                beam = Beam.BEGIN.value
                if (noteDataArrayIndex + 2 < noteDataArrayCount) {
                    inNoBeamTuplet = getInNoBeamTuplet(
                        noteData,
                        noteDataArray[noteDataArrayIndex + 1],
                        noteDataArray[noteDataArrayIndex + 2],
                    )
                }
            } else if (noteData.tuplet == Tuplet.STOP.value) {
                // A tuplet stop always ends the beam, and the no-beam check looks at the two notes
                // before it.
                beam = Beam.END.value
                if (noteDataArrayIndex - 2 >= 0) {
                    inNoBeamTuplet = getInNoBeamTuplet(
                        noteDataArray[noteDataArrayIndex - 2],
                        noteDataArray[noteDataArrayIndex - 1],
                        noteData,
                    )
                }
            } else if (noteDataArrayIndex - 1 >= 0 && noteDataArray[noteDataArrayIndex - 1].tuplet == Tuplet.START.value) {
                // A note directly after a tuplet start continues the beam, and its window is
                // centred on it: the previous note, this one and the next.
                beam = Beam.CONTINUE.value
                if (noteDataArrayIndex + 1 < noteDataArrayCount) {
                    inNoBeamTuplet = getInNoBeamTuplet(
                        noteDataArray[noteDataArrayIndex - 1],
                        noteData,
                        noteDataArray[noteDataArrayIndex + 1],
                    )
                }
            } else {
                // A rest between a beam BEGIN and a beam END continues the beam.
                if (noteData.isRest() && noteDataArrayIndex - 1 >= 0) {
                    // Reads the neighbours' raw XML beam values, not the values derived in this
                    // loop, so a neighbour given BEGIN only by tuplet logic does not count.
                    if (noteDataArray[noteDataArrayIndex - 1].beam == Beam.BEGIN.value) {
                        if (noteDataArrayIndex + 1 < noteDataArrayCount) {
                            if (noteDataArray[noteDataArrayIndex + 1].beam == Beam.END.value) {
                                beam = Beam.CONTINUE.value
                            }
                        }
                    }
                }
            }

            // -----------------------------------------------------------------------------
            // Duration in quarter notes (1 = quarter note, 0.5 = eighth note, 2 = half note)
            //   = ('duration' of noteData) / (divisions)
            // -----------------------------------------------------------------------------
            val duration = noteData.duration.toDouble() / divisions.toDouble()

            // -----------------------------------------------------------------------------
            // Make new note
            // -----------------------------------------------------------------------------
            val note = Note(
                rawName,
                noteData.pitchValue,
                duration,
                Note.preprocessPositionData(timePosition),
                accidental,
                Beam.fromString(beam)!!,
                Beam.fromString(noteData.beamSecond)!!,
                Stem.fromString(noteData.stem)!!,
                NoteType.fromString(noteData.type)!!,
                Tie.fromString(noteData.tie)!!,
                Tuplet.fromString(noteData.tuplet)!!,
                noteData.hasDot,
                inNoBeamTuplet,
            )

            // Add new note
            noteList.add(note)

            // Sum the time position
            timePosition += duration

            // Incremented last so every neighbour lookup above uses the index of the current note.
            noteDataArrayIndex++
        }

        // Return note list
        return noteList
    }

    /**
     * Returns true when a START is directly followed by a STOP in either adjacent pair of the
     * three-note window, or when at least two of the three are rests. Example: rest, note, rest
     * has two rests and gives true; note, rest, note gives false unless the tuplet pairing
     * matches.
     */
    private fun getInNoBeamTuplet(
        noteData1: NoteData,
        noteData2: NoteData,
        noteData3: NoteData,
    ): Boolean {
        return ((noteData1.tuplet == Tuplet.START.value &&
                noteData2.tuplet == Tuplet.STOP.value) ||
                (noteData2.tuplet == Tuplet.START.value &&
                        noteData3.tuplet == Tuplet.STOP.value)) ||
                    ((if (noteData1.isRest()) 1 else 0) +
                        (if (noteData2.isRest()) 1 else 0) +
                        (if (noteData3.isRest()) 1 else 0)) >= 2
    }

    fun getQuarterNotePerBar(): Double {
        return when (timeBeatType) {
            "8" -> timeBeats.toDouble() / 2
            "4" -> timeBeats.toDouble()
            "2" -> timeBeats.toDouble() * 2.0
            else -> error("[Error] Cannot determine 'quarterNotePerBar' with the timeBeatType:$timeBeatType and timeBeats:$timeBeats")
        }
    }

    /**
     * Performs no bounds check, so a barIndex outside initialNoteIndexesForBars throws
     * IndexOutOfBoundsException.
     */
    fun getInitialNoteIndexWithBarIndex(barIndex: Int): Int {
        return initialNoteIndexesForBars[barIndex]
    }
}
