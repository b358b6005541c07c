/*
 * Maps XML accidental words to constants; double flat is "flat-flat", and with no NONE entry any
 * other text gives null.
 */
package com.daldavel.android.sightsinging

enum class AccidentalFromXml(val value: String) {
    SHARP("sharp"),
    FLAT("flat"),
    NATURAL("natural"),
    DOUBLE_SHARP("double-sharp"),
    DOUBLE_FLAT("flat-flat");

    companion object {
        private val map = values().associateBy { it.value }
        fun fromString(type: String?) = map[type]
    }
}
