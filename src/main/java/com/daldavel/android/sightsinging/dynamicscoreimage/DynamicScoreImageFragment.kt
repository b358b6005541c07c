package com.daldavel.android.sightsinging.dynamicscoreimage

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.DynamicScoreImageFragmentBinding

/**
 * Dialog that renders the notes into staves, then draws that layout into a bitmap shown in an
 * ImageView.
 */
class DynamicScoreImageFragment : DialogFragment() {
    companion object {
        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param notes Notes
         * @param key Key
         * @return A new instance of fragment DynamicScoreImageFragment.
         */
        fun newInstance(notes: List<Note>, key: Key): DynamicScoreImageFragment =
            DynamicScoreImageFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putParcelableArrayList(ARG_NOTES, ArrayList(notes))
                    bundle.putString(ARG_KEY, key.value)
                }
            }
    }

    private lateinit var notes: List<Note>
    private lateinit var key: Key

    private var _binding: DynamicScoreImageFragmentBinding? = null
    private val binding get() = _binding!!

    private lateinit var customView: View
    private lateinit var okButton: Button

    // Component to create a dynamic score image
    private lateinit var dynamicScoreImageContainerView: DynamicScoreImageContainerView
    private lateinit var dynamicScoreImageView: ImageView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments are read on first creation and the values from onSaveInstanceState after
        // recreation. Both are null-asserted, so a missing list or an unknown key string throws.
        if (savedInstanceState == null) {
            notes = arguments?.getParcelableArrayList<Note>(ARG_NOTES)!!.toList()
            key = Key.fromString(arguments?.getString(ARG_KEY))!!
        } else {
            // restore the saved state
            savedInstanceState.also {
                notes = it.getParcelableArrayList<Note>(BUNDLE_KEY_NOTES)!!.toList()
                key = Key.fromString(it.getString(BUNDLE_KEY_KEY))!!
            }
        }

        // The view is built here because DialogFragment calls onCreateDialog before onCreateView,
        // which only returns customView.
        _binding = DynamicScoreImageFragmentBinding.inflate(LayoutInflater.from(context))
        customView = binding.root

        dynamicScoreImageContainerView = binding.dynamicScoreContainerView
        // Uses childFragmentManager, so the stave fragments belong to this dialog.
        dynamicScoreImageContainerView.render(
            fragmentManager = childFragmentManager,
            notes = notes,
            key = key
        )

        dynamicScoreImageView = binding.dynamicScoreImageView
        okButton = binding.okButton

        okButton.setOnClickListener {
            dialog?.dismiss()
        }

        // Hide the OK button until the image is set
        okButton.visibility = View.INVISIBLE

        // Convert the score view to a bitmap and set it to the ImageView.
        // Wait for a short period for the score view to be ready to be converted to an image bitmap
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                val dynamicScoreImageViewWidth = dynamicScoreImageContainerView.width
                val dynamicScoreImageViewHeight = dynamicScoreImageContainerView.height
                // createBitmap throws on a zero width or height, for example when layout has not
                // finished yet. The catch then logs the error and dismisses the dialog.
                val scoreBitmap: Bitmap = Bitmap.createBitmap(
                    dynamicScoreImageViewWidth,
                    dynamicScoreImageViewHeight,
                    Bitmap.Config.ARGB_8888
                )
                val canvas: Canvas = Canvas(scoreBitmap)
                // Draws the container and its child stave views into the bitmap.
                dynamicScoreImageContainerView.draw(canvas)

                dynamicScoreImageView.setImageBitmap(scoreBitmap)
                // To sets view boundary if needed
                dynamicScoreImageView.adjustViewBounds = true

                // Show the OK button once the image is set
                okButton.visibility = View.VISIBLE
            } catch (e: Exception) {
                Log.e(TAG, "[Error] Failed to render a bitmap image for dynamic score image.")
                e.printStackTrace()
                dialog?.dismiss()
            }
        }, 100)

        return Dialog(requireContext()).also {
            // To set the background of the dialog with the border
            it.window?.setBackgroundDrawableResource(R.drawable.background_with_border)
            // Taps outside the dialog do not close it.
            it.setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Read back in the savedInstanceState branch of onCreateDialog, under keys separate from the
     * argument keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList(BUNDLE_KEY_NOTES, ArrayList(notes))
        outState.putString(BUNDLE_KEY_KEY, key.value)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return customView
    }

    override fun onStart() {
        super.onStart()
        // ViewGroup.LayoutParams.MATCH_PARENT = -1
        // To set the full width of this dialog
        dialog?.also {
            it.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The delayed bitmap task uses the lateinit view fields, not binding, so it never reads
        // this cleared reference.
        _binding = null
    }
}

/**
 * Argument keys used by newInstance.
 */
internal const val ARG_NOTES = "notes"
internal const val ARG_KEY = "key"

/**
 * Saved-state keys, written in onSaveInstanceState.
 */
internal const val BUNDLE_KEY_NOTES = "bundleKeyNotes"
internal const val BUNDLE_KEY_KEY = "bundleKeyKey"

internal const val TAG = "DynamicScoreImage"
