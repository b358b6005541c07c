/*
 * Shows a dialog with one switch that chooses between harmonic and natural minor, and reports the
 * choice when OK is pressed. The starting scale comes from the arguments on first creation, or
 * from the saved value string after recreation. Switch changes only update the minorScale field;
 * the callback receives that field when OK is tapped. Touching outside does not close the dialog.
 */
package com.daldavel.android.sightsinging.popups

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.MinorScalePickerFragmentBinding

/**
 * Argument entry that newInstance fills with the starting MinorScale as a Serializable.
 */
private const val ARG_MINOR_SCALE = "minorScale"

/**
 * Saved-state entry holding the scale's value string.
 */
private const val BUNDLE_KEY_MINOR_SCALE = "bundleKeyMinorScale"

class MinorScalePickerFragment : DialogFragment() {
    private var _binding: MinorScalePickerFragmentBinding? = null
    private val binding get() = _binding!!

    interface Callbacks {
        fun onMinorScaleSelected(minorScale: MinorScale)
    }

    var callbacks: Callbacks? = null

    /**
     * The HARMONIC default is always overwritten in onCreateDialog before any use.
     */
    private var minorScale = MinorScale.HARMONIC

    companion object {
        fun newInstance (minorScale: MinorScale) : MinorScalePickerFragment {
            val args = Bundle().apply {
                putSerializable(ARG_MINOR_SCALE, minorScale)
            }
            return MinorScalePickerFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        minorScale = if (savedInstanceState == null) {
            // The non-null cast throws if the fragment was not created through newInstance.
            arguments?.getSerializable(ARG_MINOR_SCALE) as MinorScale
        } else {
            MinorScale.fromString(savedInstanceState.getString(BUNDLE_KEY_MINOR_SCALE))!!
        }

        val builder = AlertDialog.Builder(activity)
        _binding = MinorScalePickerFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root
        val minorScaleSwitch = binding.minorScaleSwitch
        // Checked means HARMONIC. The checked state is set before the listener is attached, so
        // this initial setting fires no change event.
        minorScaleSwitch.isChecked = (minorScale == MinorScale.HARMONIC)
        minorScaleSwitch.setOnCheckedChangeListener { _, isChecked ->
            minorScaleSwitchValueChanged(isChecked)
        }
        val button = binding.okButton

        button.setOnClickListener {
            // Reports the stored field, which the switch listener keeps in step with the switch.
            callbacks?.onMinorScaleSelected(minorScale)
            dialog?.dismiss()
        }

        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        // Only the OK button closes the dialog from inside it, so a choice is reported before the
        // dialog goes away.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        savedInstanceState.putString(BUNDLE_KEY_MINOR_SCALE, minorScale.value)
    }

    /**
     * Turns the switch position into a value string: on gives HARMONIC's string, off gives
     * NATURAL's.
     */
    private fun getValue(isOn: Boolean): String {
        return if (isOn) MinorScale.HARMONIC.value
        else MinorScale.NATURAL.value
    }

    private fun minorScaleSwitchValueChanged(isChecked: Boolean) {
        // The string from getValue is parsed back with fromString; the !! requires fromString to
        // recognise both strings.
        val newValue = MinorScale.fromString(getValue(isChecked))!!
        if (newValue != minorScale) {
            minorScale = newValue
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive.
        _binding = null
    }
}
