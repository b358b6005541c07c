/*
 * Values are looked up by string: an empty string resolves to BLANK, while null or unknown text
 * gives null.
 */
package com.daldavel.android.sightsinging

/**
 * Note Stem states
 */
enum class Stem(val value: String) {
    UP("up"),
    DOWN("down"),
    BLANK(""),
    ;

    companion object {

        private val map = entries.associateBy(Stem::value)

        fun fromString(type: String?) = map[type]
    }
}
