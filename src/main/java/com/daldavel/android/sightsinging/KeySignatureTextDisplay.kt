/*
 * A show or hide choice for key signature text, stored as strings; fromString returns null for
 * null or unknown input.
 */
package com.daldavel.android.sightsinging

enum class KeySignatureTextDisplay(val value: String) {

    SHOW("key-signature-text-display-show"),
    HIDE("key-signature-text-display-hide"),
    ;

    companion object {
        private val map = values().associateBy(KeySignatureTextDisplay::value)
        fun fromString(type: String?): KeySignatureTextDisplay? = map[type]
    }
}
