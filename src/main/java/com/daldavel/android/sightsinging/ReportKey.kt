/*
 * Two report keys, count and score, keyed by string. fromString returns null for an unmatched key.
 */
package com.daldavel.android.sightsinging

enum class ReportKey(val value: String) {
    COUNT("report-key-count"),
    SCORE("report-key-score");

    companion object {
        private val map = ReportKey.values().associateBy(ReportKey::value)
        fun fromString(type: String?) = map[type]
    }
}
