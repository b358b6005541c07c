/*
 * Shows a yes/no prompt about rating in a bordered dialog. Yes dismisses it and then calls
 * onRateRequested on the listener, while no just dismisses it.
 */
package com.daldavel.android.sightsinging.popups.rate

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.RateAskForRatingFragmentBinding
import androidx.fragment.app.DialogFragment

class AskForRatingFragment: DialogFragment()  {

    /**
     * Assigned by the host; without it, the yes button only closes the dialog.
     */
    var callbacks: Callbacks? = null

    private var _binding: RateAskForRatingFragmentBinding? = null
    /**
     * Throws unless it is read between inflation in onCreateDialog and onDestroyView, which resets
     * the backing field to null.
     */
    private val binding: RateAskForRatingFragmentBinding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialogBuilder = AlertDialog.Builder(activity)

        _binding = RateAskForRatingFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        val yesButton = binding.yesButton
        yesButton.setOnClickListener {
            // Closing comes first, so by the time onRateRequested runs, this dialog is already on
            // its way out.
            dialog?.dismiss()
            callbacks?.onRateRequested()
        }

        val noButton = binding.noButton
        noButton.setOnClickListener {
            dialog?.dismiss()
        }

        alertDialogBuilder.setView(view)

        val dialog = alertDialogBuilder.create()

        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        // Blocking outside taps leaves the buttons as the intended way to close the prompt.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    interface Callbacks {
        fun onRateRequested()
    }
}
