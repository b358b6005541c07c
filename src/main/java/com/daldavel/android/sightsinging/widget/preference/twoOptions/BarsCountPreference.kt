/*
 * Keeps the bars count setting as a two-state switch backed by the "barsCount" string in the
 * default shared preferences. On stands for BarsCount.EIGHT and off for BarsCount.FOUR. isOn reads
 * the stored string, getValue turns a switch state back into that string, and switchValueChanged
 * uses both to write the new value and re-render.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.BarsCount

class BarsCountPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val barsCountValue = sharedPreferences.getString(
            "barsCount",
            // The default barsCount value is FOUR.
            BarsCount.FOUR.value.toString()
        )

        // With no stored key, the FOUR default is parsed, so the switch starts off.
        return BarsCount.fromInt(barsCountValue?.toInt()) == BarsCount.EIGHT
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> BarsCount.EIGHT.value.toString()
            false -> BarsCount.FOUR.value.toString()
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // Nothing is written when the stored state already equals isChecked; e.g. stored "4" with
        // isChecked true commits "8".
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("barsCount", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
