package com.daldavel.android.sightsinging

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

private const val RESCUE_COUNTER_MAX: Int = 10000

/**
 * This is a Double so it compares directly with Note.nPitch.
 */
private const val ALLOWED_PITCH_DIFFERENCE_IN_BEAM: Double = 12.0

/**
 * Generates the notes of a new exercise in the given key and mode from the current setting. An
 * empty list means that no exercise could be generated.
 */
class ScoreGenerator(private val key: Key, private val isMajor: Boolean) {
    private val currentSetting = setting
    private val clef = currentSetting.actualClef()
    private val tonicIndex = getTonicIndexForLetterSeeds(clef, key, isMajor)

    /**
     * Drill mode draws from the chosen letter notations, scale mode (outside sessions) plays the
     * scale up and down, and otherwise a random melody starts and ends on the tonic. Each attempt
     * that runs into a dead end is thrown away, at most RESCUE_COUNTER_MAX times.
     */
    fun generateNotes(): List<Note> {
        repeat(RESCUE_COUNTER_MAX) {
            val notes = when {
                currentSetting.actualMode() == Mode.DRILL -> generateDrillNotes()
                currentSetting.isScaleMode && !currentSetting.inDiagnosticMode() && !currentSetting.inTrainingMode() -> generateScaleNotes()
                else -> generatePlainNotes()
            }
            if (notes != null) {
                return adjustAppearingAccidentals(setStems(notes, key, clef), key, currentSetting.quarterNotePerBar)
            }
        }
        return arrayListOf()
    }

    /**
     * The pitch and letter notation of letterSeeds[index] in the key, with the leading tone raised in
     * minor as determineAccidental says.
     */
    private fun seedPitch(index: Int): Pair<Double, String> {
        val seed = letterSeeds[index]
        val pitch = convertLetterNotationToActualPitch(seed, key) +
                if (determineAccidental(index, tonicIndex, isMajor, key) == Accidental.NONE) 0 else 1
        return pitch to letterNotationWithAlteration(seed, pitch)!!
    }

    private fun generateScaleNotes(): List<Note> {
        // Up an octave in quarter notes and back down, the final tonic a half note: 4 bars of 4/4.
        val indexes = (tonicIndex..tonicIndex + 7) + (tonicIndex + 6 downTo tonicIndex)
        var position = 0.0
        return indexes.mapIndexed { i, index ->
            val isLast = i == indexes.size - 1
            val (pitch, letterNotation) = seedPitch(index)
            Note(letterNotation, pitch, if (isLast) 2.0 else 1.0, position, getAccidental(letterNotation, key, false),
                Beam.BLANK, Beam.BLANK, Stem.BLANK, if (isLast) NoteType.HALF else NoteType.QUARTER, Tie.BLANK, Tuplet.BLANK, false)
                .also { position += it.nLength }
        }
    }

    private fun generatePlainNotes(): List<Note>? {
        val notes = generateRhythm() ?: return null
        // Within an octave from the tonic, or from the dominant below to the mediant above the
        // octave, inside the clef's range.
        val (lowIndex, highIndex) = when (currentSetting.actualRange()) {
            Range.WITHIN_OCTAVE -> tonicIndex to tonicIndex + 7
            Range.BEYOND_OCTAVE -> tonicIndex - 3 to tonicIndex + 9
        }
        val pool = (max(lowIndex, 0)..min(highIndex, letterSeeds.size - 1)).map { seedPitch(it) }
            .filter { isValidPitch(it.first, clef) }
        val tonic = seedPitch(tonicIndex)
        val maxLeap = currentSetting.actualMaxLeap().value
        val lastIndex = notes.indexOfLast { it.nLetterNotation != LETTER_NOTATION_REST }
        fun isTonic(pitch: Double) = (pitch - tonic.first) % 12 == 0.0
        val fillSucceeded = fillPitches(notes) { index, previous ->
            if (previous == null) listOf(tonic)
            else pool.filter {
                it.first != previous.first && abs(it.first - previous.first) <= maxLeap && (index != lastIndex || isTonic(it.first))
            }
        }
        // A tied last note keeps the pitch before it, so the tonic ending is checked again.
        return if (fillSucceeded && isTonic(notes[lastIndex].nPitch)) notes else null
    }

