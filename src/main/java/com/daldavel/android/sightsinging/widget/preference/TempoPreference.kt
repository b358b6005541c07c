/*
 * Swaps in the preference_tempo widget layout for a seek-bar preference; range, progress tracking
 * and persistence are left to SeekBarPreference as inherited.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.SeekBarPreference
import com.daldavel.android.sightsinging.R

class TempoPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.dialogPreferenceStyle, defStyleRes: Int = 0) : SeekBarPreference(context, attrs, defStyleAttr, defStyleRes) {
    init {
        widgetLayoutResource = R.layout.preference_tempo
    }
}
