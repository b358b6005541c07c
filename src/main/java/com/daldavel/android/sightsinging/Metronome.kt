/*
 * Metronome options, always or except during sightsinging, stored as strings; fromString returns
 * null when unmatched.
 */
package com.daldavel.android.sightsinging

enum class Metronome(val value: String) {

    PLAY_ALWAYS("metronome-play-always"),
    PLAY_EXCEPT_SIGHTSINGING("metronome-play-except-sightsinging"),
    ;

    companion object {
        private val map = values().associateBy(Metronome::value)
        fun fromString(type: String?): Metronome? = map[type]
    }
}
