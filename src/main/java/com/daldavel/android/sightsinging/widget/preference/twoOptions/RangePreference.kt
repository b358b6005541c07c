/*
 * Ties the "range" string in the default shared preferences to a two-state switch. On is
 * Range.BEYOND_OCTAVE and off is WITHIN_OCTAVE. isOn and getValue convert between the stored
 * string and the switch state, and switchValueChanged writes through them and re-renders.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.Range

class RangePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val rangeValue = sharedPreferences.getString(
            "range",
            // The default range value is WITHIN_OCTAVE.
            Range.WITHIN_OCTAVE.value
        )

        // An absent key falls back to WITHIN_OCTAVE, so the switch starts off.
        return Range.fromString(rangeValue) == Range.BEYOND_OCTAVE
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> Range.BEYOND_OCTAVE.value
            false -> Range.WITHIN_OCTAVE.value
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // e.g. stored WITHIN_OCTAVE with isChecked true writes BEYOND_OCTAVE; matching states
        // write nothing.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("range", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
