/*
 * Draws one stave of a score. newInstance stores the stave's first and last flags, bar count,
 * notes, key and time signature in the fragment arguments. onCreateView reads them back, draws the
 * clef, key and time signature in ScoreBeginningView and the notes in ScoreView, and hides the
 * syllables. The clef comes from the shared setting object when the view is created, not from the
 * arguments.
 */
package com.daldavel.android.sightsinging.dynamicscoreimage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.databinding.StaveContainerViewFragmentBinding
import com.daldavel.android.sightsinging.scorecontainer.ScoreBeginningView
import com.daldavel.android.sightsinging.scorecontainer.ScoreView
import com.daldavel.android.sightsinging.setting

class StaveContainerViewFragment : Fragment() {
    companion object {
        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param asFirst Whether the stave is the first stave or not.
         * @param asLast Whether the stave is the last stave or not.
         * @param barsCount Bars count in the stave. Must be 1 or 2 or 3 or 4.
         * @param notes Notes
         * @param key Key
         * @param timeSignature TimeSignature
         * @return A new instance of fragment StaveContainerViewFragment.
         */
        fun newInstance(
            asFirst: Boolean,
            asLast: Boolean,
            barsCount: Int,
            notes: List<Note>,
            key: Key,
            timeSignature: TimeSignature
        ): StaveContainerViewFragment =
            StaveContainerViewFragment().also {
                // As arguments, the values are restored by the framework when it recreates the
                // fragment. Key and time signature are stored as their value strings and rebuilt
                // with fromString.
                it.arguments = Bundle().also { bundle ->
                    bundle.putBoolean(KEY_AS_FIRST, asFirst)
                    bundle.putBoolean(KEY_AS_LAST, asLast)
                    bundle.putInt(KEY_BARS_COUNT, barsCount)
                    bundle.putParcelableArrayList(KEY_NOTES, ArrayList(notes))
                    bundle.putString(KEY_KEY, key.value)
                    bundle.putString(KEY_TIME_SIGNATURE, timeSignature.value)
                }
            }
    }

    /**
     * It is non-null only between onCreateView and onDestroyView, and binding throws outside that
     * window.
     */
    private var _binding: StaveContainerViewFragmentBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = StaveContainerViewFragmentBinding.inflate(inflater, container, false)

        val staveContainerView = binding.staveContainerView
        val scoreBeginningView: ScoreBeginningView = binding.scoreBeginningView
        val scrollContentView = binding.scrollContentView
        val scoreView: ScoreView = binding.scoreView

        // With no arguments the inflated layout is returned without drawing. A missing flag reads
        // as false and a missing bar count as 0, while missing notes, key or time signature throw
        // at the !! operators.
        arguments?.also {
            val asFirst: Boolean = it.getBoolean(KEY_AS_FIRST)
            val asLast: Boolean = it.getBoolean(KEY_AS_LAST)
            val barsCount: Int = it.getInt(KEY_BARS_COUNT)
            val notes: List<Note> = it.getParcelableArrayList<Note>(KEY_NOTES)!!.toList()
            val key: Key = Key.fromString(it.getString(KEY_KEY))!!
            val timeSignature: TimeSignature =
                TimeSignature.fromString(it.getString(KEY_TIME_SIGNATURE))!!

            // Both flags and the bar count override are assigned before their view's render call.
            scoreBeginningView.onFirstStave = asFirst
            scoreBeginningView.render(
                clef = setting.actualClef(),
                key = key,
                time = timeSignature,
                scoreContainerView = staveContainerView
            )

            scoreView.onLastStave = asLast
            // The container view passes 1 to 4 bars for this stave.
            scoreView.barsCountOverride = barsCount
            scoreView.renderNotes(
                notes = notes,
                key = key,
                inStaveContainer = true,
                parentViewGroup = scrollContentView
            )
            // The syllable labels are turned off for this stave.
            scoreView.hideSyllable(hide = true)
        }

        return binding.root
    }

    /**
     * Dropping the binding lets the views go while the fragment object itself may be kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}

/**
 * These argument keys are written and read only by this fragment. Some share values with keys in
 * DynamicScoreImageFragment, but those go into a different Bundle.
 */
const val KEY_AS_FIRST = "asFirst"
const val KEY_AS_LAST = "asLast"
const val KEY_BARS_COUNT = "barsCount"
const val KEY_NOTES = "notes"
const val KEY_KEY = "key"
const val KEY_TIME_SIGNATURE = "timeSignature"
