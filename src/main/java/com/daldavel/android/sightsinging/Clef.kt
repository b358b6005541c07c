/*
 * Maps clef tags to constants by exact text; fromString returns null for null or for unlisted text
 * such as "treble" without its prefix.
 */
package com.daldavel.android.sightsinging

enum class Clef(val value: String) {
    TREBLE("clef-treble"),
    BASS("clef-bass"),
    SOPRANO("clef-soprano"),
    ALTO("clef-alto"),
    TENOR("clef-tenor"),
    BARITONE("clef-baritone");

    companion object {
        private val map = values().associateBy { it.value }
        fun fromString(type: String?) = map[type]
    }
}
