package com.daldavel.android.sightsinging.sightsing

import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.setting
import kotlin.math.abs

class SightSingingActivity : EntitlementObserveActivity()
, TempoPickerFragment.Callbacks
, RateMainFragment.Callbacks
, AskForRatingFragment.Callbacks
, AskForFeedbackFragment.Callbacks
, KeyPickerFragment.Callbacks
, SwipeGestureListener.Receiver
, DiagnosticReportFragment.Callbacks
, DiagnosticStepTransitionFragment.Callbacks
, MinorScalePickerFragment.Callbacks
{
    private fun updateTempoLabel() {
        val setting = setting

        // The default colour is set first, so it also applies outside steps course mode.
        tempoLabel.text = setting.actualTempo().toString()
        tempoLabel.setTextColor(ContextCompat.getColor(this, R.color.noteColor))

        if (setting.inStepsCourseMode()) {
            // stepsCourseSheet must be non-null whenever inStepsCourseMode() is true, or this !!
            // throws.
            val examTempoDifference = setting.actualTempo() - setting.stepsCourseSheet!!.tempo
            // The tempo shows the default colour when it matches the sheet, gray within 10 either
            // way, and yellow beyond that.
            val examTempoColor = if (abs(examTempoDifference) == 0)
                ContextCompat.getColor(applicationContext, R.color.noteColor)
            else if (abs(examTempoDifference) <= 10)
                ContextCompat.getColor(applicationContext, R.color.systemGray2)
                else
                    ContextCompat.getColor(applicationContext, R.color.yellowColor)
            tempoLabel.setTextColor(examTempoColor)
        }
    }

    private lateinit var tempoLabel: TextView
    private lateinit var octaveLowerControl: RadioGroup
    private lateinit var octaveHigherControl: RadioGroup
    private lateinit var notes: List<Note>

    private var allowedLowerOctave = 0
    private var allowedHigherOctave = 0

    private fun setupOctave() {
        val setting = setting

        // Infer the range in which octave shift is allowed
        var maxPitch: Double? = null
        var minPitch: Double? = null
        for(note in notes) {
            if (note.nLetterNotation == "rest")
                continue

            if (maxPitch == null || note.nPitch > maxPitch)
                maxPitch = note.nPitch
            if (minPitch == null || note.nPitch < minPitch)
                minPitch = note.nPitch
        }
        // Shifted pitches must stay within 39..90
        allowedHigherOctave = if (maxPitch!! + 24 <= 90) 2
            else if (maxPitch + 12 <= 90) 1
            else 0
        // maxPitch and minPitch stay null when notes is empty or all rests, so these !! throw in
        // that case.
        allowedLowerOctave = if (minPitch!! - 24 >= 39) 2
            else if (minPitch - 12 >= 39) 1
            else 0

        // A stored octaveAdjustment is clamped to the allowed range before the radio buttons are
        // checked below, so the checked button always exists and is shown.
        when(allowedHigherOctave) {
            0 -> {
                if (setting.octaveAdjustment > 0)
                    setting.octaveAdjustment = 0
                // INVISIBLE rather than GONE keeps the control's layout space.
                octaveHigherControl.visibility = View.INVISIBLE
            }
            1 -> {
                if (setting.octaveAdjustment > 1)
                    setting.octaveAdjustment = 1
                octaveHigherControl.visibility = View.VISIBLE
                // The 15ma button is toggled only when its visibility disagrees with the allowed
                // range, so repeated calls skip redundant updates.
                if (octaveHigherControl.findViewById<RadioButton>(R.id.radioButton15ma).visibility == View.VISIBLE)
                    update15maButtonOfOctaveControl (octaveHigherControl,false)
            }
            2 -> {
                octaveHigherControl.visibility = View.VISIBLE
                if (octaveHigherControl.findViewById<RadioButton>(R.id.radioButton15ma).visibility == View.GONE)
                    update15maButtonOfOctaveControl (octaveHigherControl,true)
            }
        }

        when(allowedLowerOctave) {
            0 -> {
                if (setting.octaveAdjustment < 0)
                    setting.octaveAdjustment = 0
                octaveLowerControl.visibility = View.INVISIBLE
            }
            1 -> {
                if (setting.octaveAdjustment < -1)
                    setting.octaveAdjustment = -1
                octaveLowerControl.visibility = View.VISIBLE
                if (octaveLowerControl.findViewById<RadioButton>(R.id.radioButton15ma).visibility == View.VISIBLE)
                    update15maButtonOfOctaveControl (octaveLowerControl,false)
            }
            2 -> {
                octaveLowerControl.visibility = View.VISIBLE
                if (octaveLowerControl.findViewById<RadioButton>(R.id.radioButton15ma).visibility == View.GONE)
                    update15maButtonOfOctaveControl (octaveLowerControl,true)
            }
        }

        // Only one direction can be shifted at a time. The opposite control rests on Original and
        // is disabled until the adjustment returns to 0.
        when(setting.octaveAdjustment) {
            0 -> {
                octaveLowerControl.check(R.id.radioButtonOriginal)
                octaveHigherControl.check(R.id.radioButtonOriginal)
                enableOctaveControl (octaveLowerControl, true)
                enableOctaveControl (octaveHigherControl, true)
            }
            -1, -2 -> {
                if (setting.octaveAdjustment == -1)
                    octaveLowerControl.check(R.id.radioButton8va)
                else
                    octaveLowerControl.check(R.id.radioButton15ma)
                octaveHigherControl.check(R.id.radioButtonOriginal)
                enableOctaveControl (octaveLowerControl, true)
                enableOctaveControl (octaveHigherControl, false)
            }
            1, 2 -> {
                octaveLowerControl.check(R.id.radioButtonOriginal)
                if (setting.octaveAdjustment == 1)
                    octaveHigherControl.check(R.id.radioButton8va)
                else
                    octaveHigherControl.check(R.id.radioButton15ma)
                enableOctaveControl (octaveLowerControl, false)
                enableOctaveControl (octaveHigherControl, true)
            }
        }
    }

}
