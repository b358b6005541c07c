/*
 * Offers seven fixed triads by name in the shared picker dialog and passes the selected triad's
 * three notes to a listener when OK is pressed. setupPicker appends the names in list order, so a
 * picker index is also a position in sampleChords.
 */
package com.daldavel.android.sightsinging.popups.picker

import com.daldavel.android.sightsinging.LetterNotation

class SampleChordsPickerFragment : PickerFragment() {

    /**
     * Set by the host; while it is null, pressing OK closes the dialog without reporting anything.
     */
    var callbacks: Callbacks? = null

    private val sampleChords = listOf<Pair<String, List<LetterNotation>>>(
        Pair("C Major", listOf(LetterNotation.C, LetterNotation.E, LetterNotation.G)),
        Pair("d minor", listOf(LetterNotation.D, LetterNotation.F, LetterNotation.A)),
        Pair("e minor", listOf(LetterNotation.E, LetterNotation.G, LetterNotation.B)),
        Pair("F Major", listOf(LetterNotation.F, LetterNotation.A, LetterNotation.C)),
        Pair("G Major", listOf(LetterNotation.G, LetterNotation.B, LetterNotation.D)),
        Pair("a minor", listOf(LetterNotation.A, LetterNotation.C, LetterNotation.E)),
        Pair("b dim.", listOf(LetterNotation.B, LetterNotation.D, LetterNotation.F)),
    )

    override fun setupPicker() {
        for (chord in sampleChords) {
            displayedValues.add(chord.first)
        }
    }

    override fun pickerValueFinalized() {
        // pickerValue is the picker index; for example, 4 selects "G Major" and sends G, B, D.
        val selectedLetterNotations = sampleChords[pickerValue].second
        callbacks?.onSampleChordsSelected(selectedLetterNotations)
    }

    interface Callbacks {
        fun onSampleChordsSelected(selectedLetterNotations: List<LetterNotation>)
    }
}
