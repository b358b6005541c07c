/*
 * Report levels from scale through difficult, plus all and custom, each keyed by a prefixed
 * string. fromString uses a map built once from values() and returns null for unknown input.
 */
package com.daldavel.android.sightsinging

enum class ReportLevel(val value: String) {
    ALL("report-level-all"),
    SCALE("report-level-scale"),
    INTRODUCTORY("report-level-introductory"),
    INTRODUCTORY_II("report-level-introductory-ii"),
    EASY("report-level-easy"),
    MODERATE("report-level-moderate"),
    DIFFICULT("report-level-difficult"),
    CUSTOM("report-level-custom");

    companion object {
        private val map = ReportLevel.values().associateBy(ReportLevel::value)
        fun fromString(type: String?) = map[type]
    }
}
