/*
 * Offers twelve two-note intervals, each built on C, in the shared picker dialog and reports the
 * selected pair of notes when OK is pressed. The labels come from string resources, so the list is
 * built inside setupPicker, which onCreateDialog calls while the fragment is attached, and not
 * when the object is constructed. Names are appended in list order, so a picker index is also a
 * position in sampleIntervals.
 */
package com.daldavel.android.sightsinging.popups.picker

import com.daldavel.android.sightsinging.LetterNotation
import com.daldavel.android.sightsinging.R

class SampleIntervalsPickerFragment : PickerFragment() {

    var callbacks: Callbacks? = null

    /**
     * Reading this before setupPicker has run throws, because the property is lateinit.
     */
    private lateinit var sampleIntervals: List<Pair<String, List<LetterNotation>>>

    override fun setupPicker() {

        // Every pair starts on C, so the second note alone sets the interval; the two tritone
        // spellings are kept as separate entries.
        sampleIntervals = listOf<Pair<String, List<LetterNotation>>>(
            Pair(resources.getString(R.string.minor_2nd), listOf(LetterNotation.C, LetterNotation.D_FLAT)),
            Pair(resources.getString(R.string.major_2nd), listOf(LetterNotation.C, LetterNotation.D)),
            Pair(resources.getString(R.string.minor_3rd), listOf(LetterNotation.C, LetterNotation.E_FLAT)),
            Pair(resources.getString(R.string.major_3rd), listOf(LetterNotation.C, LetterNotation.E)),
            Pair(resources.getString(R.string.perfect_4th), listOf(LetterNotation.C, LetterNotation.F)),
            Pair(resources.getString(R.string.perfect_5th), listOf(LetterNotation.C, LetterNotation.G)),
            Pair(resources.getString(R.string.minor_6th), listOf(LetterNotation.C, LetterNotation.A_FLAT)),
            Pair(resources.getString(R.string.major_6th), listOf(LetterNotation.C, LetterNotation.A)),
            Pair(resources.getString(R.string.minor_7th), listOf(LetterNotation.C, LetterNotation.B_FLAT)),
            Pair(resources.getString(R.string.major_7th), listOf(LetterNotation.C, LetterNotation.B)),
            Pair(resources.getString(R.string.tritone_aug_4th), listOf(LetterNotation.C, LetterNotation.F_SHARP)),
            Pair(resources.getString(R.string.tritone_dim_5th), listOf(LetterNotation.C, LetterNotation.G_FLAT)),
        )

        for (interval in sampleIntervals) {
            displayedValues.add(interval.first)
        }
    }

    override fun pickerValueFinalized() {
        // Index 5, for example, picks the entry labelled by R.string.perfect_5th and sends C, G.
        val selectedLetterNotations = sampleIntervals[pickerValue].second
        callbacks?.onSampleIntervalsSelected(selectedLetterNotations)
    }

    interface Callbacks {
        fun onSampleIntervalsSelected(selectedLetterNotations: List<LetterNotation>)
    }
}
