/*
 * Maps accidental text tags to constants; fromString uses a prebuilt table and returns null for
 * unknown or null text.
 */
package com.daldavel.android.sightsinging

enum class Accidental(val value: String) {
    NONE("accidental-none"),
    SHARP("accidental-sharp"),
    FLAT("accidental-flat"),
    NATURAL("accidental-natural"),
    DOUBLE_SHARP("accidental-double-sharp"),
    DOUBLE_FLAT("accidental-double-flat");

    companion object {
        private val map = values().associateBy { it.value }
        fun fromString(type: String?) = map[type]
    }
}
