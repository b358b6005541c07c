/*
 * Loads one MusicXML exercise from the app assets into a ScoreData, turns that ScoreData into a
 * StepsCourseSheet, and looks up the commentary string for a course item. readScoreData streams
 * pull-parser events and keeps its parsing state in local variables: the score object appears at
 * the score-partwise start tag, and a note object lives between a note start tag and its end tag.
 * Attribute values are captured at start tags and applied at the matching end tags, together with
 * the most recent text event. The converter then sets stems before adjusting accidentals and
 * counting trailing rest bars. Small helpers map a course to its asset name prefix and its
 * commentary resource key.
 */
package com.daldavel.android.sightsinging.steps

import android.content.Context
import android.util.Log
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Beam
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.NoteType
import com.daldavel.android.sightsinging.Stem
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.Tuplet
import com.daldavel.android.sightsinging.adjustAppearingAccidentals
import com.daldavel.android.sightsinging.classifyPitch
import com.daldavel.android.sightsinging.useDownStem
import com.daldavel.android.sightsinging.useDownStemWithNotesAveragePitch
import com.daldavel.android.sightsinging.steps.musicxmlparser.NoteData
import com.daldavel.android.sightsinging.steps.musicxmlparser.ScoreData
import java.io.IOException
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

private const val TAG = "StepsCourseLib"

/**
 * Returns null when a level or item is outside the course's counts, or when the asset cannot be
 * opened or parsed. It also returns null when the document has no score-partwise element, because
 * every tag is ignored until that element starts.
 */
