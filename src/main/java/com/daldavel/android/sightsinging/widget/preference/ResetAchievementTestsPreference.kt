/*
 * Adds a settings row whose widget holds a reset button; tapping it asks for confirmation in a
 * dialog and, if confirmed, clears level data in the shared setting and stores it.
 * onBindViewHolder wires the button to resetAchievementTestsButtonClicked, which builds the
 * dialog, styles its buttons once it is shown, and runs the reset only from the negative button.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.storeSetting

class ResetAchievementTestsPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): Preference(context, attrs) {
    init {
        // The widget layout must contain reset_achievement_tests_button, which onBindViewHolder
        // looks up; without it the row does nothing when tapped.
        widgetLayoutResource = R.layout.preference_reset_achievement_tests
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val resetAchievementTestsButton = holder.findViewById(R.id.reset_achievement_tests_button)
        // findViewById may return null, so the safe call leaves the row inert instead of crashing;
        // each rebind sets a listener on the freshly bound view.
        resetAchievementTestsButton?.setOnClickListener { resetAchievementTestsButtonClicked() }
    }

    private fun resetAchievementTestsButtonClicked() {
        val builder = AlertDialog.Builder(context)

        builder.apply {
            setTitle(R.string.reset_achievement_tests_alert_title)
            setMessage(R.string.reset_achievement_tests_alert_content)
            // The reset sits on the negative button so the show listener can colour it red. Data
            // is cleared before it is stored, and success is reported only after storing. The
            // setting is first reloaded with what this screen's preferences wrote, so storing it
            // keeps them.
            setNegativeButton(R.string.reset_achievement_tests_alert_button) { _, _ ->
                SettingStore.get().initSetting(this@ResetAchievementTestsPreference.context)
                setting.levelManager.initializeAllData()
                storeSetting(this@ResetAchievementTestsPreference.context)
                displayAlertDialog(this@ResetAchievementTestsPreference.context, R.string.reset_achievement_tests_successful_alert_title, R.string.reset_achievement_tests_successful_alert_content)
            }
            // A null listener means Cancel just closes the dialog, leaving the data untouched.
            setNeutralButton(R.string.cancel_button_text, null)
        }

        val alertDialog = builder.create()
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        // A stray touch outside the dialog does not dismiss it.
        alertDialog.setCanceledOnTouchOutside(false)

        // getButton only returns the buttons once the dialog is shown, so their styling waits for
        // the show listener; the negative button is coloured red to mark the destructive choice.
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).apply {
                isAllCaps = false
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(context, R.color.redColor))
            }
            alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).apply {
                isAllCaps = false
                typeface = Typeface.DEFAULT_BOLD
                setTextColor(ContextCompat.getColor(context, R.color.iosColorTertiary))
            }
        }
        alertDialog.show()
    }
}
