/*
 * Lets the user choose several time signatures by toggling six image buttons, kept as the
 * inherited multi-select string set. Each bind caches the buttons, wires them to buttonClicked and
 * calls render. buttonClicked refuses signatures that the stored "notes" selection cannot fill,
 * toggles the value but never clears the last one, pulls the random selector index back into
 * range, then re-renders, persists and notifies so the row rebinds.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageButton
import androidx.core.content.ContextCompat
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.NoteCategory
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.displayAlertDialog

class TimeSignaturePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : MultiSelectListPreference(context, attrs) {
    /**
     * Assigned on every bind from the current holder; render needs a bind first, or these lateinit
     * reads throw.
     */
    private lateinit var twoFourButton: ImageButton
    private lateinit var threeFourButton: ImageButton
    private lateinit var fourFourButton: ImageButton
    private lateinit var threeEightButton: ImageButton
    private lateinit var sixEightButton: ImageButton
    private lateinit var nineEightButton: ImageButton

    init {
        widgetLayoutResource = R.layout.preference_time_signature
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Disabled rows fade the title here and the buttons in renderButton.
        holder.findViewById(android.R.id.title)?.alpha = if (isEnabled) 1f else 0.4f

        twoFourButton = holder.findViewById(R.id.time_2_4) as ImageButton
        threeFourButton = holder.findViewById(R.id.time_3_4) as ImageButton
        fourFourButton = holder.findViewById(R.id.time_4_4) as ImageButton
        threeEightButton = holder.findViewById(R.id.time_3_8) as ImageButton
        sixEightButton = holder.findViewById(R.id.time_6_8) as ImageButton
        nineEightButton = holder.findViewById(R.id.time_9_8) as ImageButton

        twoFourButton.setOnClickListener { buttonClicked(TimeSignature.TIME_SIGNATURE_2_4) }
        threeFourButton.setOnClickListener { buttonClicked(TimeSignature.TIME_SIGNATURE_3_4) }
        fourFourButton.setOnClickListener { buttonClicked(TimeSignature.TIME_SIGNATURE_4_4) }
        threeEightButton.setOnClickListener { buttonClicked(TimeSignature.TIME_SIGNATURE_3_8) }
        sixEightButton.setOnClickListener { buttonClicked(TimeSignature.TIME_SIGNATURE_6_8) }
        nineEightButton.setOnClickListener { buttonClicked(TimeSignature.TIME_SIGNATURE_9_8) }

        render()
    }

    private fun render() {
        renderButton(twoFourButton, TimeSignature.TIME_SIGNATURE_2_4)
        renderButton(threeFourButton, TimeSignature.TIME_SIGNATURE_3_4)
        renderButton(fourFourButton, TimeSignature.TIME_SIGNATURE_4_4)
        renderButton(threeEightButton, TimeSignature.TIME_SIGNATURE_3_8)
        renderButton(sixEightButton, TimeSignature.TIME_SIGNATURE_6_8)
        renderButton(nineEightButton, TimeSignature.TIME_SIGNATURE_9_8)
    }

    private fun renderButton(button: ImageButton, timeSignature: TimeSignature) {
        val background: Drawable? = ContextCompat.getDrawable(context, R.drawable.button_selected)
        // A selected signature gets the highlight drawable; an unselected one has its background
        // cleared entirely.
        button.background = if (values.contains(timeSignature.value)) background else null

        // Alpha is reset first because recycled views may still carry the faded value from an
        // earlier disabled bind.
        button.alpha = 1f
        if (!isEnabled) {
            button.alpha = 0.3f
        }
    }

    private fun buttonClicked(timeSignature: TimeSignature) {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Reads the note categories saved under "notes" in the default shared preferences; when
        // the key is absent, the empty default makes every restricted signature refuse.
        val notes = sharedPreferences.getStringSet("notes", emptySet())
        // Example: notes = {quarter} lets 3/4 through but makes 6/8 show the 8-beat alert and
        // yield null; 2/4 and 4/4 never depend on notes.
        val selectedValue = when (timeSignature) {
            TimeSignature.TIME_SIGNATURE_3_4 -> {
                if (notes?.contains(NoteCategory.NOTE_EIGHTH.value) == true || notes?.contains(NoteCategory.NOTE_QUARTER.value) == true) {
                    timeSignature.value
                } else {
                    displayAlertDialog(context, R.string.unusable_time_signature_alert_title, R.string.unusable_time_signature_for_3_4_alert_content)
                    null
                }
            }
            TimeSignature.TIME_SIGNATURE_3_8, TimeSignature.TIME_SIGNATURE_6_8, TimeSignature.TIME_SIGNATURE_9_8 -> {
                if (notes?.contains(NoteCategory.NOTE_EIGHTH.value) == true) {
                    timeSignature.value
                } else {
                    displayAlertDialog(context, R.string.unusable_time_signature_alert_title, R.string.unusable_time_signature_for_8_beat_type_alert_content)
                    null
                }
            }
            else -> {
                timeSignature.value
            }
        }

        if (selectedValue != null) {
            // Tapping a selected signature removes it only while others remain, so the last one
            // can never be turned off.
            if (values.contains(selectedValue)) {
                if (values.size > 1) {
                    values.remove(selectedValue)

                    // Keep the stored random selector index within the remaining selections
                    val randomTimeSignatureSelector = sharedPreferences.getInt("randomTimeSignatureSelector", 0)
                    if (randomTimeSignatureSelector >= values.size) {
                        // The inner apply is Kotlin's scope function on the editor; the trailing
                        // apply() writes the change asynchronously.
                        sharedPreferences.edit().apply { putInt(
                            "randomTimeSignatureSelector", randomTimeSignatureSelector - 1) }.apply()
                    }
                }
            } else {
                values.add(selectedValue)
            }
        }

        // Runs even after a refusal; notifyChanged then makes the list rebind this row, calling
        // onBindViewHolder again.
        render()
        persistStringSet(values)
        notifyChanged()
    }
}
