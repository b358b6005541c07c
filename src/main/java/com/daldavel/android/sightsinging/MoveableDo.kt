/*
 * Solfège naming options, do-based minor, la-based minor or scale degree, stored as strings;
 * fromString returns null if unmatched.
 */
package com.daldavel.android.sightsinging

enum class MoveableDo(val value: String) {

    DO_BASED_MINOR("moveable-do-do-based-minor"),
    LA_BASED_MINOR("moveable-do-la-based-minor"),
    SCALE_DEGREE("moveable-do-scale-degree"),
    ;

    companion object {
        private val map = values().associateBy(MoveableDo::value)
        fun fromString(type: String?): MoveableDo? = map[type]
    }
}
