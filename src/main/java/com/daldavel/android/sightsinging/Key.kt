/*
 * Key signatures from natural through seven sharps or seven flats, each with a short string value.
 */
package com.daldavel.android.sightsinging

enum class Key(val value: String) {
    NATURAL("natural"),
    SHARP_1("sharp1"),
    SHARP_2("sharp2"),
    SHARP_3("sharp3"),
    SHARP_4("sharp4"),
    SHARP_5("sharp5"),
    SHARP_6("sharp6"),
    SHARP_7("sharp7"),
    FLAT_1("flat1"),
    FLAT_2("flat2"),
    FLAT_3("flat3"),
    FLAT_4("flat4"),
    FLAT_5("flat5"),
    FLAT_6("flat6"),
    FLAT_7("flat7");

    companion object {
        private val map = values().associateBy(Key::value)
        /**
         * Lookup is exact and case-sensitive, so "Sharp1" or null yields null.
         */
        fun fromString(type: String?): Key? = map[type]
    }
}
