/*
 * Standard or drill mode, stored as strings; fromString returns null for unknown input.
 */
package com.daldavel.android.sightsinging

enum class Mode(val value: String) {

    STANDARD("mode-standard"),
    DRILL("mode-drill"),
    ;

    companion object {
        private val map = values().associateBy(Mode::value)
        fun fromString(type: String?): Mode? = map[type]
    }
}
