/*
 * The tie level is keyed by string, and fromString returns null when the string is null or
 * unmatched.
 */
package com.daldavel.android.sightsinging

/**
 * Tie level state
 */
enum class TieLevel(val value: String) {
    NONE("tie-none"),
    EASY("tie-easy"),
    HARD("tie-hard"),
    ;

    companion object {

        private val map = entries.associateBy(TieLevel::value)

        fun fromString(type: String?) = map[type]
    }
}
