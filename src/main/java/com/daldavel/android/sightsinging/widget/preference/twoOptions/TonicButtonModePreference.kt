/*
 * Keeps the tonic button mode under the "tonicButtonMode" key, with the switch on for TRIAD and
 * off for NOTE. isOn parses the stored string and getValue turns a switch state back into it.
 * switchValueChanged commits a change and then calls render so the labels follow the stored value.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceManager

import com.daldavel.android.sightsinging.TonicButtonMode

class TonicButtonModePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TwoOptionsPreference(context, attrs) {

    override fun isOn(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val value = preferences.getString(
            "tonicButtonMode",
            TonicButtonMode.TRIAD.value
        )
        // When nothing is stored, the default makes this TRIAD, so the switch starts on.
        return TonicButtonMode.fromString(value) == TonicButtonMode.TRIAD
    }

    override fun getValue(isOn: Boolean): String {
        return if (isOn) TonicButtonMode.TRIAD.value else TonicButtonMode.NOTE.value
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (isOn() != isChecked) {
            val editor = preferences.edit()
            editor.putString("tonicButtonMode", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
