/*
 * A settings row that lets the user choose which note and rest lengths are allowed, kept as a
 * string set in the inherited values of MultiSelectListPreference. Each bind looks up the row's
 * buttons, switches and labels, wires their listeners and calls render. render reads the
 * "useDotted" and "useTuplet" booleans from the default shared preferences and sets button
 * backgrounds, enabled state and alpha from values. Note clicks go through buttonClicked, which
 * checks removal rules against the "timeSignatures" set and the dotted flag, then re-renders,
 * persists and calls notifyChanged. render uses the lateinit views, so it can only run after
 * onBindViewHolder has assigned them.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.NoteCategory
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getLanguage

/**
 * The inherited values set is changed in place by the click and switch handlers, and render reads
 * it to draw the buttons.
 */
class NotesPreference: MultiSelectListPreference {

    /**
     * Delegates with null attrs, so the custom widget layout is set by this constructor as well.
     */
    constructor(context: Context) : this(context, null)

    // TODO : using or not using this constructor does not make difference?
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Layout xml for this view
        widgetLayoutResource = R.layout.preference_notes
    }

    /**
     * Stays null until the first bind, then holds the item view's minimum height from before this
     * class raised it.
     */
    private var originalHolderItemViewMinimumHeight: Int? = null

    /**
     * These views are reassigned on every bind; reading any of them before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var noteHalf: ImageButton
    private lateinit var noteQuarter: ImageButton
    private lateinit var noteEighth: ImageButton
    private lateinit var restHalf: ImageButton
    private lateinit var restQuarter: ImageButton
    private lateinit var restEighth: ImageButton

    private lateinit var dottedSwitch: SwitchCompat
    private lateinit var dottedLabel: TextView
    private lateinit var tupletSwitch: SwitchCompat
    private lateinit var tupletLabel: TextView

    private lateinit var faqButton: Button

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val title = holder.findViewById(android.R.id.title)
        // The title is dimmed to 0.4 alpha while the preference is disabled.
        title?.alpha = if (this.isEnabled) 1.0f else 0.4f

        // Item view height is based on the first recorded minimum height, doubled
        if (originalHolderItemViewMinimumHeight == null)
            originalHolderItemViewMinimumHeight = holder.itemView.minimumHeight
        // The base height is captured once, on the first bind, because every bind overwrites
        // itemView.minimumHeight; re-reading it would double it again each time. A base
        // of 48 gives 48 * 2 + 8 = 104.
        holder.itemView.minimumHeight = originalHolderItemViewMinimumHeight!! * 2 + 8

        // Views are looked up again on each bind because the holder's item view can differ between
        // binds; each cast throws if its id is absent from the layout.
        noteHalf = holder.findViewById(R.id.note_half) as ImageButton
        noteQuarter = holder.findViewById(R.id.note_quarter) as ImageButton
        noteEighth = holder.findViewById(R.id.note_eighth) as ImageButton
        restHalf = holder.findViewById(R.id.rest_half) as ImageButton
        restQuarter = holder.findViewById(R.id.rest_quarter) as ImageButton
        restEighth = holder.findViewById(R.id.rest_eighth) as ImageButton

        // Each bind replaces the previous listeners, so a button never has more than one click
        // handler.
        noteHalf.setOnClickListener { buttonClicked(NoteCategory.NOTE_HALF) }
        noteQuarter.setOnClickListener { buttonClicked(NoteCategory.NOTE_QUARTER) }
        noteEighth.setOnClickListener { buttonClicked(NoteCategory.NOTE_EIGHTH) }
        restHalf.setOnClickListener { buttonClicked(NoteCategory.REST_HALF) }
        restQuarter.setOnClickListener { buttonClicked(NoteCategory.REST_QUARTER) }
        restEighth.setOnClickListener { buttonClicked(NoteCategory.REST_EIGHTH) }

        dottedSwitch = holder.findViewById(R.id.dotted_switch) as SwitchCompat
        // render sets isChecked, which fires this listener; dottedValueChanged compares against
        // the stored flag, so a programmatic set that matches the stored value does nothing.
        dottedSwitch.setOnCheckedChangeListener { buttonView, isChecked -> dottedValueChanged(isChecked) }
        dottedLabel = holder.findViewById(R.id.dotted_label) as TextView
        tupletSwitch = holder.findViewById(R.id.tuplet_switch) as SwitchCompat
        tupletSwitch.setOnCheckedChangeListener { buttonView, isChecked -> tupletValueChanged(isChecked) }
        tupletLabel = holder.findViewById(R.id.tuplet_label) as TextView

        faqButton = holder.findViewById(R.id.faq_button) as Button
        faqButton.setOnClickListener { faqButtonClicked() }
        faqButton.alpha = if (this.isEnabled) 1.0f else 0.5f

        // For language "de" both switch labels get 11.5sp condensed sans-serif text; other
        // languages keep the layout's style.
        val language = getLanguage(context)
        if (language == "de") {
            dottedLabel.textSize = 11.5f
            tupletLabel.textSize = 11.5f
            dottedLabel.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            tupletLabel.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }

        render()
    }

    /**
     * A rest button is enabled only when the preference is enabled and its matching note is
     * selected. With values {NOTE_QUARTER}, only the quarter rest is enabled; the half and eighth
     * rests are disabled at 0.3 alpha.
     */
    private fun render() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val dottedOption = prefs.getBoolean("useDotted", false)
        val tupletOption = prefs.getBoolean("useTuplet", false)

        // Reflects the stored flags; because these match what the listeners compare against,
        // setting them here writes nothing.
        dottedSwitch.isChecked = dottedOption
        tupletSwitch.isChecked = tupletOption

        // renderButton resets alpha to 1.0, so it has to run before the rest checks below, which
        // then lower the alpha of rests that must be disabled.
        renderButton(noteHalf, NoteCategory.NOTE_HALF)
        renderButton(noteQuarter, NoteCategory.NOTE_QUARTER)
        renderButton(noteEighth, NoteCategory.NOTE_EIGHTH)
        renderButton(restHalf, NoteCategory.REST_HALF)
        renderButton(restQuarter, NoteCategory.REST_QUARTER)
        renderButton(restEighth, NoteCategory.REST_EIGHTH)

        if (isEnabled && values.contains(NoteCategory.NOTE_HALF.value)) {
            restHalf.isEnabled = true; restHalf.alpha = 1.0f } else { restHalf.isEnabled = false; restHalf.alpha = 0.3f }
        if (isEnabled && values.contains(NoteCategory.NOTE_QUARTER.value)) {
            restQuarter.isEnabled = true; restQuarter.alpha = 1.0f } else { restQuarter.isEnabled = false; restQuarter.alpha = 0.3f }
        if (isEnabled && values.contains(NoteCategory.NOTE_EIGHTH.value)) {
            restEighth.isEnabled = true; restEighth.alpha = 1.0f } else { restEighth.isEnabled = false; restEighth.alpha = 0.3f }

        // When enabled, a label is fully opaque only while its option is on and sits at 0.4
        // otherwise; when disabled, every switch and label is dimmed.
        if (isEnabled) {
            dottedSwitch.alpha = 1.0f
            tupletSwitch.alpha = 1.0f
            dottedLabel.alpha = if (dottedOption) 1.0f else 0.4f
            tupletLabel.alpha = if (tupletOption) 1.0f else 0.4f
        } else {
            dottedSwitch.alpha = 0.5f
            tupletSwitch.alpha = 0.5f
            dottedLabel.alpha = 0.3f
            tupletLabel.alpha = 0.3f
        }
    }

    /**
     * A selected category gets the selected-button background; an unselected one has its
     * background cleared to null.
     */
    private fun renderButton(button: ImageButton, noteCategory: NoteCategory) {
        val isSelected = values.contains(noteCategory.value)
        button.background = if (isSelected) ContextCompat.getDrawable(context, R.drawable.button_selected) else null
        button.alpha = 1.0f
        if (!isEnabled) button.alpha = 0.3f
    }

    /**
     * Toggles one category. Adding always succeeds. Removing a rest always succeeds. Removing a
     * note also removes its matching rest, but only when another of the three notes stays
     * selected. If the clicked note is the only one, the click silently does nothing. Some
     * removals show an alert instead.
     */
    private fun buttonClicked(noteCategory: NoteCategory) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val chosenTimeSignatures = prefs.getStringSet("timeSignatures", emptySet())!!
        val dotted = prefs.getBoolean("useDotted", false)

        // Example: values {NOTE_HALF, REST_HALF} and a click on half. Neither quarter nor eighth
        // is present, so the set is left as it is.
        if (values.contains(noteCategory.value)) {
            // Checking whether some rules violated.
            // Note half, quarter, eighth note has dependency with their counterpart rest notes.
            // Note eighth removal is accountable for time signatures '3/4', '3/8', '6/8' and '9/8',
            //          and also 'dotted'.

            when (noteCategory) {
                NoteCategory.NOTE_HALF -> {
                    // Not selectable rule is applied when one and only note half is selected.
                    if (values.contains(NoteCategory.NOTE_QUARTER.value) || values.contains(NoteCategory.NOTE_EIGHTH.value)) {
                        values.remove(noteCategory.value)
                        if (values.contains(NoteCategory.REST_HALF.value))
                            values.remove(NoteCategory.REST_HALF.value)
                    }
                }
                // Example: values {NOTE_HALF, NOTE_QUARTER} with 3/4 chosen. Eighth is absent, so
                // the alert is shown and quarter stays. With eighth also selected, quarter and its
                // rest are removed.
                NoteCategory.NOTE_QUARTER -> {
                    if (values.contains(NoteCategory.NOTE_HALF.value) || values.contains(NoteCategory.NOTE_EIGHTH.value)) {
                        if (!values.contains(NoteCategory.NOTE_EIGHTH.value)
                                && chosenTimeSignatures.contains(TimeSignature.TIME_SIGNATURE_3_4.value))
                            displayAlertDialog(context, R.string.unremovable_note_alert_title, R.string.unremovable_note_for_3_4_alert_content)
                        else {
                            values.remove(noteCategory.value)
                            if (values.contains(NoteCategory.REST_QUARTER.value))
                                values.remove(NoteCategory.REST_QUARTER.value)
                        }
                    }
                }
                // The checks run in order and only the first match shows an alert. First comes 3/4
                // without quarter, then any of 3/8, 6/8 or 9/8, then the dotted option. Only when
                // none apply are eighth and its rest removed.
                NoteCategory.NOTE_EIGHTH -> {
                    if (values.contains(NoteCategory.NOTE_HALF.value) || values.contains(NoteCategory.NOTE_QUARTER.value)) {
                        if (!values.contains(NoteCategory.NOTE_QUARTER.value)
                                && chosenTimeSignatures.contains(TimeSignature.TIME_SIGNATURE_3_4.value))
                            displayAlertDialog(context, R.string.unremovable_note_alert_title, R.string.unremovable_note_for_3_4_alert_content)
                        else {
                            if (chosenTimeSignatures.contains(TimeSignature.TIME_SIGNATURE_3_8.value) || chosenTimeSignatures.contains(TimeSignature.TIME_SIGNATURE_6_8.value) || chosenTimeSignatures.contains(TimeSignature.TIME_SIGNATURE_9_8.value))
                                displayAlertDialog(context, R.string.unremovable_note_alert_title, R.string.unremovable_note_for_8_beat_type_alert_content)
                            else if (dotted)
                                displayAlertDialog(context, R.string.unremovable_note_alert_title, R.string.unremovable_note_for_dotted_alert_content)
                            else {
                                values.remove(noteCategory.value)
                                if (values.contains(NoteCategory.REST_EIGHTH.value))
                                    values.remove(NoteCategory.REST_EIGHTH.value)
                            }
                        }
                    } }
                else -> {
                    values.remove(noteCategory.value)
                }
            }
        } else {
            values.add(noteCategory.value)
        }

        // render reads the in-memory values, so it reflects the change before it is persisted.
        render()

        // Saves the set under this preference's key. notifyChanged then requests a rebind, which
        // runs onBindViewHolder and render again.
        persistStringSet(values)
        notifyChanged()
    }

    /**
     * The flag is written before values are touched. Turning dotted on forces the eighth note into
     * values and shows an alert if it was missing, then persists the set. Turning it off leaves
     * values as they are and persists nothing.
     */
    private fun dottedValueChanged(isChecked: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val dotted = prefs.getBoolean("useDotted", false)

        if (dotted != isChecked) {
            // Dotted option `on/off` event may result the change of eighth note value
            // Rules cause to change eighth note `on/off` values.

            val editor = prefs.edit()
            editor.putBoolean("useDotted", isChecked)
            // commit writes synchronously, so the flag is stored before render reads it a few
            // lines below; its boolean result is ignored.
            editor.commit()

            if (isChecked) {
                if (!values.contains(NoteCategory.NOTE_EIGHTH.value)) {
                    displayAlertDialog(context, R.string.eighth_note_selected_alert_title, R.string.eighth_note_selected_alert_content)
                    values.add(NoteCategory.NOTE_EIGHTH.value)
                }

                persistStringSet(values)
                notifyChanged()
            }

            render()
        }
    }

    /**
     * Only stores the tuplet flag and re-renders; unlike the dotted option, it never changes the
     * selected note set.
     */
    private fun tupletValueChanged(isChecked: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val tuplet = prefs.getBoolean("useTuplet", false)

        if (tuplet != isChecked) {
            val editor = prefs.edit()
            editor.putBoolean("useTuplet", isChecked)
            editor.commit()

            render()
        }
    }

    /**
     * The title and text are resolved from resources here, and the string form of
     * displayAlertDialog is used instead of the resource-id form.
     */
    private fun faqButtonClicked() {
        val title = context.resources.getString(R.string.about_dotted_tuplet_alert_title)
        val content = context.resources.getString(R.string.about_dotted_tuplet_alert_content)
        displayAlertDialog(context, title, content)
    }

}
