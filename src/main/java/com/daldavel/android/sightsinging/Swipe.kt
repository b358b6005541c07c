/*
 * The swipe on/off setting is keyed by string, and fromString returns null for any null or unknown
 * string.
 */
package com.daldavel.android.sightsinging

enum class Swipe(val value: String) {
    ON("swipe-on"),
    OFF("swipe-off"),
    ;

    companion object {

        private val map = entries.associateBy(Swipe::value)

        fun fromString(type: String?) = map[type]
    }
}
