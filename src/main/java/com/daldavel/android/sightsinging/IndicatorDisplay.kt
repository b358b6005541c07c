/*
 * A show or hide setting stored as strings; fromString looks a string up and returns null when it
 * is null or unmatched.
 */
package com.daldavel.android.sightsinging

enum class IndicatorDisplay(val value: String) {

    SHOW("indicator-display-show"),
    HIDE("indicator-display-hide"),
    ;

    companion object {
        private val map = values().associateBy(IndicatorDisplay::value)
        fun fromString(type: String?): IndicatorDisplay? = map[type]
    }
}
