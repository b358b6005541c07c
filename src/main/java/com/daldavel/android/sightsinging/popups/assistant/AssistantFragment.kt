/*
 * Shows an assistant message in a dialog built from the arguments set by newInstance. With
 * autoDisappear, the dialog closes itself after ten seconds and can also be dismissed by tapping
 * outside. Otherwise it stays until the user presses the OK button, which starts hidden and then
 * fades in. A dialog recreated after a configuration change is dismissed.
 */
package com.daldavel.android.sightsinging.popups.assistant

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.AssistantFragmentBinding

private const val ARG_MESSAGE = "message"
private const val ARG_AUTO_DISAPPEAR = "autoDisappear"

class AssistantFragment: DialogFragment() {
    private var _binding: AssistantFragmentBinding? = null
    private val binding
        get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (savedInstanceState != null) {
            // We are not handling rotations for AssistantFragment and will simply dismiss this dialog upon rotation.
            dismiss()
        }

        val dialogBuilder = AlertDialog.Builder(activity)

        _binding = AssistantFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root

        // Get the arguments
        val message = arguments?.getSerializable(ARG_MESSAGE) as String
        // Both casts rely on newInstance having stored these arguments.
        val autoDisappear = arguments?.getSerializable(ARG_AUTO_DISAPPEAR) as Boolean

        binding.messageView.text = message
        val okButton = binding.okButton
        // Hidden at the start so it can appear only through the delayed fade-in; in auto-disappear
        // mode it stays hidden.
        okButton.visibility = View.INVISIBLE
        okButton.setOnClickListener {
            okButtonClicked()
        }

        if (autoDisappear) {
            // Dismiss this dialog after 10 seconds
            Handler(Looper.getMainLooper()).postDelayed({
                // The safe call makes this a no-op if the fragment no longer holds a dialog when
                // the timer fires.
                dialog?.dismiss()
            }, 10000)
        } else if (okButton.visibility != View.VISIBLE) {
            // Let the "OK" button fade in after a short period.
            Handler(Looper.getMainLooper()).postDelayed({
                // Alpha is set to zero before the button becomes visible so it doesn't flash at
                // full opacity. It then animates to 1 over 500 ms, starting 250 ms after creation.
                okButton.alpha = 0f
                okButton.visibility = View.VISIBLE

                ObjectAnimator.ofFloat(okButton, "alpha", 0f, 1f)
                    .setDuration(500)
                    .start()
            }, 250)
        }

        dialogBuilder.setView(view)

        val dialog = dialogBuilder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        // Allow dismissing by tapping around the dialog only when it disappears automatically
        dialog.setCanceledOnTouchOutside(autoDisappear)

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
        fun newInstance(message: String, autoDisappear: Boolean): AssistantFragment {
            val args = Bundle().apply {
                this.putSerializable(ARG_MESSAGE, message)
                this.putSerializable(ARG_AUTO_DISAPPEAR, autoDisappear)
            }

            return AssistantFragment().apply {
                arguments = args
            }
        }
    }
}
