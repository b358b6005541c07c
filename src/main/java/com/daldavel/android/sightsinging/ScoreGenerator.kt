package com.daldavel.android.sightsinging

/**
 * Generates the notes of a new exercise in the given key and mode from the current setting. An
 * empty list means that no exercise could be generated.
 */
class ScoreGenerator(private val key: Key, private val isMajor: Boolean) {

    fun generateNotes(): List<Note> {
        throw NotImplementedError("issue 3: generate the notes of an exercise")
    }
}