fun readScoreData(context: Context, course: Course, levelId: Int, itemId: Int): ScoreData? {
    if (levelId < 1 || levelId > getLevelCountWithCourse(course) || itemId < 1 || itemId > getItemCountWithCourse(course)) {
        Log.e(TAG, "[Error] Failed to read scoreData with course:'$course', levelId:'$levelId', and itemId:'$itemId'.")
        return null
    }

    // Declared outside the try so the finally block can close it; it stays null if opening the
    // asset throws.
    var inputStream: InputStream? = null
    try {
        // ready for xml descriptions
        inputStream = context.assets.open(getMusicXmlFileName(course, levelId, itemId))

        // enable namespace first
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        // Namespace processing is set before setInput; attributes are then read with a null
        // namespace, which matches MusicXML's unprefixed attributes.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        parser.setInput(inputStream, null)

        // The first event is START_DOCUMENT; each pass handles one event and advances with next()
        // at the bottom, until END_DOCUMENT.
        var eventType = parser.eventType
        var scoreData: ScoreData? = null    // for <score-partwise></score-partwise>
        var noteData: NoteData? = null      // for <note></note>
        var restIsMeasure: String? = null   // for <rest measure="yes">
        var beamNumber: String? = null      // for <beam number="1">
        var tupletType: String? = null      // for <tuplet type="">
        var tieType: String? = null         // for <tie type="">
        var text: String? = null    // for text in <****>text before this element end (in other words, text in </****>) text</****>
        // Counts completed notes, so each measure start records the index of its first note;
        // measures holding 4 and 3 notes record 0 and then 4.
        var noteDataCount = 0

        // parsing xml
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Null for text events, which only reach the TEXT branch, so the when blocks never see
            // it.
            val name = parser.name

            if (eventType == XmlPullParser.START_TAG) {
                // Three nesting states decide where a tag goes: no score yet, inside the score, or
                // inside a note.
                if (scoreData == null) {
                    // get scoreData
                    when (name) {
                        "score-partwise" -> {
                            scoreData = ScoreData()
                            scoreData.levelId = levelId
                            scoreData.itemId = itemId
                        }
                        else -> {
                            // others
                        }
                    }
                } else if (noteData == null) {
                    // get contents in scoreData
                    when (name) {
                        "measure" -> {
                            // Each measure start tag raises the bar count by one, so barsCount
                            // equals the number of measure elements.
                            scoreData.barsCount++
                            scoreData.initialNoteIndexesForBars.add(noteDataCount)
                        }
                        "sound" -> {
                            val tempo = parser.getAttributeValue(null, "tempo")
                            // Only whole numbers are kept: "120" sets the tempo, while "120.5" or
                            // "" leaves it as it is; a later per-minute value can overwrite it.
                            if (!tempo.isNullOrBlank() && tempo.toIntOrNull() != null) scoreData.tempo = tempo.toInt()
                        }
                        "note" -> {
                            noteData = NoteData()
                        }
                        else -> {
                            // others
                        }
                    }
                } else {
                    // get contents in noteData
                    when (name) {
                        "pitch", "duration", "type" -> { }
                        "step", "alter", "octave" -> { }
                        "rest" -> {
                            // Each of these start tags overwrites its captured attribute. An
                            // absent attribute gives null, so a value left over from an earlier
                            // element is not reused.
                            restIsMeasure = parser.getAttributeValue(null, "measure")
                       }
                        "stem" -> { }
                        "beam" -> {
                            beamNumber = parser.getAttributeValue(null, "number")
                        }
                        "tuplet" -> {
                            tupletType = parser.getAttributeValue(null, "type")
                        }
                        "tie" -> {
                            tieType = parser.getAttributeValue(null, "type")
                        }
                        "dot" -> { }
                        "accidental" -> { }
                        else -> {
                            // others
                        }
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                if (scoreData != null) {
                    if (noteData == null) {
                        // get contents in scoreData
                        when (name) {
                            "score-partwise" -> {
                                scoreData.parsePostProcess()
                            }
                            "divisions" -> {
                                // At an end tag, text holds the last TEXT event, which for a
                                // simple element like <divisions>4</divisions> is its content.
                                scoreData.divisions = text!!
                            }
                            "per-minute" -> {
                                // Same whole-number rule as the sound tempo attribute; whichever
                                // of the two comes last in the file wins.
                                if (!text!!.isBlank() && text.toIntOrNull() != null) {
                                    scoreData.tempo = text.toInt()
                                }
                            }
                            "beats" -> {
                                scoreData.timeBeats = text!!
                            }
                            "beat-type" -> {
                                scoreData.timeBeatType= text!!
                            }
                            "fifths" -> {
                                scoreData.keyFifths = text!!
                            }
                            "mode" -> {
                                scoreData.keyMode = text!!
                            }
                            "sign" -> {
                                scoreData.clefSign = text!!
                            }
                            "line" -> {
                                scoreData.clefLine = text!!
                            }
                            else -> {
                                // others
                            }
                        }
                    } else {
                        // get contents in noteData
                        when (name) {
                            "pitch" -> { }
                            "duration" -> {
                                noteData.duration = text!!
                            }
                            "type" -> {
                                noteData.type = text!!
                            }
                            "step" -> {
                                noteData.pitchStep = text!!
                            }
                            "alter" -> {
                                noteData.pitchAlter = text!!
                            }
                            "octave" -> {
                                noteData.pitchOctave = text!!
                            }
                            "rest" -> {
                                // A rest marked measure="yes" is stored as a whole note type,
                                // whatever the time signature is.
                                noteData.rest = true
                                if (restIsMeasure == "yes") {
                                    noteData.type = NoteType.WHOLE.value
                                }
                            }
                            "stem" -> {
                                noteData.stem = text!!
                            }
                            "beam" -> {
                                // Beam level 1 fills beam and level 2 fills beamSecond; any other
                                // number is dropped.
                                when (beamNumber) {
                                    "1" -> {
                                        noteData.beam = text!!
                                    }
                                    "2" -> {
                                        noteData.beamSecond= text!!
                                    }
                                    else -> {
                                        // others
                                    }
                                }
                            }
                            "tuplet" -> {
                                // An empty or missing type attribute leaves the note's tuplet
                                // value unchanged.
                                if ((tupletType != null) && tupletType.isNotBlank()) {
                                    noteData.tuplet = tupletType
                                }
                            }
                            "tie" -> {
                                // Merges up to two tie elements on one note: the first sets the
                                // value, and stop plus start (in either order) becomes STOP_START.
                                // A repeated identical type keeps the existing value.
                                if ((tieType != null) && tieType.isNotBlank()) {
                                    if (noteData.tie.isBlank()) {
                                        noteData.tie = tieType
                                    } else if ((noteData.tie == Tie.STOP.value) && (tieType == Tie.START.value)) {
                                        noteData.tie = Tie.STOP_START.value
                                    } else if ((noteData.tie == Tie.START.value) && (tieType == Tie.STOP.value)) {
                                        noteData.tie = Tie.STOP_START.value
                                    }
                                }
                            }
                            "dot" -> {
                                noteData.hasDot = true
                            }
                            "accidental" -> {
                                noteData.accidental = text!!
                            }
                            "note" -> {
                                // The note is finished and a copy is stored; clearing noteData
                                // sends the following tags back to score-level handling.
                                noteData.parsePostProcess()
                                scoreData.noteDataArray.add(noteData.copy())
                                noteDataCount++
                                noteData = null
                            }
                            else -> {
                                // others
                            }
                        }
                    }
                } else {
                    // others
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // Only the latest text is kept, so whitespace between tags also replaces it.
                text = parser.text
            }

            eventType = parser.next()
        }

        // Reached after END_DOCUMENT; this is the only path that can return a parsed score.
        return scoreData
    } catch (e: XmlPullParserException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    } finally {
        // Runs on success and on both caught exceptions, so the asset stream is released either
        // way.
        inputStream?.close()
    }

    return null
}

/**
 * Builds the asset path: STANDARD level 2 item 3 gives "musicxml/L2-3.xml", and any other course
 * puts its value and an underscore before the "L".
 */
private fun getMusicXmlFileName(course: Course, levelId: Int, itemId: Int): String {
    val prefix = when (course) {
        Course.STANDARD -> ""
        else -> "${course.value}_"
    }
    return "musicxml/${prefix}L$levelId-$itemId.xml"
}

/**
 * The ScoreData must come from a completed parse, and its bar count must be one that
 * BarsCount.fromInt accepts, or the !! throws. The minor scale is always HARMONIC.
 */
fun convertGivenScoreDataToStepsCourseSheet(aScoreData: ScoreData, course: Course): StepsCourseSheet {
    val keySignature = aScoreData.getKeySignature()
    val clef = aScoreData.getClef()
    val barLength = aScoreData.getQuarterNotePerBar()
    // Stems are set first because adjustStems edits the Note objects in place and returns the same
    // list, which adjustAppearingAccidentals then reads.
    val rawNotes = adjustStems(aScoreData.generateNotes(), keySignature, clef)
    val notes = adjustAppearingAccidentals(rawNotes, keySignature, barLength)
    val (cutoffBarCount, cutoffNoteCount) = getCutoffCounts(notes, barLength)

    return StepsCourseSheet(
        keySignature,
        aScoreData.isMajor(course),
        MinorScale.HARMONIC,
        aScoreData.getTimeSignature(),
        BarsCount.fromInt(aScoreData.barsCount)!!,
        aScoreData.tempo,
        clef,
        notes,
        cutoffBarCount,
        cutoffNoteCount
    )
}

// Adjust stems upper / downer
private fun adjustStems(notes: List<Note>, key: Key, clef: Clef): List<Note> {
    // Kept between iterations, so CONTINUE and END notes of a beam reuse the direction worked out
    // at its BEGIN note.
    var useDownStem: Boolean? = null

    notes.forEachIndexed { index, note ->
        if ((note.nBeam == Beam.BEGIN) || (note.nBeam == Beam.CONTINUE) || (note.nBeam == Beam.END)) {
            // follow the 1st note of beamed notes
            if (note.nBeam == Beam.BEGIN) {
                // only for 2/3 beams (continue, continue, end)
                var noteCount = 2
                // Only the first two beamed notes are averaged, or three when the group starts a
                // tuplet, so longer groups follow just their opening notes.
                if (note.nTuplet == Tuplet.START) noteCount = 3

                var pitchAccumulation = 0.0
                var countNotMuteNotes = 0.0

                // Reads ahead from the BEGIN note; the list must hold noteCount notes starting at
                // index.
                for (i in 0 until noteCount) {
                    val beamedNote = notes[index + i]

                    // Rests are left out of both the sum and the count; pitches 60 and 64 with one
                    // rest average to 62.0.
                    if (beamedNote.nLetterNotation != "rest") { // handle mute notes
                        pitchAccumulation += beamedNote.nPitch
                        countNotMuteNotes += 1
                    }
                }

                // The average is classified and then decides the shared stem direction together
                // with key, clef and the first note's stem.
                val notesAveragePitch = classifyPitch(pitchAccumulation / countNotMuteNotes)
                useDownStem = useDownStemWithNotesAveragePitch(notesAveragePitch, key, clef, note.nStem)
            }
        } else {
            // regular note
            useDownStem = useDownStem(note, clef, false)
        }

        // Every note, rests included, ends with an explicit UP or DOWN stem.
        if (useDownStem!!) {
            note.nStem = Stem.DOWN
        } else {
            note.nStem = Stem.UP
        }
    }

    return notes
}

// Get cutoff count for drawing bars line
private fun getCutoffCounts(notes: List<Note>, barLength: Double): Pair<Int, Int> {
    // Counts complete bars of rests at the end of the piece. With barLength 4.0 and the list
    // ending note, rest 4.0, rest 4.0, the walk from the end gives 2 bars and 2 notes.
    var cutoffBarCount = 0  // bars count to be cut off
    var cutoffNoteCount = 0 // notes count (include rests) to be cut off

    // calculating the rest count from end to start
    var restBeatsSum = barLength
    // Rests seen since the last counted bar; a partial bar's rests are never added to
    // cutoffNoteCount.
    var restCount = 0
    // Stops at the first real note, so rests earlier in the piece never count.
    for (note in notes.reversed()) {
        if (note.nLetterNotation != "rest") {
            // discover notes, stop and get ready to count the number of bars
            break
        } else {
            // discover rests
            restBeatsSum -= note.nLength
            restCount++
        }

        // Uses <= so a rest that goes past the bar still closes it; two 2.0 rests in a 4.0 bar
        // close it together.
        if (restBeatsSum <= 0.0) {
            // found the 1st rest measure from end to start
            cutoffBarCount++
            cutoffNoteCount += restCount
            restBeatsSum = barLength
            restCount = 0
        }
    }

    return Pair<Int, Int>(cutoffBarCount, cutoffNoteCount)
}

/**
 * Builds a string resource name: INTRO_TREBLE level 1 item 2 gives "commentary_intro_1_2".
 * getIdentifier returns 0 when no resource has that name, which becomes null.
 */
fun getCommentary(stepsCourse: Course, levelId: Int, itemId: Int, context: Context): String? {
    val commentaryName = "commentary_${getStepsCourseKey(stepsCourse)}" +
        "_${levelId}_$itemId"
    val commentaryId = context.resources.getIdentifier(commentaryName, "string", context.packageName)

    return if (commentaryId == 0) null else context.getString(commentaryId)
}

/**
 * Treble and bass versions of a course share one key and therefore one commentary. STANDARD maps
 * to "express", and any course not listed gets an empty key.
 */
private fun getStepsCourseKey(stepsCourse: Course): String {
    return when (stepsCourse) {
        Course.STANDARD -> "express"
        Course.CHORUBUNGEN_FIRST -> "chorubungen_first"
        Course.CHORUBUNGEN_SECOND -> "chorubungen_second"
        Course.PREP_TREBLE, Course.PREP_BASS -> "prep"
        Course.INTRO_TREBLE, Course.INTRO_BASS -> "intro"
        Course.ELEMENTARY_TREBLE, Course.ELEMENTARY_BASS -> "easy"
        Course.INTERMEDIATE_TREBLE, Course.INTERMEDIATE_BASS -> "moderate"
        Course.ADVANCED_TREBLE, Course.ADVANCED_BASS -> "difficult"
        Course.MASTER_TREBLE, Course.MASTER_BASS -> "master"
        else -> ""
    }
}
