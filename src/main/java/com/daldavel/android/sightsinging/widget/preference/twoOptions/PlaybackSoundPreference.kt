/*
 * Ties the "playbackSound" string in the default shared preferences to a two-state switch, where
 * on is PlaybackSound.PIANO_2 and off is PIANO_1. The enum values are stored as the text of their
 * numbers, so isOn parses with toInt and getValue formats with toString. switchValueChanged writes
 * through both.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceManager
import com.daldavel.android.sightsinging.PlaybackSound

class PlaybackSoundPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TwoOptionsPreference(context, attrs) {
    override fun isOn(): Boolean {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        val playbackSoundValue = sharedPreferences.getString(
            "playbackSound",
            // The default playbackSound value is PIANO_2.
            PlaybackSound.PIANO_2.value.toString()
        )

        // The default is PIANO_2, the same value that means on, so with no stored key the switch
        // starts on.
        return PlaybackSound.fromInt(playbackSoundValue?.toInt()) == PlaybackSound.PIANO_2
    }

    override fun getValue(isOn: Boolean): String {
        return when (isOn) {
            true -> PlaybackSound.PIANO_2.value.toString()
            false -> PlaybackSound.PIANO_1.value.toString()
        }
    }

    override fun switchValueChanged(isChecked: Boolean) {
        val sharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(context)

        // Only a real change of state is committed and re-rendered.
        if (isOn() != isChecked) {
            val editor = sharedPreferences.edit()
            editor.putString("playbackSound", getValue(isChecked))
            editor.commit()
            super.render()
        }
    }
}
