/*
 * Instrument choices keyed by setting strings; fromString maps a stored string back to its
 * constant, or returns null if nothing matches.
 */
package com.daldavel.android.sightsinging

enum class Instrument(val value: String) {

    NONE("instrument-none"),
    BFLAT("instrument-bflat"),
    A("instrument-a"),
    F("instrument-f"),
    EFLAT("instrument-eflat"),
    ;

    companion object {
        private val map = values().associateBy(Instrument::value)
        fun fromString(type: String?): Instrument? = map[type]
    }
}
