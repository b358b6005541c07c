/*
 * Pairs each effects setting with its stored string; fromString maps text back, giving null when
 * the text is unknown.
 */
package com.daldavel.android.sightsinging

enum class Effects(val value: String) {
    ON("effects-on"),
    OFF("effects-off"),
    ;

    companion object {

        private val map = entries.associateBy(Effects::value)

        fun fromString(type: String?) = map[type]
    }
}
