/*
 * List preference for the syllable setting. Its FAQ button, shown only when the hasFaqButton
 * attribute is set, opens an alert with the syllable help title and text from string resources.
 */
package com.daldavel.android.sightsinging.widget.preference.ssList

import android.content.Context
import android.util.AttributeSet
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.displayAlertDialog

class SyllablePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SSListPreference(context, attrs) {

    override fun faqButtonClicked() {
        val title = context.resources.getString(R.string.about_syllable_alert_title)
        val content = context.resources.getString(R.string.about_syllable_alert_content)

        displayAlertDialog(context, title, content)
    }
}
