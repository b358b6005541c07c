/*
 * Shows a small dialog with a treble button and a bass button, and passes the tapped clef to the
 * object held in callbacks. onCreateDialog inflates the binding and wires both clicks.
 * buttonClicked highlights the tapped button and forwards its clef. onDestroyView drops the
 * binding. Nothing in this code dismisses the dialog after a pick, but a tap outside it closes it.
 */
package com.daldavel.android.sightsinging.diagnostic

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.ClefPickerFragmentBinding

class ClefPickerFragment: DialogFragment() {

    interface Callbacks {

        fun onClefSelected(clef: Clef)
    }

    /**
     * Assigned from outside this class; while it is null, a tap only highlights the button and no
     * clef is reported.
     */
    var callbacks: Callbacks? = null

    private var _binding: ClefPickerFragmentBinding? = null
    /**
     * Valid only between onCreateDialog and onDestroyView; reading it outside that window throws a
     * NullPointerException from the !! assertion.
     */
    private val binding: ClefPickerFragmentBinding
        get() = _binding!!

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Build a clef picker custom view in a popup window
        // Return the AlertDialog instance
        val alertDialogBuilder = AlertDialog.Builder(activity as Context)

        _binding = ClefPickerFragmentBinding.inflate(LayoutInflater.from(context))
        val customView = binding.root
        binding.clefTreble.apply {
            // Clearing the default background leaves the button plain until buttonClicked gives it
            // the selected drawable.
            background = null
            setOnClickListener {
                buttonClicked(this, Clef.TREBLE)
            }
        }
        binding.clefBass.apply {
            background = null
            setOnClickListener {
                buttonClicked(this, Clef.BASS)
            }
        }
        alertDialogBuilder.setView(customView)

        val alertDialog = alertDialogBuilder.create()
        alertDialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)

        alertDialog.setCanceledOnTouchOutside(true)

        return alertDialog
    }

    private fun buttonClicked(button: ImageButton, clef: Clef) {
        button.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_selected)

        // Send the result via the onClefSelected callback method.
        callbacks?.onClefSelected(clef)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
