/*
 * Asks a yes/no question in a bordered dialog and passes the answer to a listener. Both buttons go
 * through buttonClicked, so either reply is dismissed and reported in the same order.
 */
package com.daldavel.android.sightsinging.popups.rate

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.RateMainFragmentBinding
import androidx.fragment.app.DialogFragment

class RateMainFragment : DialogFragment() {

    /**
     * Supplied by the host; when it is null, the reply is discarded after the dialog closes.
     */
    var callbacks: Callbacks? = null

    private var _binding: RateMainFragmentBinding? = null
    /**
     * Usable only from inflation in onCreateDialog until onDestroyView sets the backing field to
     * null; any access outside that throws.
     */
    private val binding: RateMainFragmentBinding get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val alertDialogBuilder = AlertDialog.Builder(activity)

        _binding = RateMainFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        val yesButton = binding.yesButton
        yesButton.setOnClickListener {
            buttonClicked(replyYes = true)
        }

        val noButton = binding.noButton
        noButton.setOnClickListener {
            buttonClicked(replyYes = false)
        }

        alertDialogBuilder.setView(view)

        val dialog = alertDialogBuilder.create()

        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        // Outside taps do not close the dialog, so a reply normally arrives through buttonClicked.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    /**
     * Dismisses first and then reports the reply, for example onRateMainClosed(replyYes = false)
     * for the no button.
     */
    private fun buttonClicked(replyYes: Boolean) {
        dialog?.dismiss()
        callbacks?.onRateMainClosed(replyYes = replyYes)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    interface Callbacks {
        fun onRateMainClosed(replyYes: Boolean)
    }
}
