/*
 * Lists the allowed bar counts; fromInt returns the matching constant, so any other number, such
 * as 3, or null yields null.
 */
package com.daldavel.android.sightsinging

enum class BarsCount(val value: Int) {
    ONE(1),
    TWO(2),
    FOUR(4),
    EIGHT(8),
    TWELVE(12),
    SIXTEEN(16),
    TWENTY(20),
    TWENTY_FOUR(24),
    TWENTY_EIGHT(28),
    THIRTY_TWO(32);

    companion object {
        private val map = values().associateBy { it.value }
        fun fromInt(type: Int?) = map[type]
    }
}
