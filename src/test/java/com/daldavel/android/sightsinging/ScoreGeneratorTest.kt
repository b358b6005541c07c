/*
 * Tests score generation against the shared setting. Each test writes fields of setting, saves
 * them with storeSetting, generates notes and checks them with helper assertions. assertBarsFilled
 * checks timing, and assertBeams checks beam groups. assertPlainScore combines both with checks on
 * note categories, tuplets, ties, pitch range, key and leaps. Generation is random, so the plain
 * and random-drill checks run 20 or 30 times each.
 */
package com.daldavel.android.sightsinging

import com.daldavel.android.sightsinging.setting.SettingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.abs
import kotlin.math.floor

/**
 * Scores as SightSingingActivity.generateScore makes them: ScoreGenerator for plain and scale
 * practice, and in drill mode a NATURAL-major sheet moved to the drill key by transpose.
 */
@RunWith(RobolectricTestRunner::class)
class ScoreGeneratorTest {

    /**
     * Runs before every test, reloading the process-wide store from this test's fresh application,
     * so values written by an earlier test don't carry over.
     */
    @Before
    fun storedDefaults() {
        // SettingStore outlives a test; start from the fresh preferences' defaults.
        SettingStore.get().initSetting(RuntimeEnvironment.getApplication())
    }

    /**
     * Rests carry no pitch or stem, so pitch, leap and beam checks look only at these.
     */
    private fun sounding(notes: List<Note>) = notes.filter { it.nLetterNotation != LETTER_NOTATION_REST }

    /** Every bar adds up to the time signature, no note crosses a bar line, positions follow lengths. */
    private fun assertBarsFilled(notes: List<Note>) {
        val perBar = setting.quarterNotePerBar
        var position = 0.0
        for (note in notes) {
            assertEquals(position, note.nPosition, DOUBLE_COMPARISON_ERROR)
            // The 0.001 puts a position that lies on a bar line into the bar it starts. With 4 per
            // bar and position 4.0, floor(1.00025) + 1 = 2 gives a bar end of 8.
            val barEnd = (floor(position / perBar + 0.001) + 1) * perBar
            assertTrue("$note crosses a bar line", position + note.nLength <= barEnd + DOUBLE_COMPARISON_ERROR)
            position += note.nLength
        }
        // The notes together must fill every bar exactly: 8 bars of 3 quarters end at 24.
        assertEquals(setting.actualBarsCount().value * perBar, position, DOUBLE_COMPARISON_ERROR)
    }

    /** Beams join eighth notes BEGIN..END with one stem direction and a span of at most 12. */
    private fun assertBeams(notes: List<Note>) {
        // Null outside a beam group. A BEGIN inside an open group fails, and a CONTINUE or END
        // with no group open throws on the !!.
        var group: MutableList<Note>? = null
        for (note in notes) {
            when (note.nBeam) {
                Beam.BEGIN -> { assertEquals(null, group); group = mutableListOf(note) }
                Beam.CONTINUE -> group!!.add(note)
                Beam.END -> {
                    // Rests inside a beam are left out, so only the sounding notes must be eighths
                    // sharing the first note's stem.
                    val beamed = sounding(group!! + note)
                    assertTrue(beamed.all { it.nType == NoteType.EIGHTH && it.nStem == beamed[0].nStem })
                    // Pitches are semitone numbers, so 12 limits a group to one octave.
                    assertTrue(beamed.maxOf { it.nPitch } - beamed.minOf { it.nPitch } <= 12.0)
                    group = null
                }
                else -> assertEquals(null, group)
            }
        }
    }

