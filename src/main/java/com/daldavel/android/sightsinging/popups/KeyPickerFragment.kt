/*
 * Shows a dialog with twelve key buttons and reports the key the user taps. The current key comes
 * from the fragment arguments on first creation, or from the string saved in onSaveInstanceState
 * after recreation. Each button is drawn once in onCreateDialog: the current key gets the selected
 * background, and keys rejected by isKeyAvailableForTranspose are disabled and dimmed. A tap
 * stores the key, passes it to callbacks, and dismisses the dialog. Touching outside closes the
 * dialog without any callback.
 */
package com.daldavel.android.sightsinging.popups

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.KeyPickerFragmentBinding
import com.daldavel.android.sightsinging.isKeyAvailableForTranspose

/**
 * Argument entry that newInstance fills with the starting Key as a Serializable.
 */
private const val ARG_DRILL_KEY = "drillKey"

/**
 * Saved-state entry holding the Key's value string, which Key.fromString parses back in
 * onCreateDialog.
 */
private const val BUNDLE_KEY_DRILL_KEY = "bundleKeyDrillKey"

class KeyPickerFragment : DialogFragment() {
    private var _binding: KeyPickerFragmentBinding? = null
    /**
     * Non-null only from inflation in onCreateDialog until onDestroyView; reading it outside that
     * window throws.
     */
    private val binding get() = _binding!!

    interface Callbacks {
        fun onDrillKeySelected(drillKey: Key)
    }

    /**
     * Not saved with the fragment, so a recreated instance reports nothing until the host sets it
     * again.
     */
    var callbacks: Callbacks? = null

    /**
     * Assigned first thing in onCreateDialog, before renderButton and the click handlers read it.
     */
    private lateinit var drillKey : Key

    companion object {
        /**
         * Use this factory rather than the bare constructor, because the non-null cast in
         * onCreateDialog throws when the argument is missing.
         */
        fun newInstance (key: Key) : KeyPickerFragment {
            val args = Bundle().apply {
                putSerializable(ARG_DRILL_KEY, key)
            }
            return KeyPickerFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A null savedInstanceState means first creation, so the argument is used; otherwise the
        // saved string wins, so the key survives recreation.
        drillKey = if (savedInstanceState == null) {
            arguments?.getSerializable(ARG_DRILL_KEY) as Key
        } else {
            // The !! throws if fromString does not recognise the saved string.
            Key.fromString(savedInstanceState.getString(BUNDLE_KEY_DRILL_KEY))!!
        }

        val builder = AlertDialog.Builder(activity)
        _binding = KeyPickerFragmentBinding.inflate(LayoutInflater.from(context))
        val view = binding.root
        val keyNatural = binding.keyNatural
        keyNatural.setOnClickListener { buttonClicked(Key.NATURAL) }
        val keySharp1 = binding.keySharp1
        keySharp1.setOnClickListener { buttonClicked(Key.SHARP_1) }
        val keySharp2 = binding.keySharp2
        keySharp2.setOnClickListener { buttonClicked(Key.SHARP_2) }
        val keySharp3 = binding.keySharp3
        keySharp3.setOnClickListener { buttonClicked(Key.SHARP_3) }
        val keySharp4 = binding.keySharp4
        keySharp4.setOnClickListener { buttonClicked(Key.SHARP_4) }
        val keySharp5 = binding.keySharp5
        keySharp5.setOnClickListener { buttonClicked(Key.SHARP_5) }
        val keyFlat1 = binding.keyFlat1
        keyFlat1.setOnClickListener { buttonClicked(Key.FLAT_1) }
        val keyFlat2 = binding.keyFlat2
        keyFlat2.setOnClickListener { buttonClicked(Key.FLAT_2) }
        val keyFlat3 = binding.keyFlat3
        keyFlat3.setOnClickListener { buttonClicked(Key.FLAT_3) }
        val keyFlat4 = binding.keyFlat4
        keyFlat4.setOnClickListener { buttonClicked(Key.FLAT_4) }
        val keyFlat5 = binding.keyFlat5
        keyFlat5.setOnClickListener { buttonClicked(Key.FLAT_5) }
        val keyFlat6 = binding.keyFlat6
        keyFlat6.setOnClickListener { buttonClicked(Key.FLAT_6) }

        // Rendering happens only here; a click dismisses the dialog, so buttons are never redrawn.
        // For example, with drillKey FLAT_2 only keyFlat2 shows the selected background.
        renderButton(keyNatural, Key.NATURAL)
        renderButton(keySharp1, Key.SHARP_1)
        renderButton(keySharp2, Key.SHARP_2)
        renderButton(keySharp3, Key.SHARP_3)
        renderButton(keySharp4, Key.SHARP_4)
        renderButton(keySharp5, Key.SHARP_5)
        renderButton(keyFlat1, Key.FLAT_1)
        renderButton(keyFlat2, Key.FLAT_2)
        renderButton(keyFlat3, Key.FLAT_3)
        renderButton(keyFlat4, Key.FLAT_4)
        renderButton(keyFlat5, Key.FLAT_5)
        renderButton(keyFlat6, Key.FLAT_6)
        builder.setView(view)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Sets both the selected look and the enabled state of one button by comparing referenceKey
     * with drillKey.
     */
    private fun renderButton(button: ImageButton, referenceKey: Key) {
        // Only the current button gets the selected background; every other button has its background
        // cleared.
        button.background = if (drillKey == referenceKey) {
            ContextCompat.getDrawable(requireContext(), R.drawable.button_selected)
        } else null

        // Keys that cannot be transposed to are shown dimmed and disabled
        if (isKeyAvailableForTranspose(referenceKey)) {
            button.isEnabled = true
            button.alpha = 1.0f
        } else {
            button.isEnabled = false
            button.alpha = 0.3f
        }
    }

    /**
     * Updates drillKey before reporting, so the callback receives the tapped key; a disabled
     * button never gets here.
     */
    private fun buttonClicked(key: Key) {
        if (drillKey != key) {
            drillKey = key
        }

        // With no callbacks set, the choice is dropped but the dialog still closes.
        callbacks?.onDrillKeySelected(drillKey)
        dialog?.dismiss()
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        savedInstanceState.putString(BUNDLE_KEY_DRILL_KEY, drillKey.value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive.
        _binding = null
    }
}
