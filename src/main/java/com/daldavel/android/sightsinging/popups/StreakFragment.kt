/*
 * Shows a dialog that reports a login streak count. newInstance stores the count in the arguments,
 * and onCreateDialog reads it back to fill the title and makes the OK button dismiss the dialog.
 * The binding lasts only until onDestroyView.
 */
package com.daldavel.android.sightsinging.popups

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.StreakFragmentBinding

private const val ARG_STREAK_COUNT = "streakCount"

class StreakFragment : DialogFragment() {
    private var _binding: StreakFragmentBinding? = null
    /**
     * Throws if read before onCreateDialog inflates the view or after onDestroyView clears it.
     */
    private val binding
        get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialogBuilder = AlertDialog.Builder(activity)

        _binding = StreakFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        // Get the arguments
        val streakCount: Int = arguments?.getSerializable(ARG_STREAK_COUNT) as Int

        // The count fills the placeholder in the streak_title string, so a count of 4 shows that
        // title with 4 in place.
        binding.titleView.text = getString(R.string.streak_title, streakCount)

        binding.okButton.setOnClickListener {
            okButtonClicked()
        }

        dialogBuilder.setView(view)

        val dialog = dialogBuilder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        // Allow dismissing by tapping around the dialog
        dialog.setCanceledOnTouchOutside(true)

        return dialog
    }

    private fun okButtonClicked() {
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * Use this factory instead of the constructor, because onCreateDialog casts the stored
         * argument to Int and fails without it.
         */
        fun newInstance(streakCount: Int): StreakFragment {
            val args = Bundle().apply {
                this.putSerializable(ARG_STREAK_COUNT, streakCount)
            }

            return StreakFragment().apply {
                arguments = args
            }
        }
    }
}
