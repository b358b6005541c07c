/*
 * Shows a text-only intro slide whose description is 14sp for Japanese and 15sp otherwise.
 * newInstance copies only the description string id of an IntroContent into the arguments, and
 * onCreateView inflates the binding and resolves that id. The binding is held from onCreateView
 * until onDestroyView clears it.
 */
package com.daldavel.android.sightsinging.popups.introduction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.daldavel.android.sightsinging.databinding.IntroContentInitialFragmentBinding
import com.daldavel.android.sightsinging.getLanguage

class IntroContentInitialFragment : Fragment() {

    private var _binding: IntroContentInitialFragmentBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = IntroContentInitialFragmentBinding.inflate(inflater, container, false)
        val view = binding.root
        val contentInitialDescriptionView = binding.contentInitialDescriptionView

        val language = getLanguage(requireContext())
        contentInitialDescriptionView.textSize = when (language) {
            "ja" -> {
                14f
            }
            else -> {
                15f
            }
        }

        // Without arguments, the description keeps the text defined in the layout.
        arguments?.let {
            val initialDescriptionStringId = it.getInt(KEY_INITIAL_DESCRIPTION_STRING_ID)
            contentInitialDescriptionView.text = resources.getString(initialDescriptionStringId)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * The drawable id of the IntroContent is not stored, since this layout has no image.
         */
        fun newInstance(introContent: IntroContent): IntroContentInitialFragment = IntroContentInitialFragment().apply {
            arguments = Bundle().apply {
                putInt(KEY_INITIAL_DESCRIPTION_STRING_ID, introContent.descriptionStringId)
            }
        }
    }
}

const val KEY_INITIAL_DESCRIPTION_STRING_ID = "initialDescriptionStringId"
