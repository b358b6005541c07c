/*
 * Shows a preference dialog that switches between drill and standard mode and edits the drill
 * options kept in the default shared preferences: the selected letter notations, major or minor,
 * ordered or not, and the maximum leap. onBindDialogView looks up every view, wires each listener,
 * renders a scaled-down score and then calls updateScreen. Each listener, and both picker
 * callbacks, writes its change to shared preferences with apply and then calls updateScreen, which
 * redraws every control from the stored values. Only the mode itself goes through the bound
 * ModePreference. Turning drill mode on is refused with an alert unless isSettingEnabled was
 * passed in as true.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceDialogFragmentCompat
import androidx.preference.PreferenceManager

import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.DRILL_MAX_LEAP_DEFAULT
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.LetterNotation
import com.daldavel.android.sightsinging.Mode
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getUnavailableLetterNotations
import com.daldavel.android.sightsinging.popups.picker.SampleChordsPickerFragment
import com.daldavel.android.sightsinging.popups.picker.SampleIntervalsPickerFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreBeginningView
import com.daldavel.android.sightsinging.widget.SSButton

/**
 * Key names for the arguments bundle, the picker dialog tags and the saved-state bundle. The code
 * below writes and reads these same string values as literals, so renaming one means changing both
 * places.
 */
private const val ARG_IS_SETTING_ENABLED = "isSettingEnabled"
private const val DIALOG_SAMPLE_CHORDS = "sampleChords"
private const val DIALOG_SAMPLE_INTERVALS = "sampleIntervals"
private const val BUNDLE_KEY_IS_SETTING_ENABLED = "bundleKeyIsSettingEnabled"
/**
 * Inclusive bounds for the drill max leap. updateScreen disables the increment button at 22 and
 * the decrement button at 1. This is what keeps updateDrillMaxLeap inside the range, since it
 * stores the stepped value as is.
 */
private const val DRILL_MAX_LEAP_MINIMUM = 1
private const val DRILL_MAX_LEAP_MAXIMUM = 22

/**
 * Implements both picker callbacks so SampleChordsPickerFragment and SampleIntervalsPickerFragment
 * can hand a chosen list of letter notations back to this dialog. Either list replaces the stored
 * selection.
 */
