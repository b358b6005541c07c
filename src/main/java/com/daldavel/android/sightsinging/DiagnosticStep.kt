/*
 * Numbers steps 0 to 5, with NONE before and END after four steps; other ints give null.
 */
package com.daldavel.android.sightsinging

enum class DiagnosticStep(val value: Int) {
    NONE(0),
    ONE(1),
    TWO(2),
    THREE(3),
    FOUR(4),
    END(5);

    companion object {
        private val map = values().associateBy { it.value }
        fun fromInt(type: Int?) = map[type]
    }
}
