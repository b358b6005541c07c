/*
 * Maximum leap sizes as ints, 6 or 11; fromInt returns null for any other number.
 */
package com.daldavel.android.sightsinging

enum class MaxLeap(val value: Int) {

    SHORT(6),
    LONG(11),
    ;

    companion object {
        private val map = values().associateBy(MaxLeap::value)
        fun fromInt(type: Int?): MaxLeap? = map[type]
    }
}
