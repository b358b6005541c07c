/*
 * Note and rest categories keyed by string. fromString looks them up in a map built once and
 * returns null for unknown or null input.
 */
package com.daldavel.android.sightsinging

enum class NoteCategory(val value: String) {
    NOTE_EIGHTH("note-eighth"),
    NOTE_QUARTER("note-quarter"),
    NOTE_HALF("note-half"),
    REST_EIGHTH("rest-eighth"),
    REST_QUARTER("rest-quarter"),
    REST_HALF("rest-half");

    companion object {
        private val map = NoteCategory.values().associateBy(NoteCategory::value)
        fun fromString(type: String?) = map[type]
    }
}
