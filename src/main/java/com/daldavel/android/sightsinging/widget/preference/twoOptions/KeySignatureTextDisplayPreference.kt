/*
 * Ties the "keySignatureTextDisplay" string in the default shared preferences to a two-state
 * switch. On is KeySignatureTextDisplay.SHOW and off is HIDE. isOn and getValue convert between
 * the stored string and the switch state, and switchValueChanged writes through them and
 * re-renders.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.KeySignatureTextDisplay

class KeySignatureTextDisplayPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val keySignatureTextDisplayValue = sharedPreferences.getString(
            "keySignatureTextDisplay",
            // The default keySignatureTextDisplay value is SHOW.
            KeySignatureTextDisplay.SHOW.value
        )

        // An absent key falls back to SHOW, so the switch starts on.
        return KeySignatureTextDisplay.fromString(keySignatureTextDisplayValue) ==
                KeySignatureTextDisplay.SHOW
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> KeySignatureTextDisplay.SHOW.value
            false -> KeySignatureTextDisplay.HIDE.value
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // Nothing is written when the stored state already equals isChecked; e.g. stored HIDE with
        // isChecked true commits SHOW.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("keySignatureTextDisplay", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
