/*
 * Keeps the tuning standard under the "tuningStandard" key of the default shared preferences, with
 * the switch on for 442 Hz and off for 440 Hz. switchValueChanged writes only when the new state
 * differs from the stored one, commits synchronously and then calls render.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceManager

import com.daldavel.android.sightsinging.TuningStandard

class TuningStandardPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TwoOptionsPreference(context, attrs) {

    override fun isOn(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        val value = preferences.getString(
            "tuningStandard",
            TuningStandard.HZ_440.value
        )
        // An unset key yields HZ_440, so the switch starts off.
        return TuningStandard.fromString(value) == TuningStandard.HZ_442
    }

    override fun getValue(isOn: Boolean): String {
        return if (isOn) TuningStandard.HZ_442.value else TuningStandard.HZ_440.value
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        if (isOn() != isChecked) {
            val editor = preferences.edit()
            editor.putString("tuningStandard", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
