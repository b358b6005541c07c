/*
 * Two piano sounds keyed by int. fromInt returns null for any other value, including null.
 */
package com.daldavel.android.sightsinging

enum class PlaybackSound(val value: Int)  {
    PIANO_1(10),
    PIANO_2(11);

    companion object {
        private val map = PlaybackSound.values().associateBy(PlaybackSound::value)
        fun fromInt(type: Int?) = map[type]
    }
}
