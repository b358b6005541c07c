/*
 * Lists the courses with their stored keys, each the constant name in lower case; fromString
 * returns null for null or unknown keys, such as "Standard".
 */
package com.daldavel.android.sightsinging

enum class Course(val value: String) {
    STANDARD("standard"),
    /**
     * Each graded level from PREP to MASTER comes as a treble and a bass pair.
     */
    PREP_TREBLE("prep_treble"),
    PREP_BASS("prep_bass"),
    INTRO_TREBLE("intro_treble"),
    INTRO_BASS("intro_bass"),
    ELEMENTARY_TREBLE("elementary_treble"),
    ELEMENTARY_BASS("elementary_bass"),
    INTERMEDIATE_TREBLE("intermediate_treble"),
    INTERMEDIATE_BASS("intermediate_bass"),
    ADVANCED_TREBLE("advanced_treble"),
    ADVANCED_BASS("advanced_bass"),
    MASTER_TREBLE("master_treble"),
    MASTER_BASS("master_bass"),
    CHORUBUNGEN_FIRST("chorubungen_first"),
    CHORUBUNGEN_SECOND("chorubungen_second"),
    SOPRANO("soprano"),
    ALTO("alto"),
    TENOR("tenor"),
    BARITONE("baritone");

    companion object {
        private val map = values().associateBy { it.value }
        fun fromString(type: String?) = map[type]
    }
}
