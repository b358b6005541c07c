/*
 * The tonic button mode is keyed by string, and fromString returns null for null or unrecognised
 * strings rather than throwing.
 */
package com.daldavel.android.sightsinging

/**
 * Tonic button mode State
 */
enum class TonicButtonMode(val value: String) {
    NOTE("tonic-button-mode-note"),
    TRIAD("tonic-button-mode-triad"),
    ;

    companion object {

        private val map = entries.associateBy(TonicButtonMode::value)

        fun fromString(type: String?) = map[type]
    }
}
