/*
 * Lets the user pick a tempo in a dialog and hands the choice to a listener. newInstance stores
 * the starting tempo in the arguments, and onCreateDialog prefers a tempo saved by
 * onSaveInstanceState over it. onCreateDialog also limits the picker range, and on OK passes the
 * picker value to callbacks before dismissing. The tempo field follows every wheel change, so a
 * recreated dialog keeps the user's choice.
 */
package com.daldavel.android.sightsinging.popups

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.TEMPO_MAX
import com.daldavel.android.sightsinging.TEMPO_MIN
import com.daldavel.android.sightsinging.TEMPO_RANGE_REAL
import com.daldavel.android.sightsinging.databinding.TempoPickerFragmentBinding
import com.daldavel.android.sightsinging.getSetting

private const val ARG_TEMPO = "tempo"
private const val BUNDLE_KEY_TEMPO = "bundleKeyTempo"

class TempoPickerFragment : DialogFragment() {
    private var _binding: TempoPickerFragmentBinding? = null
    private val binding
        get() = _binding!!
    /**
     * Holds the current wheel value so that onSaveInstanceState can store it.
     */
    private var tempo = 0

    /**
     * Set by the host; if it is left null, OK still dismisses the dialog but the choice is not
     * delivered anywhere.
     */
    var callbacks: Callbacks? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        tempo = savedInstanceState?.getInt(BUNDLE_KEY_TEMPO) ?:
                arguments?.getSerializable(ARG_TEMPO) as Int

        val dialogBuilder = AlertDialog.Builder(activity)

        _binding = TempoPickerFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        val tempoPicker = binding.tempoPicker
        val setting = getSetting()
        var minimumTempo = TEMPO_MIN
        var maximumTempo = TEMPO_MAX
        // In REAL steps mode the range is narrowed around the course sheet's tempo, never going
        // past TEMPO_MIN or TEMPO_MAX; for example, a sheet tempo of 100 with a range of 10 gives
        // 90 to 110.
        if (setting.inStepsCourseMode() && setting.stepsMode == StepsMode.REAL) {
            val sheet = setting.stepsCourseSheet!!
            maximumTempo = minOf(sheet.tempo + TEMPO_RANGE_REAL, maximumTempo)
            minimumTempo = maxOf(sheet.tempo - TEMPO_RANGE_REAL, minimumTempo)
        }
        tempoPicker.maxValue = maximumTempo
        tempoPicker.minValue = minimumTempo
        tempoPicker.value = tempo
        // Stops scrolling at the ends of the range instead of wrapping from the maximum back to
        // the minimum.
        tempoPicker.wrapSelectorWheel = false

        tempoPicker.setOnValueChangedListener { _, _, newVal ->
            tempo = newVal
        }

        binding.okButton.setOnClickListener {
            // Reads the picker directly; after any change this equals the tempo field.
            callbacks?.onTempoSelected(tempoPicker.value)
            dialog?.dismiss()
        }


        dialogBuilder.setView(view)

        val dialog = dialogBuilder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        // Prevent from dismissing by tapping around the dialog
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    // Save configuration changes (in particular: tempo)
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(BUNDLE_KEY_TEMPO, tempo)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    interface Callbacks {
        fun onTempoSelected(tempo: Int)
    }

    companion object {
        fun newInstance(tempo: Int): TempoPickerFragment {
            val args = Bundle().apply {
                this.putSerializable(ARG_TEMPO, tempo)
            }

            return TempoPickerFragment().apply {
                arguments = args
            }
        }
    }
}
