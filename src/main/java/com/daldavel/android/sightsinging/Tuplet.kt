/*
 * Tuplet markers are keyed by string: an empty string gives BLANK, while other unknown strings
 * give null.
 */
package com.daldavel.android.sightsinging

enum class Tuplet(val value: String) {
    START("start"),
    STOP("stop"),
    BLANK(""),
    ;

    companion object {

        private val map = entries.associateBy(Tuplet::value)

        fun fromString(type: String?) = map[type]
    }
}
