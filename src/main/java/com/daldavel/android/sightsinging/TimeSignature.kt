/*
 * Time signatures are keyed by a numerator-dash-denominator string, so "3-4" resolves to
 * TIME_SIGNATURE_3_4, while fromString returns null for null or any unlisted string such as "5-4".
 */
package com.daldavel.android.sightsinging

/**
 * Time signature state
 */
enum class TimeSignature(val value: String) {
    TIME_SIGNATURE_2_2("2-2"),
    TIME_SIGNATURE_3_2("3-2"),
    TIME_SIGNATURE_4_2("4-2"),
    TIME_SIGNATURE_2_4("2-4"),
    TIME_SIGNATURE_3_4("3-4"),
    TIME_SIGNATURE_4_4("4-4"),
    TIME_SIGNATURE_3_8("3-8"),
    TIME_SIGNATURE_6_8("6-8"),
    TIME_SIGNATURE_9_8("9-8"),
    ;

    companion object {

        private val map = entries.associateBy(TimeSignature::value)

        fun fromString(type: String?) = map[type]
    }

}
