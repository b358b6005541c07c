/*
 * Numbers report levels 0 to 6 in rising order; fromInt returns null outside that range or for
 * null.
 */
package com.daldavel.android.sightsinging

enum class DiagnosticReport(val value: Int) {
    NONE(0),
    PREP(1),
    INTRO(2),
    EASY(3),
    MODERATE(4),
    DIFFICULT(5),
    MASTER(6);

    companion object {
        private val map = values().associateBy { it.value }
        fun fromInt(type: Int?) = map[type]
    }
}
