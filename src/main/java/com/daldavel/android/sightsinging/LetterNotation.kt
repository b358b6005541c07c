/*
 * Spelled note names from a lower G up to an upper F, with enharmonic spellings such as C_SHARP
 * and D_FLAT kept as separate constants.
 */
package com.daldavel.android.sightsinging

enum class LetterNotation(val value: String) {
    /**
     * Constants go by letter, and within each letter flat, natural, then sharp where present; the
     * LOWER and UPPER prefixes mark names outside the middle C-to-B group.
     */
    LOWER_G("LOWERG"),
    LOWER_G_SHARP("LOWERG-SHARP"),
    LOWER_A_FLAT("LOWERA-FLAT"),
    LOWER_A("LOWERA"),
    LOWER_A_SHARP("LOWERA-SHARP"),
    LOWER_B_FLAT("LOWERB-FLAT"),
    LOWER_B("LOWERB"),
    LOWER_B_SHARP("LOWERB-SHARP"),
    C_FLAT("C-FLAT"),
    C("C"),
    C_SHARP("C-SHARP"),
    D_FLAT("D-FLAT"),
    D("D"),
    D_SHARP("D-SHARP"),
    E_FLAT("E-FLAT"),
    E("E"),
    E_SHARP("E-SHARP"),
    F_FLAT("F-FLAT"),
    F("F"),
    F_SHARP("F-SHARP"),
    G_FLAT("G-FLAT"),
    G("G"),
    G_SHARP("G-SHARP"),
    A_FLAT("A-FLAT"),
    A("A"),
    A_SHARP("A-SHARP"),
    B_FLAT("B-FLAT"),
    B("B"),
    B_SHARP("B-SHARP"),
    UPPER_C_FLAT("UPPERC-FLAT"),
    UPPER_C("UPPERC"),
    UPPER_C_SHARP("UPPERC-SHARP"),
    UPPER_D_FLAT("UPPERD-FLAT"),
    UPPER_D("UPPERD"),
    UPPER_D_SHARP("UPPERD-SHARP"),
    UPPER_E_FLAT("UPPERE-FLAT"),
    UPPER_E("UPPERE"),
    UPPER_E_SHARP("UPPERE-SHARP"),
    UPPER_F_FLAT("UPPERF-FLAT"),
    UPPER_F("UPPERF");

    companion object {
        private val map = values().associateBy(LetterNotation::value)
        /**
         * Values match exactly, e.g. "C-SHARP" gives C_SHARP while "C#" or "c-sharp" gives null.
         */
        fun fromString(type: String?): LetterNotation? = map[type]
    }
}
