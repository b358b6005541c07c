/*
 * Shows a dialog with a picker wheel listing eight report levels by their display names, and
 * reports the chosen level when OK is pressed. The starting level comes from the arguments on
 * first creation, or from the saved value string after recreation. Wheel positions are indexes
 * into a fixed list, and a change listener keeps reportLevel in step so the current position is
 * saved on recreation. Touching outside does not close the dialog.
 */
package com.daldavel.android.sightsinging.popups

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.databinding.ReportLevelPickerFragmentBinding
import com.daldavel.android.sightsinging.getDisplayValueForReportLevel

/**
 * Argument entry that newInstance fills with the starting ReportLevel as a Serializable.
 */
private const val ARG_REPORT_LEVEL = "reportLevel"

/**
 * Saved-state entry holding the level's value string.
 */
private const val BUNDLE_KEY_REPORT_LEVEL = "bundleKeyReportLevel"

class ReportLevelPickerFragment : DialogFragment() {
    private var _binding: ReportLevelPickerFragmentBinding? = null
    private val binding get() = _binding!!

    interface Callbacks {
        fun onReportLevelSelected(reportLevel: ReportLevel)
    }

    var callbacks: Callbacks? = null

    /**
     * Assigned at the start of onCreateDialog, and kept current by the wheel listener.
     */
    private lateinit var reportLevel: ReportLevel

    companion object {
        fun newInstance (reportLevel: ReportLevel) : ReportLevelPickerFragment {
            val args = Bundle().apply {
                putSerializable(ARG_REPORT_LEVEL, reportLevel)
            }
            return ReportLevelPickerFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        reportLevel = if (savedInstanceState == null) {
            arguments?.getSerializable(ARG_REPORT_LEVEL) as ReportLevel
        } else {
            ReportLevel.fromString(savedInstanceState.getString(BUNDLE_KEY_REPORT_LEVEL))!!
        }

        val builder = AlertDialog.Builder(activity)
        _binding = ReportLevelPickerFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root
        val reportLevelPicker = binding.reportLevelPicker
        // The list order sets each wheel index: 0 is ALL and 7 is CUSTOM, so EASY shows at index
        // 4.
        val array = listOf(
            ReportLevel.ALL,
            ReportLevel.SCALE,
            ReportLevel.INTRODUCTORY,
            ReportLevel.INTRODUCTORY_II,
            ReportLevel.EASY,
            ReportLevel.MODERATE,
            ReportLevel.DIFFICULT,
            ReportLevel.CUSTOM
        )

        // Labels are built in the same order as the list, so displayedValues[i] names array[i].
        val arrayString = array.map { item -> getDisplayValueForReportLevel(item, this.requireContext()) }.toTypedArray()

        reportLevelPicker.minValue = 0
        reportLevelPicker.maxValue = array.size - 1
        reportLevelPicker.displayedValues = arrayString
        // Opens the wheel on the current level's index in the list.
        reportLevelPicker.value = array.indexOf(reportLevel)
        // Scrolling stops at ALL and CUSTOM instead of wrapping from one end to the other.
        reportLevelPicker.wrapSelectorWheel = false
        // Keeps the field matched to the wheel so onSaveInstanceState stores the visible choice.
        reportLevelPicker.setOnValueChangedListener { _, _, newVal ->
            reportLevel = array[newVal]
        }

        val button = binding.okButton
        button.setOnClickListener {
            // Reads the wheel position directly; it maps to the same entry the listener last
            // stored.
            callbacks?.onReportLevelSelected(array[reportLevelPicker.value])
            dialog?.dismiss()
        }

        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        // Saves the level as its value string, which ReportLevel.fromString parses on recreation.
        savedInstanceState.putString(BUNDLE_KEY_REPORT_LEVEL, reportLevel.value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
