/*
 * Pairs each fixed-do seventh-note syllable choice with its stored string; fromString returns null
 * for null or unknown text.
 */
package com.daldavel.android.sightsinging

enum class FixedDoSeventhNoteSyllable(val value: String) {
    SI("fixed-do-seventh-note-syllable-si"),
    TI("fixed-do-seventh-note-syllable-ti"),
    ;

    companion object {

        private val map = entries.associateBy(FixedDoSeventhNoteSyllable::value)

        fun fromString(type: String?) = map[type]
    }
}
