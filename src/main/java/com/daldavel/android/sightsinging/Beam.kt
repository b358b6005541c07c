/*
 * Maps beam text to constants with an exact, case-sensitive lookup, so "Begin" or unknown text
 * yields null; hook values contain a space.
 */
package com.daldavel.android.sightsinging

enum class Beam(val value: String) {
    BEGIN("begin"),
    CONTINUE("continue"),
    END("end"),
    FORWARD_HOOK("forward hook"),
    BACKWARD_HOOK("backward hook"),
    BLANK("");

    companion object {
        private val map = values().associateBy { it.value }
        fun fromString(type: String?) = map[type]
    }
}
