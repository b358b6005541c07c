/*
 * Builds a one-button alert that shows the current diagnostic step, read from the repository when
 * the dialog is created. Pressing OK closes the dialog and then notifies whatever host has set the
 * callbacks.
 */
package com.daldavel.android.sightsinging.diagnostic

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.database.SightSingingRepository

class DiagnosticStepTransitionFragment : DialogFragment() {

    private val sightSingingRepository = SightSingingRepository.get()

    interface Callbacks {
        fun onDiagnosticStepTransitionDismissed()
    }

    /**
     * When this is null, dismissal still happens but nobody is told.
     */
    var callbacks: Callbacks? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        // The step value is read only once here, so the message does not change if the step
        // changes while the dialog is open.
        builder.apply {
            // adjust the message view
            val contentString = getString(
                R.string.diagnostic_step_transition_alert_content,
                sightSingingRepository.diagnosticStepInSession.value
            )
            setMessage(contentString)

            // adjust the button and click listener
            setPositiveButton(R.string.ok) { _, _ ->
                dialog?.dismiss()
                callbacks?.onDiagnosticStepTransitionDismissed()
            }
        }

        return builder.create()
    }
}
