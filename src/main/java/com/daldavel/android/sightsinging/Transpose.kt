package com.daldavel.android.sightsinging

/**
 * Moves notes written in fromKey (major or minor) to toKey, keeping their rhythm.
 */
fun transpose(notes: List<Note>, fromKey: Key, fromIsMajor: Boolean, toKey: Key, toIsMajor: Boolean): List<Note> {
    throw NotImplementedError("issue 3: transpose notes from one key to another")
}

/**
 * Whether a drill sheet can be transposed to key.
 */
fun isKeyAvailableForTranspose(key: Key): Boolean {
    throw NotImplementedError("issue 3: keys available for transposing a drill sheet")
}

/**
 * The letter notations that cannot be drilled with clef.
 */
fun getUnavailableLetterNotations(clef: Clef): List<LetterNotation> {
    throw NotImplementedError("issue 3: letter notations unavailable for a clef")
}
