/*
 * Ties the "maxLeap" string in the default shared preferences to a two-state switch, where on is
 * MaxLeap.LONG and off is SHORT. The enum values are kept as the text of their numbers, so isOn
 * parses with toInt and getValue formats with toString. switchValueChanged writes through both and
 * re-renders on a real change.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.MaxLeap

class MaxLeapPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val maxLeapValue = sharedPreferences.getString(
            "maxLeap",
            // The default maxLeap value is SHORT.
            MaxLeap.SHORT.value.toString()
        )

        // An absent key falls back to SHORT's number, so the switch starts off.
        return MaxLeap.fromInt(maxLeapValue?.toInt()) == MaxLeap.LONG
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> MaxLeap.LONG.value.toString()
            false -> MaxLeap.SHORT.value.toString()
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("maxLeap", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