    private fun generateDrillNotes(): List<Note>? {
        val notes = generateRhythm() ?: return null
        val unavailable = getUnavailableLetterNotations(clef)
        val pool = currentSetting.letterNotation.filter { !unavailable.contains(it) }.map {
            val info = getDrillLetterNotationInfo(it, clef)
            info.pitch to info.letterNotationFirstPart + if (info.letterNotationSecondPart.isEmpty()) "" else ":${info.letterNotationSecondPart}"
        }
        if (pool.isEmpty()) return null
        val fillSucceeded = if (currentSetting.drillIsOrdered) {
            // Up and down through the chosen notes from the lowest, over and over.
            val ascending = pool.sortedBy { it.first }
            val sequence = ascending + ascending.reversed().drop(1).dropLast(1)
            var next = 0
            fillPitches(notes) { _, _ -> listOf(sequence[next++ % sequence.size]) }
        } else {
            fillPitches(notes) { _, previous ->
                pool.filter { previous == null || abs(it.first - previous.first) <= currentSetting.drillMaxLeap }
            }
        }
        return if (fillSucceeded) notes else null
    }

    /**
     * Bars of rhythm cells with rests, beams and ties set and no pitch yet (an empty letter
     * notation), or null when a bar cannot be filled with the chosen notes.
     */
    private fun generateRhythm(): List<Note>? {
        val categories = currentSetting.actualNotes()
        val quarterNotePerBar = currentSetting.quarterNotePerBar
        val half = categories.contains(NoteCategory.NOTE_HALF)
        val quarter = categories.contains(NoteCategory.NOTE_QUARTER)
        val eighth = categories.contains(NoteCategory.NOTE_EIGHTH)
        val dotted = currentSetting.actualUseDotted()
        val tuplet = currentSetting.actualUseTuplet()
        fun note(length: Double, type: NoteType, dot: Boolean = false, tupletType: Tuplet = Tuplet.BLANK) =
            Note("", Double.NaN, length, 0.0, Accidental.NONE, Beam.BLANK, Beam.BLANK, Stem.BLANK, type, Tie.BLANK, tupletType, dot)
        val notes = mutableListOf<Note>()
        var position = 0.0
        repeat(currentSetting.actualBarsCount().value) {
            var positionInBar = 0.0
            while (positionInBar < quarterNotePerBar - DOUBLE_COMPARISON_ERROR) {
                // Cells fill one beat (a quarter note in x/4 and x/2, a dotted quarter in x/8) or two.
                val cells = if (currentSetting.beatType == 8) listOfNotNull(
                    if (eighth) listOf(note(0.5, NoteType.EIGHTH), note(0.5, NoteType.EIGHTH), note(0.5, NoteType.EIGHTH)) else null,
                    if (eighth && quarter) listOf(note(1.0, NoteType.QUARTER), note(0.5, NoteType.EIGHTH)) else null,
                    if (eighth && quarter) listOf(note(0.5, NoteType.EIGHTH), note(1.0, NoteType.QUARTER)) else null,
                    if (dotted) listOf(note(1.5, NoteType.QUARTER, true)) else null,
                ) else listOfNotNull(
                    if (quarter) listOf(note(1.0, NoteType.QUARTER)) else null,
                    if (eighth) listOf(note(0.5, NoteType.EIGHTH), note(0.5, NoteType.EIGHTH)) else null,
                    if (half) listOf(note(2.0, NoteType.HALF)) else null,
                    if (dotted) listOf(note(1.5, NoteType.QUARTER, true), note(0.5, NoteType.EIGHTH)) else null,
                    if (tuplet) listOf(note(1.0 / 3, NoteType.EIGHTH, tupletType = Tuplet.START), note(1.0 / 3, NoteType.EIGHTH),
                                       note(1.0 / 3, NoteType.EIGHTH, tupletType = Tuplet.STOP)) else null,
                )
                val cell = cells.filter { c -> c.sumOf { it.nLength } <= quarterNotePerBar - positionInBar + DOUBLE_COMPARISON_ERROR }
                    .randomOrNull() ?: return null
                for (n in cell) {
                    val rest = when (n.nType) {
                        NoteType.HALF -> NoteCategory.REST_HALF
                        NoteType.QUARTER -> NoteCategory.REST_QUARTER
                        else -> NoteCategory.REST_EIGHTH
                    }
                    // Dotted notes and triplets stay notes.
                    if (!n.nDot && n.nLength != 1.0 / 3 && categories.contains(rest) && Random.nextDouble() < 0.2) {
                        n.nLetterNotation = LETTER_NOTATION_REST
                    }
                    n.nPosition = Note.preprocessPositionData(position)
                    position += n.nLength
                    positionInBar += n.nLength
                }
                // The eighth notes of a cell share a beam, rests between them included.
                val beamed = cell.indices.filter { cell[it].nType == NoteType.EIGHTH && cell[it].nLetterNotation != LETTER_NOTATION_REST }
                if (beamed.size >= 2) {
                    for (i in beamed.first()..beamed.last()) {
                        cell[i].nBeam = when (i) { beamed.first() -> Beam.BEGIN; beamed.last() -> Beam.END; else -> Beam.CONTINUE }
                    }
                }
                notes.addAll(cell)
            }
        }
        // Ties join two notes: EASY only over a bar line, HARD anywhere; never in a triplet.
        val tieLevel = currentSetting.actualTie()
        for (i in 1 until notes.size) {
            val (previous, current) = notes[i - 1] to notes[i]
            val overBarLine = abs(Math.IEEEremainder(current.nPosition, quarterNotePerBar)) < DOUBLE_COMPARISON_ERROR
            if (tieLevel != TieLevel.NONE && (tieLevel == TieLevel.HARD || overBarLine) &&
                listOf(previous, current).all { it.nLetterNotation != LETTER_NOTATION_REST && it.nLength != 1.0 / 3 } &&
                Random.nextDouble() < 0.3) {
                previous.nTie = if (previous.nTie == Tie.STOP) Tie.STOP_START else Tie.START
                current.nTie = Tie.STOP
            }
        }
        return notes
    }

