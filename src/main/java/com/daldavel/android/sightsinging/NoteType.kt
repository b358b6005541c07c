/*
 * Note durations keyed by string, such as "16th" for SIXTEENTH. fromString returns null when
 * nothing matches.
 */
package com.daldavel.android.sightsinging

enum class NoteType(val value: String) {
    WHOLE("whole"),
    HALF("half"),
    QUARTER("quarter"),
    EIGHTH("eighth"),
    SIXTEENTH("16th");

    companion object {
        private val map = NoteType.values().associateBy(NoteType::value)
        fun fromString(type: String?) = map[type]
    }
}
