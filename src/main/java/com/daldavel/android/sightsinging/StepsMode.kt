/*
 * Steps mode is stored by its string value, and fromString returns null for a null or unrecognised
 * string.
 */
package com.daldavel.android.sightsinging

/**
 * Steps mode State
 */
enum class StepsMode(val value: String) {
    REAL("steps-mode-real"),
    PRACTICE("steps-mode-practice"),
    ;

    companion object {

        private val map = entries.associateBy(StepsMode::value)

        fun fromString(type: String?) = map[type]
    }
}
