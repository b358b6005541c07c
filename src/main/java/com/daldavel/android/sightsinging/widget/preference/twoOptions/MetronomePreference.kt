/*
 * Ties the "metronome" string in the default shared preferences to a two-state switch, where on is
 * Metronome.PLAY_ALWAYS and off is PLAY_EXCEPT_SIGHTSINGING. isOn and getValue convert between the
 * stored string and the switch state, and switchValueChanged writes through them. faqButtonClicked
 * shows an explanatory dialog built from two string resources.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.Metronome
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.displayAlertDialog

class MetronomePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val metronomeValue = sharedPreferences.getString(
            "metronome",
            // The default metronome value is PLAY_EXCEPT_SIGHTSINGING.
            Metronome.PLAY_EXCEPT_SIGHTSINGING.value
        )

        // An absent key falls back to PLAY_EXCEPT_SIGHTSINGING, so the switch starts off; anything
        // fromString does not map to PLAY_ALWAYS also reads as off.
        return Metronome.fromString(metronomeValue) == Metronome.PLAY_ALWAYS
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> Metronome.PLAY_ALWAYS.value
            false -> Metronome.PLAY_EXCEPT_SIGHTSINGING.value
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // commit writes synchronously before render() runs, and an unchanged state skips both.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("metronome", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }

    override fun faqButtonClicked() {
        val aboutMetronomeAlertTitle =
            context.resources.getString(R.string.about_metronome_alert_title)
        val aboutMetronomeAlertContent =
            context.resources.getString(R.string.about_metronome_alert_content)

        displayAlertDialog(context, aboutMetronomeAlertTitle, aboutMetronomeAlertContent)
    }
}
