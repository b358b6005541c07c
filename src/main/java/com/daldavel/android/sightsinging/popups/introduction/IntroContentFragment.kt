/*
 * Shows one intro slide as an image above a description. The description's text size depends on
 * the app language, and German also gets three lines and a condensed typeface. newInstance stores
 * the two resource ids of an IntroContent in the arguments bundle, and onCreateView reads them
 * back after inflating the binding. The binding is cleared in onDestroyView, so it may only be
 * used between those two calls.
 */
package com.daldavel.android.sightsinging.popups.introduction

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.daldavel.android.sightsinging.databinding.IntroContentFragmentBinding
import com.daldavel.android.sightsinging.getLanguage

class IntroContentFragment : Fragment() {

    private var _binding: IntroContentFragmentBinding? = null
    /**
     * Non-null access to _binding; it throws if read before onCreateView or after onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = IntroContentFragmentBinding.inflate(inflater, container, false)
        val view = binding.root
        val contentImageView = binding.contentImageView
        val contentDescriptionView = binding.contentDescriptionView

        val language = getLanguage(requireContext())
        // Only "ja" and "de" get special styling; any other language code falls to the 15sp
        // default.
        when (language) {
            "ja" -> {
                contentDescriptionView.textSize = 14f
            }
            "de" -> {
                contentDescriptionView.textSize = 14f
                contentDescriptionView.setLines(3)
                contentDescriptionView.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            }
            else -> {
                contentDescriptionView.textSize = 15f
            }
        }
        // With no arguments, the image and text stay as the layout defines them.
        arguments?.let {
            val drawableId = it.getInt(KEY_DRAWABLE_ID)
            contentImageView.setImageDrawable(
                ContextCompat.getDrawable(requireContext(), drawableId)
            )
            val descriptionStringId = it.getInt(KEY_DESCRIPTION_STRING_ID)
            contentDescriptionView.text = resources.getString(descriptionStringId)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is not kept alive by the fragment.
        _binding = null
    }

    companion object {
        fun newInstance(introContent: IntroContent): IntroContentFragment = IntroContentFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_DRAWABLE_ID, introContent.drawableId)
                putInt(KEY_DESCRIPTION_STRING_ID, introContent.descriptionStringId)
            }
        }
    }
}

/**
 * These keys are shared by newInstance and onCreateView and must match for the slide to load.
 */
const val KEY_DRAWABLE_ID = "drawableId"
const val KEY_DESCRIPTION_STRING_ID = "descriptionStringId"
