/*
 * Shows one stage's details as a scrollable page. newInstance packs a StageContent into the
 * argument Bundle under the KEY_ constants, and onCreateView reads the same keys back into the
 * bound text views. The binding exists only between onCreateView and onDestroyView. Menu label
 * sizes depend on the app language.
 */
package com.daldavel.android.sightsinging.diagnostic.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.DiagnosticReportStageContentFragmentBinding
import com.daldavel.android.sightsinging.getLanguage

/**
 * Written by newInstance and read by onCreateView, so a key changed in one place must change in
 * the other.
 */
const val KEY_STAGE_NUMBER = "stageNumber"
const val KEY_LEVEL = "level"
const val KEY_TIME_SIGNATURE = "timeSignature"
const val KEY_KEY_SIGNATURE = "keySignature"
const val KEY_BARS_COUNT = "barsCount"
const val KEY_ACHIEVEMENT_TEST = "achievementTest"

class StageContentFragment : Fragment() {

    /**
     * Non-null only while the view exists; reading binding outside that window throws a
     * NullPointerException.
     */
    private var _binding: DiagnosticReportStageContentFragmentBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        _binding = DiagnosticReportStageContentFragmentBinding.inflate(inflater, container, false)

        val rootView = binding.root

        val stageView = binding.stageView
        val menu1View = binding.menu1View
        val menu2View = binding.menu2View
        val levelView = binding.levelView
        val timeSignatureView = binding.timeSignatureView
        val keySignatureView = binding.keySignatureView
        val barsCountView = binding.barsCountView
        val achievementTestView = binding.achievementTestView

        val language = getLanguage(requireContext())
        // Japanese menu labels are 1sp smaller (13 instead of 14).
        if (language == "ja") {
            menu1View.textSize = 13f
            menu2View.textSize = 13f
        } else {
            menu1View.textSize = 14f
            menu2View.textSize = 14f
        }

        val arguments: Bundle? = this.arguments

        // Without arguments, for example when built with the constructor instead of newInstance,
        // the views keep their layout text.
        if (arguments != null) {
            // A missing key reads as 0, so the label would show stage 0.
            val stageNumber = arguments.getInt(KEY_STAGE_NUMBER)
            stageView.text = requireContext().resources.getString(R.string.stage_label, stageNumber)
            levelView.text = arguments.getString(KEY_LEVEL)
            timeSignatureView.text = arguments.getString(KEY_TIME_SIGNATURE)
            keySignatureView.text = arguments.getString(KEY_KEY_SIGNATURE)
            barsCountView.text = arguments.getString(KEY_BARS_COUNT)
            achievementTestView.text = arguments.getString(KEY_ACHIEVEMENT_TEST)
        }

        // The page scrolls, so a stage's text taller than the pager is still read in full.
        return ScrollView(requireContext()).apply { addView(rootView) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the binding is dropped here rather than keeping
        // the destroyed views alive.
        _binding = null
    }

    companion object {
        /**
         * The data travels as arguments, which the framework restores when it re-creates the
         * fragment.
         */
        fun newInstance(stageContent: StageContent): StageContentFragment {
            val args = Bundle().apply {
                putInt(KEY_STAGE_NUMBER, stageContent.stageNumber)
                putString(KEY_LEVEL, stageContent.level)
                putString(KEY_TIME_SIGNATURE, stageContent.timeSignature)
                putString(KEY_KEY_SIGNATURE, stageContent.keySignature)
                putString(KEY_BARS_COUNT, stageContent.barsCount)
                // The achievementTests property is stored under the singular key
                // KEY_ACHIEVEMENT_TEST.
                putString(KEY_ACHIEVEMENT_TEST, stageContent.achievementTests)
            }
            val fragment = StageContentFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
