/*
 * Stores the swipe setting as a string under the "swipe" key of the default shared preferences and
 * links it to the switch that TwoOptionsPreference draws. isOn reads the stored value, and
 * switchValueChanged writes a new switch state back and then redraws. The FAQ button opens an
 * alert about swiping.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet

import androidx.preference.PreferenceManager

import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Swipe
import com.daldavel.android.sightsinging.displayAlertDialog

class SwipePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TwoOptionsPreference(context, attrs) {

    override fun isOn(): Boolean {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // When the key is missing, it counts as on.
        val value = preferences.getString("swipe", Swipe.ON.value)
        return Swipe.fromString(value) == Swipe.ON
    }

    override fun getValue(isOn: Boolean): String {
        return if (isOn) Swipe.ON.value else Swipe.OFF.value
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Equal values are skipped, which avoids a redundant commit and render, including when
        // render itself sets the switch to the stored state.
        if (isOn() != isChecked) {
            val editor = preferences.edit()
            editor.putString("swipe", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }

    override fun faqButtonClicked() {
        val title = context.resources.getString(R.string.about_swipe_alert_title)
        val content = context.resources.getString(R.string.about_swipe_alert_content)
        displayAlertDialog(context, title, content)
    }
}
