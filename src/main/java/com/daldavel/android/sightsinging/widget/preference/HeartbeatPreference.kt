/*
 * Seek-bar preference that defaults to the dialog preference style and shows its own heartbeat
 * widget layout.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.util.AttributeSet

import androidx.preference.SeekBarPreference

import com.daldavel.android.sightsinging.R

class HeartbeatPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.dialogPreferenceStyle,
    defStyleRes: Int = 0
) : SeekBarPreference(context, attrs, defStyleAttr, defStyleRes) {
    init {
        // Replaces the default seek-bar widget area with R.layout.preference_heartbeat.
        widgetLayoutResource = R.layout.preference_heartbeat
    }
}
