/*
 * Ties the "effects" string in the default shared preferences to a two-state switch, where on is
 * Effects.ON and off is Effects.OFF. isOn and getValue convert between the stored string and the
 * switch state, and switchValueChanged writes through them. faqButtonClicked shows an explanatory
 * dialog built from two string resources.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.Effects
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.displayAlertDialog

class EffectsPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val effectsValue = sharedPreferences.getString(
            "effects",
            // The default effects value is ON.
            Effects.ON.value
        )

        // An absent key falls back to Effects.ON, so the switch starts on.
        return Effects.fromString(effectsValue) == Effects.ON
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> Effects.ON.value
            false -> Effects.OFF.value
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // Writing only when the stored state differs keeps a repeated event from committing and
        // rendering again; e.g. stored ON with isChecked false writes OFF.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("effects", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }

    override fun faqButtonClicked() {
        val aboutEffectsAlertTitle =
            context.resources.getString(R.string.about_effects_alert_title)
        val aboutEffectsAlertContent =
            context.resources.getString(R.string.about_effects_alert_content)

        displayAlertDialog(context, aboutEffectsAlertTitle, aboutEffectsAlertContent)
    }
}
