/*
 * Ties the "indicatorDisplay" string in the default shared preferences to a two-state switch,
 * where on is IndicatorDisplay.SHOW and off is HIDE. isOn and getValue convert between the stored
 * string and the switch state, and switchValueChanged writes through them. faqButtonClicked shows
 * an explanatory dialog built from two string resources.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.IndicatorDisplay
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.displayAlertDialog

class IndicatorDisplayPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val indicatorDisplayValue = sharedPreferences.getString(
            "indicatorDisplay",
            // The default indicatorDisplay value is SHOW.
            IndicatorDisplay.SHOW.value
        )

        // An absent key falls back to SHOW, so the switch starts on.
        return IndicatorDisplay.fromString(indicatorDisplayValue) ==
                IndicatorDisplay.SHOW
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> IndicatorDisplay.SHOW.value
            false -> IndicatorDisplay.HIDE.value
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // commit writes synchronously before render() runs, so anything reading the preferences
        // during rendering sees the new value; an unchanged state skips both.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("indicatorDisplay", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }

    /**
     * Both strings are looked up from resources at click time, so they follow the context's
     * current configuration.
     */
    override fun faqButtonClicked() {
        val aboutIndicatorDisplayAlertTitle =
            context.resources.getString(R.string.about_indicator_display_alert_title)
        val aboutIndicatorDisplayAlertContent =
            context.resources.getString(R.string.about_indicator_display_alert_content)

        displayAlertDialog(
            context,
            aboutIndicatorDisplayAlertTitle,
            aboutIndicatorDisplayAlertContent
        )
    }
}
