/*
 * Tie states are keyed by string: an empty string maps to BLANK, while other unknown strings map
 * to null.
 */
package com.daldavel.android.sightsinging

/**
 * Note Tie state
 */
enum class Tie(val value: String) {
    START("start"),
    STOP("stop"),
    STOP_START("stop-start"),
    BLANK(""),
    ;

    companion object {

        private val map = entries.associateBy(Tie::value)

        fun fromString(type: String?) = map[type]
    }
}
