/*
 * Two range options, within or beyond an octave, keyed by string. fromString returns null when
 * nothing matches.
 */
package com.daldavel.android.sightsinging

enum class Range(val value: String) {
    WITHIN_OCTAVE("range-within-octave"),
    BEYOND_OCTAVE("range-beyond-octave");

    companion object {
        private val map = Range.values().associateBy(Range::value)
        fun fromString(type: String?) = map[type]
    }
}
