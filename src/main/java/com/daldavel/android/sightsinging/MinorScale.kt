/*
 * Natural or harmonic minor choice, stored as strings that fromString maps back, returning null if
 * unmatched.
 */
package com.daldavel.android.sightsinging

enum class MinorScale(val value: String) {

    NATURAL("minor-scale-natural"),
    HARMONIC("minor-scale-harmonic"),
    ;

    companion object {
        private val map = values().associateBy(MinorScale::value)
        fun fromString(type: String?): MinorScale? = map[type]
    }
}
