/*
 * Shows a scrolling list of labels in a bordered dialog and hands the chosen index to a subclass.
 * onCreateDialog asks the subclass to fill displayedValues through setupPicker, bounds the
 * NumberPicker to that list's indices and preselects pickerValue. Each scroll writes the new index
 * into pickerValue, which onSaveInstanceState stores and the next onCreateDialog reads back.
 * Pressing OK calls pickerValueFinalized while pickerValue still holds the final index, then
 * dismisses.
 */
package com.daldavel.android.sightsinging.popups.picker

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.NumberPicker
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.PickerFragmentBinding
import androidx.fragment.app.DialogFragment

private const val BUNDLE_KEY_PICKER_VALUE = "bundleKeyPickerValue"

abstract class PickerFragment : DialogFragment() {

    private var _binding: PickerFragmentBinding? = null
    private val binding: PickerFragmentBinding get() = _binding!!

    protected var pickerValue: Int = 0

    protected var displayedValues: MutableList<String> = mutableListOf()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Restores the index before the picker is built so that setting picker.value below
        // reapplies the previous selection.
        savedInstanceState?.let {
            pickerValue = it.getInt(BUNDLE_KEY_PICKER_VALUE)
        }

        val alertDialogBuilder = AlertDialog.Builder(activity)

        _binding = PickerFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        val picker: NumberPicker = binding.picker
        // Must run before the range is set, because maxValue comes from the list size; seven
        // labels give the range 0..6.
        setupPicker()
        picker.minValue = 0
        picker.maxValue = displayedValues.size - 1

        picker.displayedValues = displayedValues.toTypedArray()

        picker.value = pickerValue

        // Below method ensures that the value cannot be changed when user reaches the last item
        picker.wrapSelectorWheel = false

        picker.setOnValueChangedListener { _, _, newVal ->
            pickerValue = newVal
        }

        val okButton = binding.okButton
        okButton.setOnClickListener {
            pickerValueFinalized()
            dialog?.dismiss()
        }

        alertDialogBuilder.setView(view)

        val dialog = alertDialogBuilder.create()

        // Set the bordered background of the dialog
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    abstract fun setupPicker()

    abstract fun pickerValueFinalized()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the index, not the label, so a restored value only points at the same entry if
        // setupPicker rebuilds the list in the same order.
        outState.putInt(BUNDLE_KEY_PICKER_VALUE, pickerValue)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
