/*
 * The tuning reference is keyed by string, and fromString returns null for null or for any string
 * besides the two listed.
 */
package com.daldavel.android.sightsinging

/**
 * Tuning standard State
 */
enum class TuningStandard(val value: String) {
    HZ_440("tuning-standard-440Hz"),    // A4 = 440Hz
    HZ_442("tuning-standard-442Hz"),    // A4 = 442Hz
    ;

    companion object {

        private val map = entries.associateBy(TuningStandard::value)

        fun fromString(type: String?) = map[type]
    }

}