    private fun assertPlainScore(notes: List<Note>, tonic: Double, lowest: Double, highest: Double, scale: Set<Int>) {
        // Categories the current settings allow; only notes that are neither dotted nor triplets
        // are checked against them.
        val categories = setting.actualNotes()
        assertBarsFilled(notes)
        assertBeams(notes)
        for ((i, note) in notes.withIndex()) {
            val isRest = note.nLetterNotation == LETTER_NOTATION_REST
            val category = when {
                note.nDot -> { assertTrue(setting.actualUseDotted() && !isRest); null }
                // A length of one third marks a triplet eighth. A START must be followed by BLANK
                // then STOP, and subList fails if the score ends first.
                note.nLength == 1.0 / 3 -> {
                    assertTrue(setting.actualUseTuplet() && !isRest)
                    if (note.nTuplet == Tuplet.START) {
                        assertEquals(listOf(Tuplet.START, Tuplet.BLANK, Tuplet.STOP), notes.subList(i, i + 3).map { it.nTuplet })
                    }
                    null
                }
                else -> NoteCategory.fromString((if (isRest) "rest-" else "note-") + note.nType.value)
            }
            if (category != null) assertTrue("$note is not allowed", categories.contains(category))
            // A note that ends a tie must repeat the previous note's letter notation.
            if (note.nTie == Tie.STOP || note.nTie == Tie.STOP_START) {
                assertEquals(notes[i - 1].nLetterNotation, note.nLetterNotation)
                if (setting.actualTie() == TieLevel.EASY) {
                    // At EASY, a tie may end only on a bar's first beat, so ties only cross bar
                    // lines.
                    assertEquals(0.0, note.nPosition % setting.quarterNotePerBar, DOUBLE_COMPARISON_ERROR)
                }
            }
        }
        val pitches = sounding(notes).map { it.nPitch }
        assertEquals(tonic, pitches.first(), 0.0)
        // The last pitch is the tonic in any octave: with tonic 62, a last pitch of 74 leaves 12 %
        // 12 = 0.
        assertEquals(0.0, (pitches.last() - tonic) % 12, 0.0)
        for (pitch in pitches) {
            assertTrue("$pitch out of range", pitch in lowest..highest && isValidPitch(pitch, setting.actualClef()))
            // Pitch class from 0 to 11: 61 gives 1, the C sharp of D major.
            assertTrue("$pitch not in the key", scale.contains(pitch.toInt() % 12))
        }
        // Each pair of neighbouring sounding pitches may differ by at most the max leap setting's
        // value.
        pitches.zipWithNext().forEach { (a, b) -> assertTrue("leap $a to $b", abs(a - b) <= setting.actualMaxLeap().value) }
    }

    @Test
    fun plainScoresKeepTheSettingsRules() {
        val app = RuntimeEnvironment.getApplication()
        setting.apply {
            level = Level.EASY
            barsCount = BarsCount.EIGHT
            notes = NoteCategory.values().toList()
            useDotted = true
            useTuplet = true
            tie = TieLevel.HARD
            maxLeap = MaxLeap.SHORT
            range = Range.WITHIN_OCTAVE
            clef = Clef.TREBLE
        }
        storeSetting(app)
        // D major in treble: D4 to D5.
        repeat(30) {
            // The tonic is 62, the range is 62 to 74, and the set holds D major's seven pitch
            // classes.
            assertPlainScore(ScoreGenerator(Key.SHARP_2, true).generateNotes(), 62.0, 62.0, 74.0, setOf(2, 4, 6, 7, 9, 11, 1))
        }

        setting.apply {
            notes = listOf(NoteCategory.NOTE_QUARTER, NoteCategory.NOTE_EIGHTH, NoteCategory.REST_EIGHTH)
            timeSignatures = listOf(TimeSignature.TIME_SIGNATURE_6_8)
            useTuplet = false
            tie = TieLevel.EASY
            maxLeap = MaxLeap.LONG
            range = Range.BEYOND_OCTAVE
            clef = Clef.BASS
        }
        storeSetting(app)
        // C harmonic minor in bass, from the G below the tonic C3 up to the clef's D4: B is natural.
        repeat(30) {
            val notes = ScoreGenerator(Key.FLAT_3, false).generateNotes()
            // The set holds 11 instead of 10 because the harmonic minor raises B flat to B
            // natural.
            assertPlainScore(notes, 48.0, 43.0, 62.0, setOf(0, 2, 3, 5, 7, 8, 11))
            // When a score has no B, this iteration skips the accidental check.
            val firstB = notes.firstOrNull { it.nPitch.toInt() % 12 == 11 } ?: return@repeat
            // Three flats include B flat, so a B must carry its natural sign.
            assertEquals(Accidental.NATURAL, firstB.nAccidental)
        }
    }

    @Test
    fun scaleModePlaysTheMinorScaleUpAndDown() {
        val app = RuntimeEnvironment.getApplication()
        setting.isScaleMode = true
        setting.minorScale = MinorScale.NATURAL
        storeSetting(app)
        val natural = ScoreGenerator(Key.NATURAL, false).generateNotes()
        assertBarsFilled(natural)
        // A minor from 69 up to 81 in semitone numbers.
        val aMinor = listOf(69.0, 71.0, 72.0, 74.0, 76.0, 77.0, 79.0, 81.0)
        // Up, then down without repeating the top note: 8 + 7 = 15 pitches.
        assertEquals(aMinor + aMinor.reversed().drop(1), natural.map { it.nPitch })
        assertTrue(natural.all { it.nAccidental == Accidental.NONE })

        setting.minorScale = MinorScale.HARMONIC
        storeSetting(app)
        val harmonic = ScoreGenerator(Key.NATURAL, false).generateNotes()
        // Only G (79) becomes G sharp (80), going both up and down.
        assertEquals(natural.map { if (it.nPitch == 79.0) 80.0 else it.nPitch }, harmonic.map { it.nPitch })
        // G sharp in bars 2 and 3, the sign drawn once in each.
        assertEquals(listOf("G5:$SHARP", "G5:$SHARP"), harmonic.filter { it.nPitch == 80.0 }.map { it.nLetterNotation })
        assertEquals(listOf(Accidental.SHARP, Accidental.SHARP), harmonic.filter { it.nPitch == 80.0 }.map { it.nAccidental })
    }