class DrillModeDialog : PreferenceDialogFragmentCompat(),
    SampleChordsPickerFragment.Callbacks,
    SampleIntervalsPickerFragment.Callbacks {

    /**
     * Whether the user may switch drill mode on. When false, switchValueChanged shows an alert
     * instead of storing the drill value. It is read from the arguments on first creation and from
     * the saved state after recreation.
     */
    private var isSettingEnabled: Boolean = false

    /**
     * Checked means minor: updateScreen sets it to the negation of drillIsMajor, and
     * isMajorValueChanged receives isChecked as isMinor.
     */
    private lateinit var isMajorSwitch: SwitchCompat
    private lateinit var majorLabel: TextView
    private lateinit var minorLabel: TextView

    private lateinit var scoreBeginningView: ScoreBeginningView
    private lateinit var scoreContainer: ConstraintLayout
    private lateinit var scoreScrollView: HorizontalScrollView

    /**
     * One button per letter notation, from LOWER_G to UPPER_F. Each toggles its notation in the
     * stored selection, and updateButton redraws its background and enabled state.
     */
    private lateinit var lowerGButton: Button
    private lateinit var lowerGSharpButton: Button
    private lateinit var lowerAFlatButton: Button
    private lateinit var lowerAButton: Button
    private lateinit var lowerASharpButton: Button
    private lateinit var lowerBFlatButton: Button
    private lateinit var lowerBButton: Button
    private lateinit var lowerBSharpButton: Button
    private lateinit var cFlatButton: Button
    private lateinit var cButton: Button
    private lateinit var cSharpButton: Button
    private lateinit var dFlatButton: Button
    private lateinit var dButton: Button
    private lateinit var dSharpButton: Button
    private lateinit var eFlatButton: Button
    private lateinit var eButton: Button
    private lateinit var eSharpButton: Button
    private lateinit var fFlatButton: Button
    private lateinit var fButton: Button
    private lateinit var fSharpButton: Button
    private lateinit var gFlatButton: Button
    private lateinit var gButton: Button
    private lateinit var gSharpButton: Button
    private lateinit var aFlatButton: Button
    private lateinit var aButton: Button
    private lateinit var aSharpButton: Button
    private lateinit var bFlatButton: Button
    private lateinit var bButton: Button
    private lateinit var bSharpButton: Button
    private lateinit var upperCFlatButton: Button
    private lateinit var upperCButton: Button
    private lateinit var upperCSharpButton: Button
    private lateinit var upperDFlatButton: Button
    private lateinit var upperDButton: Button
    private lateinit var upperDSharpButton: Button
    private lateinit var upperEFlatButton: Button
    private lateinit var upperEButton: Button
    private lateinit var upperESharpButton: Button
    private lateinit var upperFFlatButton: Button
    private lateinit var upperFButton: Button

    private lateinit var orderedSwitch: SwitchCompat
    private lateinit var orderedLabel: TextView
    private lateinit var orderedFaqButton: Button

    private lateinit var drillMaxLeapLabel: TextView
    private lateinit var incrementButton: ImageButton
    private lateinit var decrementButton: ImageButton
    private lateinit var drillMaxLeapFaqButton: Button
    private lateinit var sampleChordsButton: SSButton
    private lateinit var sampleIntervalsButton: SSButton

    /**
     * Its checked state mirrors isOn(), because updateScreen resets it from the preference after
     * every change, including a refused one.
     */
    private lateinit var drillModeSwitch: SwitchCompat
    private lateinit var onLabel: TextView
    private lateinit var offLabel: TextView
    private lateinit var drillModeFaqButton: Button
    private lateinit var drillModeScoreView: DrillModeScoreView

    /**
     * Widens the dialog window to the full screen width, with height fitted to the content. This
     * is applied again on every resume.
     */
    override fun onResume() {
        super.onResume()

        val window = dialog?.window
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog?.window?.attributes = layoutParams
    }

    /**
     * Restores isSettingEnabled. After recreation the saved-state value is used. Otherwise it
     * comes from the argument set by newInstance, or false when there are no arguments.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        isSettingEnabled = if (savedInstanceState == null) {
            arguments?.getBoolean("isSettingEnabled") ?: false
        } else {
            savedInstanceState.getBoolean("bundleKeyIsSettingEnabled")
        }
        return dialog
    }

    /**
     * Saves isSettingEnabled so onCreateDialog can restore it after recreation, when it reads the
     * saved state instead of the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("bundleKeyIsSettingEnabled", isSettingEnabled)
    }

    /**
     * Narrows the base preference to ModePreference. The cast throws ClassCastException if this
     * dialog is bound to any other preference type.
     */
    override fun getPreference(): ModePreference = super.getPreference() as ModePreference

    /**
     * Drill mode counts as on only when the preference value equals Mode.DRILL.value. Any other
     * value, standard included, is treated as off.
     */
    private fun isOn(): Boolean {
        return preference.value == Mode.DRILL.value
    }

    /**
     * Maps the switch state to the string stored in the preference: true gives the drill value and
     * false the standard value.
     */
    private fun getValue(isEnabled: Boolean): String {
        return if (isEnabled) Mode.DRILL.value else Mode.STANDARD.value
    }

    /**
     * Every lateinit view must be assigned before the final updateScreen call, because
     * updateScreen touches all of them. The listeners are attached before that call too, so the
     * checked states it sets fire them once.
     */
    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)

        drillModeSwitch = view.findViewById(R.id.two_options_switch)
        // When updateScreen sets isChecked from the stored mode, this listener fires.
        // switchValueChanged does nothing when the value already matches, so binding writes
        // nothing.
        drillModeSwitch.setOnCheckedChangeListener { _, isChecked -> switchValueChanged(isChecked) }
        onLabel = view.findViewById(R.id.on_label)
        onLabel.text = resources.getString(R.string.mode_drill)
        offLabel = view.findViewById(R.id.off_label)
        offLabel.text = resources.getString(R.string.mode_standard)
        drillModeFaqButton = view.findViewById(R.id.drill_mode_faq_button)
        drillModeFaqButton.setOnClickListener {
            val alertTitle = getString(R.string.about_drill_mode_alert_title)
            val alertContent = getString(R.string.about_drill_mode_alert_content)
            displayAlertDialog(requireContext(), alertTitle, alertContent)
        }

        scoreScrollView = view.findViewById(R.id.score_scroll_view)
        // Its left, right and width define the horizontal range the scroll listener below keeps
        // the view inside.
        val secondRow = view.findViewById<LinearLayout>(R.id.second_row)

        // Shared by the two listeners below. The layout listener stores the centred offset here,
        // and the scroll listener returns to it when the second row fits in the view.
        var initialScrollPositionX = 0

        val observer = scoreScrollView.viewTreeObserver
        // Runs once after the first layout, when widths are known. It centres the score
        // horizontally and then removes itself. Example: content 1000 px wide in a 400 px scroll
        // view gives (1000 - 400) / 2 = 300.
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val scrollViewContentWidth = scoreScrollView.getChildAt(0).width
                initialScrollPositionX = (scrollViewContentWidth - scoreScrollView.width) / 2
                scoreScrollView.scrollTo(initialScrollPositionX, 0)
                scoreScrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        // Keeps the visible window over the second row. If the row fits in the scroll view, the
        // view snaps back to the centred offset. Otherwise scrollX is pulled back inside [row
        // left, row right - view width]. Example: row left 200, right 900, view 400 wide gives
        // maximumScrollX 500. Then scrollX 100 moves to 200, scrollX 600 moves to 500, and scrollX
        // 350 is left alone.
        observer.addOnScrollChangedListener {
            val scrollX = scoreScrollView.scrollX
            val secondRowWidth = secondRow.width
            val secondRowLeftPosition = secondRow.left
            val secondRowRightPosition = secondRow.right

            val maximumScrollX = secondRowRightPosition - scoreScrollView.width

            when {
                secondRowWidth <= scoreScrollView.width -> {
                    scoreScrollView.smoothScrollTo(initialScrollPositionX, 0)
                }
                scrollX < secondRowLeftPosition -> {
                    scoreScrollView.smoothScrollTo(secondRowLeftPosition, 0)
                }
                scrollX > maximumScrollX -> {
                    scoreScrollView.smoothScrollTo(maximumScrollX, 0)
                }
                else -> {
                    // no-op
                }
            }
        }
        // The score container, its beginning view and the drill score view must all be found
        // before rendering, since both score views draw into the same container.
        scoreContainer = view.findViewById(R.id.score_container)
        scoreBeginningView = view.findViewById(R.id.score_beginning_view)
        drillModeScoreView = view.findViewById(R.id.score_view)
        // Set before render is called so the beginning view is drawn with onFirstStave off. It
        // then draws the clef, a natural key and 4/4 time into scoreContainer.
        scoreBeginningView.onFirstStave = false
        scoreBeginningView.render(getClef(), Key.NATURAL, TimeSignature.TIME_SIGNATURE_4_4, scoreContainer)
        // Shrinks the score container to 58% on both axes. View scale changes only how it is
        // drawn, not its measured width.
        scoreContainer.scaleX = 0.58f
        scoreContainer.scaleY = 0.58f
        // The drill score view is set up with the same clef and container after the beginning view
        // has rendered. updateScreen later fills it with the selection via updateScore.
        drillModeScoreView.setupScore(getClef(), scoreContainer)

        // Octave number used for the middle row of button labels; lower buttons show one less and
        // upper buttons one more. Treble, the default case, gives G3, C4 and C5. Bass or tenor
        // gives G2, C3 and C4.
        val zeroOctave = when (getClef()) {
            Clef.BASS -> 3
            Clef.TENOR -> 3
            else -> 4
        }

        // Each label is a letter, an optional sharp or flat sign and an octave number, and it is
        // display text only. The click passes the LetterNotation constant, so the stored value
        // does not depend on the clef.
        lowerGButton = view.findViewById(R.id.lower_g_button)
        lowerGButton.text = "G${zeroOctave - 1}"
        lowerGButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_G) }
        lowerGSharpButton = view.findViewById(R.id.lower_g_sharp_button)
        lowerGSharpButton.text = "G\u266F${zeroOctave - 1}"
        lowerGSharpButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_G_SHARP) }
        lowerAFlatButton = view.findViewById(R.id.lower_a_flat_button)
        lowerAFlatButton.text = "A\u266D${zeroOctave - 1}"
        lowerAFlatButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_A_FLAT) }
        lowerAButton = view.findViewById(R.id.lower_a_button)
        lowerAButton.text = "A${zeroOctave - 1}"
        lowerAButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_A) }
        lowerASharpButton = view.findViewById(R.id.lower_a_sharp_button)
        lowerASharpButton.text = "A\u266F${zeroOctave - 1}"
        lowerASharpButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_A_SHARP) }

        lowerBFlatButton = view.findViewById(R.id.lower_b_flat_button)
        lowerBFlatButton.text = "B\u266D${zeroOctave - 1}"
        lowerBFlatButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_B_FLAT) }
        lowerBButton = view.findViewById(R.id.lower_b_button)
        lowerBButton.text = "B${zeroOctave - 1}"
        lowerBButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_B) }
        lowerBSharpButton = view.findViewById(R.id.lower_b_sharp_button)
        lowerBSharpButton.text = "B\u266F${zeroOctave - 1}"
        lowerBSharpButton.setOnClickListener { buttonClicked(LetterNotation.LOWER_B_SHARP) }

        cFlatButton = view.findViewById(R.id.c_flat_button)
        cFlatButton.text = "C\u266D$zeroOctave"
        cFlatButton.setOnClickListener { buttonClicked(LetterNotation.C_FLAT) }
        cButton = view.findViewById(R.id.c_button)
        cButton.text = "C$zeroOctave"
        cButton.setOnClickListener { buttonClicked(LetterNotation.C) }
        cSharpButton = view.findViewById(R.id.c_sharp_button)
        cSharpButton.text = "C\u266F$zeroOctave"
        cSharpButton.setOnClickListener { buttonClicked(LetterNotation.C_SHARP) }

        dFlatButton = view.findViewById(R.id.d_flat_button)
        dFlatButton.text = "D\u266D$zeroOctave"
        dFlatButton.setOnClickListener { buttonClicked(LetterNotation.D_FLAT) }
        dButton = view.findViewById(R.id.d_button)
        dButton.text = "D$zeroOctave"
        dButton.setOnClickListener { buttonClicked(LetterNotation.D) }
        dSharpButton = view.findViewById(R.id.d_sharp_button)
        dSharpButton.text = "D\u266F$zeroOctave"
        dSharpButton.setOnClickListener { buttonClicked(LetterNotation.D_SHARP) }

        eFlatButton = view.findViewById(R.id.e_flat_button)
        eFlatButton.text = "E\u266D$zeroOctave"
        eFlatButton.setOnClickListener { buttonClicked(LetterNotation.E_FLAT) }
        eButton = view.findViewById(R.id.e_button)
        eButton.text = "E$zeroOctave"
        eButton.setOnClickListener { buttonClicked(LetterNotation.E) }
        eSharpButton = view.findViewById(R.id.e_sharp_button)
        eSharpButton.text = "E\u266F$zeroOctave"
        eSharpButton.setOnClickListener { buttonClicked(LetterNotation.E_SHARP) }

        fFlatButton = view.findViewById(R.id.f_flat_button)
        fFlatButton.text = "F\u266D$zeroOctave"
        fFlatButton.setOnClickListener { buttonClicked(LetterNotation.F_FLAT) }
        fButton = view.findViewById(R.id.f_button)
        fButton.text = "F$zeroOctave"
        fButton.setOnClickListener { buttonClicked(LetterNotation.F) }
        fSharpButton = view.findViewById(R.id.f_sharp_button)
        fSharpButton.text = "F\u266F$zeroOctave"
        fSharpButton.setOnClickListener { buttonClicked(LetterNotation.F_SHARP) }

        gFlatButton = view.findViewById(R.id.g_flat_button)
        gFlatButton.text = "G\u266D$zeroOctave"
        gFlatButton.setOnClickListener { buttonClicked(LetterNotation.G_FLAT) }
        gButton = view.findViewById(R.id.g_button)
        gButton.text = "G$zeroOctave"
        gButton.setOnClickListener { buttonClicked(LetterNotation.G) }
        gSharpButton = view.findViewById(R.id.g_sharp_button)
        gSharpButton.text = "G\u266F$zeroOctave"
        gSharpButton.setOnClickListener { buttonClicked(LetterNotation.G_SHARP) }

        aFlatButton = view.findViewById(R.id.a_flat_button)
        aFlatButton.text = "A\u266D$zeroOctave"
        aFlatButton.setOnClickListener { buttonClicked(LetterNotation.A_FLAT) }
        aButton = view.findViewById(R.id.a_button)
        aButton.text = "A$zeroOctave"
        aButton.setOnClickListener { buttonClicked(LetterNotation.A) }
        aSharpButton = view.findViewById(R.id.a_sharp_button)
        aSharpButton.text = "A\u266F$zeroOctave"
        aSharpButton.setOnClickListener { buttonClicked(LetterNotation.A_SHARP) }

        bFlatButton = view.findViewById(R.id.b_flat_button)
        bFlatButton.text = "B\u266D$zeroOctave"
        bFlatButton.setOnClickListener { buttonClicked(LetterNotation.B_FLAT) }
        bButton = view.findViewById(R.id.b_button)
        bButton.text = "B$zeroOctave"
        bButton.setOnClickListener { buttonClicked(LetterNotation.B) }
        bSharpButton = view.findViewById(R.id.b_sharp_button)
        bSharpButton.text = "B\u266F$zeroOctave"
        bSharpButton.setOnClickListener { buttonClicked(LetterNotation.B_SHARP) }

        upperCFlatButton = view.findViewById(R.id.upper_c_flat_button)
        upperCFlatButton.text = "C\u266D${zeroOctave + 1}"
        upperCFlatButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_C_FLAT) }
        upperCButton = view.findViewById(R.id.upper_c_button)
        upperCButton.text = "C${zeroOctave + 1}"
        upperCButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_C) }
        upperCSharpButton = view.findViewById(R.id.upper_c_sharp_button)
        upperCSharpButton.text = "C\u266F${zeroOctave + 1}"
        upperCSharpButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_C_SHARP) }

        upperDFlatButton = view.findViewById(R.id.upper_d_flat_button)
        upperDFlatButton.text = "D\u266D${zeroOctave + 1}"
        upperDFlatButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_D_FLAT) }
        upperDButton = view.findViewById(R.id.upper_d_button)
        upperDButton.text = "D${zeroOctave + 1}"
        upperDButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_D) }
        upperDSharpButton = view.findViewById(R.id.upper_d_sharp_button)
        upperDSharpButton.text = "D\u266F${zeroOctave + 1}"
        upperDSharpButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_D_SHARP) }

        upperEFlatButton = view.findViewById(R.id.upper_e_flat_button)
        upperEFlatButton.text = "E\u266D${zeroOctave + 1}"
        upperEFlatButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_E_FLAT) }
        upperEButton = view.findViewById(R.id.upper_e_button)
        upperEButton.text = "E${zeroOctave + 1}"
        upperEButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_E) }
        upperESharpButton = view.findViewById(R.id.upper_e_sharp_button)
        upperESharpButton.text = "E\u266F${zeroOctave + 1}"
        upperESharpButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_E_SHARP) }

        upperFFlatButton = view.findViewById(R.id.upper_f_flat_button)
        upperFFlatButton.text = "F\u266D${zeroOctave + 1}"
        upperFFlatButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_F_FLAT) }
        upperFButton = view.findViewById(R.id.upper_f_button)
        upperFButton.text = "F${zeroOctave + 1}"
        upperFButton.setOnClickListener { buttonClicked(LetterNotation.UPPER_F) }

        // isChecked arrives as isMinor. The handler writes only when the value differs from the
        // stored one, so the refresh in updateScreen does not write again.
        isMajorSwitch = view.findViewById(R.id.is_major_switch)
        isMajorSwitch.setOnCheckedChangeListener { _, isChecked ->
            isMajorValueChanged(isChecked)
        }
        majorLabel = view.findViewById(R.id.major_label)
        minorLabel = view.findViewById(R.id.minor_label)

        orderedSwitch = view.findViewById(R.id.ordered_switch)
        // Checked means ordered. Like the other switches, the handler compares with the stored
        // value before writing.
        orderedSwitch.setOnCheckedChangeListener { _, isChecked ->
            orderedValueChanged(isChecked)
        }
        orderedLabel = view.findViewById(R.id.ordered_label)
        orderedFaqButton = view.findViewById(R.id.ordered_faq_button)
        orderedFaqButton.setOnClickListener {
            val alertTitle = getString(R.string.about_ordered_alert_title)
            val alertContent = getString(R.string.about_ordered_alert_content)
            displayAlertDialog(requireContext(), alertTitle, alertContent)
        }

        drillMaxLeapLabel = view.findViewById(R.id.drill_max_leap_label)
        incrementButton = view.findViewById(R.id.increment_button)
        // Steps the max leap by one in either direction. updateScreen disables these buttons at
        // the range ends, while the drill is ordered and while drill mode is off. A disabled
        // button gets no click, so clicks only happen where the step stays inside 1..22.
        incrementButton.setOnClickListener {
            updateDrillMaxLeap(1)
        }
        decrementButton = view.findViewById(R.id.decrement_button)
        decrementButton.setOnClickListener {
            updateDrillMaxLeap(-1)
        }
        drillMaxLeapFaqButton = view.findViewById(R.id.drill_max_leap_faq_button)
        drillMaxLeapFaqButton.setOnClickListener {
            val alertTitle = getString(R.string.about_max_leap_in_drill_mode_alert_title)
            val alertContent = getString(R.string.about_max_leap_in_drill_mode_alert_content)
            displayAlertDialog(requireContext(), alertTitle, alertContent)
        }

        sampleChordsButton = view.findViewById(R.id.sample_chords_button)
        // Opens the picker with this fragment set as both callbacks and target fragment. The
        // choice comes back through onSampleChordsSelected, and the tag matches
        // DIALOG_SAMPLE_CHORDS.
        sampleChordsButton.setOnClickListener {
            val dialog = SampleChordsPickerFragment()
            dialog.callbacks = this
            dialog.setTargetFragment(this, 0)
            dialog.show(parentFragmentManager, "sampleChords")
        }

        sampleIntervalsButton = view.findViewById(R.id.sample_intervals_button)
        // Same flow as the chords picker. The result arrives through onSampleIntervalsSelected,
        // and the tag matches DIALOG_SAMPLE_INTERVALS.
        sampleIntervalsButton.setOnClickListener {
            val dialog = SampleIntervalsPickerFragment()
            dialog.callbacks = this
            dialog.setTargetFragment(this, 0)
            dialog.show(parentFragmentManager, "sampleIntervals")
        }

        updateScreen()
    }

    /**
     * Both picker results take the same path, so chords and intervals are stored the same way, as
     * plain letter notations.
     */
    override fun onSampleChordsSelected(selectedLetterNotations: List<LetterNotation>) {
        updateSelectedLetterNotations(selectedLetterNotations)
    }

    override fun onSampleIntervalsSelected(selectedLetterNotations: List<LetterNotation>) {
        updateSelectedLetterNotations(selectedLetterNotations)
    }

    /**
     * Overwrites the whole letterNotation set with the picked notations' values. Previously
     * selected notations that are not in the list are dropped, and duplicates in the list collapse
     * into one entry. The view is then redrawn from the new set.
     */
    private fun updateSelectedLetterNotations(selectedLetterNotations: List<LetterNotation>) {
        val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        editor.putStringSet("letterNotation", selectedLetterNotations.map { it.value }.toSet())
        editor.apply()
        updateScreen()
    }

    /**
     * Redraws every control from stored state. Active parts are shown at 1.0, the unselected side
     * of a two-option label at 0.4, and controls dimmed because drill mode is off at 0.3 (0.5 for
     * the sample buttons). In drill mode the max-leap stepper is enabled only when the drill is
     * unordered, and each step button only while one more step stays in 1..22. Example: at leap
     * 22, increment is disabled at 0.3 and decrement is enabled.
     */
    private fun updateScreen() {
        val isOn = isOn()
        drillModeSwitch.isChecked = isOn

        val drillIsMajor = getDrillIsMajor()
        val drillIsOrdered = getDrillOrdered()

        drillModeSwitch.alpha = 1.0f
        drillModeFaqButton.alpha = 1.0f

        if (isOn) {
            onLabel.alpha = 1.0f
            offLabel.alpha = 0.4f
            scoreContainer.alpha = 1.0f
            isMajorSwitch.alpha = 1.0f
            isMajorSwitch.isEnabled = true
            if (drillIsMajor) {
                majorLabel.alpha = 1.0f
                minorLabel.alpha = 0.4f
            } else {
                majorLabel.alpha = 0.4f
                minorLabel.alpha = 1.0f
            }
            orderedSwitch.alpha = 1.0f
            orderedSwitch.isEnabled = true
            orderedLabel.alpha = if (drillIsOrdered) 1.0f else 0.4f
            orderedFaqButton.alpha = 1.0f
            if (drillIsOrdered) {
                drillMaxLeapLabel.alpha = 0.4f
                incrementButton.isEnabled = false
                incrementButton.alpha = 0.4f
                decrementButton.isEnabled = false
                decrementButton.alpha = 0.4f
            } else {
                drillMaxLeapLabel.alpha = 1.0f
                if (getDrillMaxLeap() < DRILL_MAX_LEAP_MAXIMUM) {
                    incrementButton.isEnabled = true
                    incrementButton.alpha = 1.0f
                } else {
                    incrementButton.isEnabled = false
                    incrementButton.alpha = 0.3f
                }
                if (getDrillMaxLeap() > DRILL_MAX_LEAP_MINIMUM) {
                    decrementButton.isEnabled = true
                    decrementButton.alpha = 1.0f
                } else {
                    decrementButton.isEnabled = false
                    decrementButton.alpha = 0.3f
                }
            }
            drillMaxLeapFaqButton.alpha = 1.0f
            sampleChordsButton.isEnabled = true
            sampleChordsButton.alpha = 1.0f
            sampleIntervalsButton.isEnabled = true
            sampleIntervalsButton.alpha = 1.0f
        } else {
            onLabel.alpha = 0.4f
            offLabel.alpha = 1.0f
            scoreContainer.alpha = 0.3f
            isMajorSwitch.alpha = 0.3f
            isMajorSwitch.isEnabled = false
            majorLabel.alpha = 0.3f
            minorLabel.alpha = 0.3f
            orderedSwitch.alpha = 0.3f
            orderedSwitch.isEnabled = false
            orderedLabel.alpha = 0.3f
            orderedFaqButton.alpha = 0.3f
            drillMaxLeapLabel.alpha = 0.3f
            incrementButton.isEnabled = false
            incrementButton.alpha = 0.3f
            decrementButton.isEnabled = false
            decrementButton.alpha = 0.3f
            drillMaxLeapFaqButton.alpha = 0.3f
            sampleChordsButton.isEnabled = false
            sampleChordsButton.alpha = 0.5f
            sampleIntervalsButton.isEnabled = false
            sampleIntervalsButton.alpha = 0.5f
        }

        // Read once and passed to the score view and to every updateButton call, so they all show
        // the same selection.
        val selectedLetterNotations = getSelectedLetterNotations()
        drillModeScoreView.updateScore(getClef(), selectedLetterNotations)

        updateButton(lowerGButton, LetterNotation.LOWER_G, selectedLetterNotations)
        updateButton(lowerGSharpButton, LetterNotation.LOWER_G_SHARP, selectedLetterNotations)
        updateButton(lowerAFlatButton, LetterNotation.LOWER_A_FLAT, selectedLetterNotations)
        updateButton(lowerAButton, LetterNotation.LOWER_A, selectedLetterNotations)
        updateButton(lowerASharpButton, LetterNotation.LOWER_A_SHARP, selectedLetterNotations)
        updateButton(lowerBFlatButton, LetterNotation.LOWER_B_FLAT, selectedLetterNotations)
        updateButton(lowerBButton, LetterNotation.LOWER_B, selectedLetterNotations)
        updateButton(lowerBSharpButton, LetterNotation.LOWER_B_SHARP, selectedLetterNotations)
        updateButton(cFlatButton, LetterNotation.C_FLAT, selectedLetterNotations)
        updateButton(cButton, LetterNotation.C, selectedLetterNotations)
        updateButton(cSharpButton, LetterNotation.C_SHARP, selectedLetterNotations)
        updateButton(dFlatButton, LetterNotation.D_FLAT, selectedLetterNotations)
        updateButton(dButton, LetterNotation.D, selectedLetterNotations)
        updateButton(dSharpButton, LetterNotation.D_SHARP, selectedLetterNotations)
        updateButton(eFlatButton, LetterNotation.E_FLAT, selectedLetterNotations)
        updateButton(eButton, LetterNotation.E, selectedLetterNotations)
        updateButton(eSharpButton, LetterNotation.E_SHARP, selectedLetterNotations)
        updateButton(fFlatButton, LetterNotation.F_FLAT, selectedLetterNotations)
        updateButton(fButton, LetterNotation.F, selectedLetterNotations)
        updateButton(fSharpButton, LetterNotation.F_SHARP, selectedLetterNotations)
        updateButton(gFlatButton, LetterNotation.G_FLAT, selectedLetterNotations)
        updateButton(gButton, LetterNotation.G, selectedLetterNotations)
        updateButton(gSharpButton, LetterNotation.G_SHARP, selectedLetterNotations)
        updateButton(aFlatButton, LetterNotation.A_FLAT, selectedLetterNotations)
        updateButton(aButton, LetterNotation.A, selectedLetterNotations)
        updateButton(aSharpButton, LetterNotation.A_SHARP, selectedLetterNotations)
        updateButton(bFlatButton, LetterNotation.B_FLAT, selectedLetterNotations)
        updateButton(bButton, LetterNotation.B, selectedLetterNotations)
        updateButton(bSharpButton, LetterNotation.B_SHARP, selectedLetterNotations)
        updateButton(upperCFlatButton, LetterNotation.UPPER_C_FLAT, selectedLetterNotations)
        updateButton(upperCButton, LetterNotation.UPPER_C, selectedLetterNotations)
        updateButton(upperCSharpButton, LetterNotation.UPPER_C_SHARP, selectedLetterNotations)
        updateButton(upperDFlatButton, LetterNotation.UPPER_D_FLAT, selectedLetterNotations)
        updateButton(upperDButton, LetterNotation.UPPER_D, selectedLetterNotations)
        updateButton(upperDSharpButton, LetterNotation.UPPER_D_SHARP, selectedLetterNotations)
        updateButton(upperEFlatButton, LetterNotation.UPPER_E_FLAT, selectedLetterNotations)
        updateButton(upperEButton, LetterNotation.UPPER_E, selectedLetterNotations)
        updateButton(upperESharpButton, LetterNotation.UPPER_E_SHARP, selectedLetterNotations)
        updateButton(upperFFlatButton, LetterNotation.UPPER_F_FLAT, selectedLetterNotations)
        updateButton(upperFButton, LetterNotation.UPPER_F, selectedLetterNotations)

        // Setting these checked states fires their listeners. Those listeners compare with the
        // values read above, find no change and write nothing.
        isMajorSwitch.isChecked = !drillIsMajor
        orderedSwitch.isChecked = drillIsOrdered
        // The label is formatted from the drill_max_leap_text resource with the stored leap as its
        // argument.
        drillMaxLeapLabel.text = resources.getString(R.string.drill_max_leap_text, getDrillMaxLeap())
    }

    /**
     * Writes the current value plus delta. The 1..22 range is held only by updateScreen disabling
     * the step buttons at the ends. Example: at 21, +1 stores 22, and the updateScreen call that
     * follows disables increment.
     */
    private fun updateDrillMaxLeap(delta: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        editor.putInt("drillMaxLeap", getDrillMaxLeap() + delta)
        editor.apply()
        updateScreen()
    }

    /**
     * A selected notation gets the button_selected drawable and any other gets no background.
     * Apart from selection, the button is disabled and dimmed to 0.3 when drill mode is off or
     * when the notation is unavailable for the current clef. So a stored selection can stay
     * highlighted on a disabled button.
     */
    private fun updateButton(button: Button, letterNotation: LetterNotation, selectedLetterNotations: Set<String>) {
        if (selectedLetterNotations.contains(letterNotation.value)) {
            button.background = ContextCompat.getDrawable(requireContext(), R.drawable.button_selected)
        } else {
            button.background = null
        }

        val clef = getClef()
        val unavailableNotations = getUnavailableLetterNotations(clef)
        button.alpha = 1.0f
        button.isEnabled = true
        if (!isOn() || unavailableNotations.contains(letterNotation)) {
            button.alpha = 0.3f
            button.isEnabled = false
        }
    }

    /**
     * Acts only on a real change. Turning on without isSettingEnabled shows an alert and stores
     * nothing, and the updateScreen call then sets the switch back to off from isOn(). Turning off
     * is always stored in the preference.
     */
    private fun switchValueChanged(isEnabled: Boolean) {
        if (isOn() != isEnabled) {
            if (isEnabled && !isSettingEnabled) {
                val alertTitle = getString(R.string.setting_required_alert_title)
                val alertContent = getString(R.string.setting_required_alert_content)
                displayAlertDialog(requireContext(), alertTitle, alertContent)
            } else {
                getPreference().value = getValue(isEnabled)
            }
            updateScreen()
        }
    }

    /**
     * Toggles one notation: it is added if absent, or removed if present unless it is the last
     * one, so a click never empties the selection. Example: with {C}, clicking C keeps {C}; with
     * {C, D}, clicking C leaves {D}.
     */
    private fun buttonClicked(letterNotation: LetterNotation) {
        // Work on a copy: the set returned by SharedPreferences must not be modified in place
        val selectedLetterNotations = getSelectedLetterNotations().toMutableSet()
        val notation = letterNotation.value
        if (selectedLetterNotations.contains(notation)) {
            if (selectedLetterNotations.size > 1) { // prevent from resulting 0 selected
                selectedLetterNotations.remove(notation)
            }
        } else {
            selectedLetterNotations.add(notation)
        }
        val editor = PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
        editor.putStringSet("letterNotation", selectedLetterNotations)
        editor.apply()
        updateScreen()
    }

    /**
     * The parameter is the switch's checked state, which means minor. It is negated before being
     * compared with drillIsMajor and stored as drillIsMajor.
     */
    private fun isMajorValueChanged(isMinor: Boolean) {
        val isMajor = !isMinor
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        if (getDrillIsMajor() != isMajor) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("drillIsMajor", isMajor)
            editor.apply()
            updateScreen()
        }
    }

    /**
     * Stores drillIsOrdered only when it differs. Turning ordered on makes the next updateScreen
     * disable the max-leap stepper.
     */
    private fun orderedValueChanged(isEnabled: Boolean) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        if (getDrillOrdered() != isEnabled) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("drillIsOrdered", isEnabled)
            editor.apply()
            updateScreen()
        }
    }

    /**
     * Nothing is saved on close, because every control already stored its change when it was made,
     * whichever button closes the dialog.
     */
    override fun onDialogClosed(positiveResult: Boolean) {}

    /**
     * Reads the clef key, or treble when it is absent. The !! throws NullPointerException if
     * Clef.fromString returns null for the stored string.
     */
    private fun getClef(): Clef {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return Clef.fromString(sharedPreferences.getString("clef", Clef.TREBLE.value))!!
    }

    /**
     * Returns the string set stored under letterNotation, or an empty set when the key is absent.
     * Callers that need to change it, like buttonClicked, take a mutable copy first.
     */
    private fun getSelectedLetterNotations(): MutableSet<String> {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val selectedLetterNotations = sharedPreferences.getStringSet("letterNotation", emptySet())!!
        return selectedLetterNotations
    }

    /**
     * Defaults to major when the key has never been written.
     */
    private fun getDrillIsMajor(): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return sharedPreferences.getBoolean("drillIsMajor", true)
    }

    /**
     * Defaults to ordered when the key has never been written, so the max-leap stepper starts
     * disabled.
     */
    private fun getDrillOrdered(): Boolean {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return sharedPreferences.getBoolean("drillIsOrdered", true)
    }

    /**
     * Falls back to DRILL_MAX_LEAP_DEFAULT when nothing is stored. Stored values come only from
     * updateDrillMaxLeap.
     */
    private fun getDrillMaxLeap(): Int {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        return sharedPreferences.getInt("drillMaxLeap", DRILL_MAX_LEAP_DEFAULT)
    }

    companion object {
        /**
         * Stores the preference key under ARG_KEY, which the base preference dialog uses to find
         * its preference. It also stores isSettingEnabled, which onCreateDialog reads on first
         * creation.
         */
        @JvmStatic
        fun newInstance(key: String, isSettingEnabled: Boolean): DrillModeDialog =
            DrillModeDialog().apply {
                arguments = Bundle(1).apply {
                    putString(ARG_KEY, key)
                    putBoolean("isSettingEnabled", isSettingEnabled)
                }
            }
    }
}
