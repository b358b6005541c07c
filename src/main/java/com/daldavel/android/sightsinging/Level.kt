/*
 * Difficulty levels from introductory to difficult plus a custom option, each stored as a string
 * that fromString maps back, returning null if unmatched.
 */
package com.daldavel.android.sightsinging

enum class Level(val value: String) {
    INTRODUCTORY("level-introductory"),
    INTRODUCTORY_II("level-introductory-ii"),
    EASY("level-easy"),
    MODERATE("level-moderate"),
    DIFFICULT("level-difficult"),
    CUSTOM("level-custom"),
    ;

    companion object {
        private val map = values().associateBy(Level::value)
        fun fromString(type: String?): Level? = map[type]
    }
}
