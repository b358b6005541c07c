/*
 * The syllable setting is keyed by its string value, and fromString returns null for a null or
 * unrecognised string.
 */
package com.daldavel.android.sightsinging

enum class Syllable(val value: String) {
    NONE("syllable-none"),
    FIXED_DO("syllable-fixed-do"),
    MOVEABLE_DO("syllable-moveable-do"),
    LETTER_NAME("syllable-letter-name"),
    ;

    companion object {

        private val map = entries.associateBy(Syllable::value)

        fun fromString(type: String?) = map[type]
    }
}
