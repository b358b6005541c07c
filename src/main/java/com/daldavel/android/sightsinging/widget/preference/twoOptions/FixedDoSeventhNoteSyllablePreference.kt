/*
 * Ties the "fixedDoSeventhNoteSyllable" string in the default shared preferences to a two-state
 * switch, where on is the TI syllable and off is SI. The default used when nothing is stored
 * depends on belongToRomanceLanguagesGroup, so the initial switch state follows the context's
 * language group. isOn and getValue convert between the stored string and the switch state,
 * switchValueChanged writes through them, and faqButtonClicked shows a dialog from two string
 * resources.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.FixedDoSeventhNoteSyllable
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.belongToRomanceLanguagesGroup
import com.daldavel.android.sightsinging.displayAlertDialog

class FixedDoSeventhNoteSyllablePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // The group only picks the default below; once a value is stored, that value alone decides
        // the result.
        val belongToRomanceLanguagesGroup = belongToRomanceLanguagesGroup(context)

        val fixedDoSeventhNoteValue = sharedPreferences.getString(
            "fixedDoSeventhNoteSyllable",
            when (belongToRomanceLanguagesGroup) {
                true ->
                    // The default fixedDoSeventhNoteSyllable value is si for Romance languages
                    // group.
                    FixedDoSeventhNoteSyllable.SI.value

                false ->
                    // The default fixedDoSeventhNoteSyllable value is ti for other language's
                    // group.
                    FixedDoSeventhNoteSyllable.TI.value
            }
        )

        // With no stored key, a Romance-group context gets SI and reads as off, while any other
        // context gets TI and reads as on.
        return FixedDoSeventhNoteSyllable.fromString(fixedDoSeventhNoteValue) ==
                FixedDoSeventhNoteSyllable.TI
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> FixedDoSeventhNoteSyllable.TI.value
            false -> FixedDoSeventhNoteSyllable.SI.value
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // While the switch matches the language-based default, this method writes nothing, so the
        // default stays derived from the language group.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("fixedDoSeventhNoteSyllable", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }

    override fun faqButtonClicked() {
        val aboutSeventhNoteSyllableAlertTitle =
            context.resources.getString(R.string.about_seventh_note_syllable_alert_title)
        val aboutSeventhNoteSyllableAlertContent =
            context.resources.getString(R.string.about_seventh_note_syllable_alert_content)

        displayAlertDialog(
            context,
            aboutSeventhNoteSyllableAlertTitle,
            aboutSeventhNoteSyllableAlertContent
        )
    }
}