    @Test
    fun drillScoresUseTheChosenNotesAndMoveToTheDrillKey() {
        val app = RuntimeEnvironment.getApplication()
        setting.apply {
            mode = Mode.DRILL
            level = Level.EASY
            notes = listOf(NoteCategory.NOTE_QUARTER, NoteCategory.NOTE_EIGHTH)
            letterNotation = listOf(LetterNotation.C, LetterNotation.E, LetterNotation.G, LetterNotation.UPPER_C)
            drillIsOrdered = true
        }
        storeSetting(app)
        val ordered = ScoreGenerator(Key.NATURAL, true).generateNotes()
        assertBarsFilled(ordered)
        // Ordered drills go up and back down through the chosen notes without repeating the ends,
        // so sounding note i has cycle[i % 6].
        val cycle = listOf(60.0, 64.0, 67.0, 72.0, 67.0, 64.0)
        assertEquals(sounding(ordered).indices.map { cycle[it % cycle.size] }, sounding(ordered).map { it.nPitch })

        setting.drillIsOrdered = false
        // Random order, with neighbouring notes at most 4 semitones apart, so 60 to 67 can never
        // occur.
        setting.drillMaxLeap = 4
        storeSetting(app)
        repeat(20) {
            val notes = ScoreGenerator(Key.NATURAL, true).generateNotes()
            assertBeams(notes)
            val pitches = sounding(notes).map { it.nPitch }
            assertTrue(pitches.all { it in listOf(60.0, 64.0, 67.0, 72.0) })
            pitches.zipWithNext().forEach { (a, b) -> assertTrue(abs(a - b) <= 4) }

            // To G major: a fifth up, C E G C becoming G B D G, beams and stems kept in order.
            val moved = adjustAppearingAccidentals(transpose(notes, Key.NATURAL, true, Key.SHARP_1, true), Key.SHARP_1, setting.quarterNotePerBar)
            assertBarsFilled(moved)
            assertBeams(moved)
            // C to G is 7 semitones up for every sounding note.
            assertEquals(pitches.map { it + 7 }, sounding(moved).map { it.nPitch })
            // Upper C keeps the letter C, so it maps to G like the lower C.
            assertEquals(sounding(notes).map { mapOf('C' to 'G', 'E' to 'B', 'G' to 'D')[it.nLetterNotation[0]] },
                sounding(moved).map { it.nLetterNotation[0] })
        }

        // A C sharp moved to B flat major is a B natural, drawn with its sign.
        setting.letterNotation = listOf(LetterNotation.C_SHARP)
        val cSharp = ScoreGenerator(Key.NATURAL, true).generateNotes()
        val bNatural = sounding(transpose(cSharp, Key.NATURAL, true, Key.FLAT_2, true))
        // C sharp 61 moved down a whole tone is 59, spelled B3 with a natural sign because the key
        // has B flat.
        assertTrue(bNatural.all { it.nLetterNotation == "B3" && it.nPitch == 59.0 && it.nAccidental == Accidental.NATURAL })

        // Upper F goes past the treble clef's B5 in A flat major, not in B major.
        setting.letterNotation = listOf(LetterNotation.C, LetterNotation.UPPER_F)
        setting.drillIsOrdered = true
        // A key that pushes a chosen note out of the clef's range is unavailable, and transpose
        // then returns an empty list.
        assertFalse(isKeyAvailableForTranspose(Key.FLAT_4))
        assertTrue(isKeyAvailableForTranspose(Key.SHARP_5))
        assertTrue(transpose(ScoreGenerator(Key.NATURAL, true).generateNotes(), Key.NATURAL, true, Key.FLAT_4, true).isEmpty())
        // The bass clef drills from G2 up to its D4.
        assertTrue(getUnavailableLetterNotations(Clef.BASS).containsAll(listOf(LetterNotation.UPPER_E_FLAT, LetterNotation.UPPER_F)))
        // Upper D is the bass clef's top drill note, so it stays available.
        assertFalse(getUnavailableLetterNotations(Clef.BASS).contains(LetterNotation.UPPER_D))
        assertTrue(getUnavailableLetterNotations(Clef.TREBLE).isEmpty())
    }
}