    /**
     * Gives every note a pitch: a tied note keeps the previous pitch, any other takes a random one
     * of candidates(index, previous pitch), and the notes under one beam stay within
     * ALLOWED_PITCH_DIFFERENCE_IN_BEAM. False when some note has no candidate left.
     */
    private fun fillPitches(notes: List<Note>, candidates: (Int, Pair<Double, String>?) -> List<Pair<Double, String>>): Boolean {
        var previous: Pair<Double, String>? = null
        var beamLowest = Double.MAX_VALUE
        var beamHighest = -Double.MAX_VALUE
        for ((index, note) in notes.withIndex()) {
            if (note.nBeam == Beam.BEGIN) {
                beamLowest = Double.MAX_VALUE
                beamHighest = -Double.MAX_VALUE
            }
            if (note.nLetterNotation == LETTER_NOTATION_REST) continue
            val tied = note.nTie == Tie.STOP || note.nTie == Tie.STOP_START
            val choice = (if (tied) listOfNotNull(previous) else candidates(index, previous))
                .filter { note.nBeam == Beam.BLANK || max(beamHighest, it.first) - min(beamLowest, it.first) <= ALLOWED_PITCH_DIFFERENCE_IN_BEAM }
                .randomOrNull() ?: return false
            note.nPitch = choice.first
            note.nLetterNotation = choice.second
            note.nAccidental = getAccidental(choice.second, key, false)
            beamLowest = min(beamLowest, choice.first)
            beamHighest = max(beamHighest, choice.first)
            previous = choice
        }
        return previous != null
    }
}

/**
 * A letter and octave with the suffix that moves its natural pitch to pitch ("F4" and 66.0 give
 * "F4:♯"), or null when that takes more than a double sharp or flat.
 */
internal fun letterNotationWithAlteration(letterAndOctave: String, pitch: Double): String? =
    when (pitch - convertLetterNotationToNaturalPitch(letterAndOctave)) {
        0.0 -> letterAndOctave
        1.0 -> "$letterAndOctave:$SHARP"
        -1.0 -> "$letterAndOctave:$FLAT"
        2.0 -> "$letterAndOctave:$DOUBLE_SHARP"
        -2.0 -> "$letterAndOctave:$DOUBLE_FLAT"
        else -> null
    }

/**
 * The notes of a beam share the stem direction of their average pitch; other notes follow their
 * own pitch.
 */
internal fun setStems(notes: List<Note>, key: Key, clef: Clef): List<Note> {
    var beamStemDown = false
    notes.forEachIndexed { index, note ->
        if (note.nBeam == Beam.BEGIN) {
            val beamed = notes.subList(index, notes.size).let { rest -> rest.take(rest.indexOfFirst { it.nBeam == Beam.END } + 1) }
                .filter { it.nLetterNotation != LETTER_NOTATION_REST }
            beamStemDown = useDownStemWithNotesAveragePitch(classifyPitch(beamed.map { it.nPitch }.average()), key, clef, Stem.BLANK)
        }
        if (note.nLetterNotation != LETTER_NOTATION_REST) {
            val stemDown = if (note.nBeam == Beam.BLANK) useDownStem(note, clef, true) else beamStemDown
            note.nStem = if (stemDown) Stem.DOWN else Stem.UP
        }
    }
    return notes
}
