/*
 * A settings row that lets the user pick one or more key signatures and switch between major and
 * minor naming. onBindViewHolder looks up the twelve key buttons, the switch and its two labels,
 * wires their listeners, then calls render to paint them from current state. A button click goes
 * to buttonClicked, which toggles that key in the string set and persists it; the switch goes to
 * isMajorValueChanged, which stores the boolean "isMajor" in the default shared preferences. Both
 * paths re-render, and render and its helpers touch the lateinit views, so they only work after a
 * bind has run.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.preference.MultiSelectListPreference
import androidx.preference.PreferenceManager
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.R

/**
 * Buttons that let the user create their preferred key signature.
 */
class KeySignaturePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MultiSelectListPreference(context, attrs) {

    init {
        // The widget layout supplies every view id that onBindViewHolder casts below, so those
        // casts assume this layout.
        widgetLayoutResource = R.layout.preference_key_signature
    }

    private lateinit var naturalButton: Button
    private lateinit var sharp1Button: Button
    private lateinit var sharp2Button: Button
    private lateinit var sharp3Button: Button
    private lateinit var sharp4Button: Button
    private lateinit var sharp5Button: Button
    private lateinit var flat1Button: Button
    private lateinit var flat2Button: Button
    private lateinit var flat3Button: Button
    private lateinit var flat4Button: Button
    private lateinit var flat5Button: Button
    private lateinit var flat6Button: Button
    private lateinit var isMajorSwitch: SwitchCompat
    private lateinit var majorLabel: TextView
    private lateinit var minorLabel: TextView

    /**
     * Holds the row's height from the first bind, so later binds scale from the original height
     * rather than compounding.
     */
    private var originalHolderItemViewMinimumHeight: Int? = null

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Grey out the title manually when the preference is disabled.
        holder.findViewById(android.R.id.title)?.alpha = if (isEnabled) 1.0f else 0.4f

        if (originalHolderItemViewMinimumHeight == null) {
            originalHolderItemViewMinimumHeight = holder.itemView.minimumHeight
        }
        // Enlarges the row to fit the button grid: an original minimum of 48 becomes 48 * 3 + 8 =
        // 152.
        holder.itemView.minimumHeight = originalHolderItemViewMinimumHeight!! * 3 + 8

        naturalButton = holder.findViewById(R.id.natural) as Button
        sharp1Button = holder.findViewById(R.id.sharp1) as Button
        sharp2Button = holder.findViewById(R.id.sharp2) as Button
        sharp3Button = holder.findViewById(R.id.sharp3) as Button
        sharp4Button = holder.findViewById(R.id.sharp4) as Button
        sharp5Button = holder.findViewById(R.id.sharp5) as Button
        flat1Button = holder.findViewById(R.id.flat1) as Button
        flat2Button = holder.findViewById(R.id.flat2) as Button
        flat3Button = holder.findViewById(R.id.flat3) as Button
        flat4Button = holder.findViewById(R.id.flat4) as Button
        flat5Button = holder.findViewById(R.id.flat5) as Button
        flat6Button = holder.findViewById(R.id.flat6) as Button

        naturalButton.setOnClickListener { buttonClicked(Key.NATURAL) }
        sharp1Button.setOnClickListener { buttonClicked(Key.SHARP_1) }
        sharp2Button.setOnClickListener { buttonClicked(Key.SHARP_2) }
        sharp3Button.setOnClickListener { buttonClicked(Key.SHARP_3) }
        sharp4Button.setOnClickListener { buttonClicked(Key.SHARP_4) }
        sharp5Button.setOnClickListener { buttonClicked(Key.SHARP_5) }
        flat1Button.setOnClickListener { buttonClicked(Key.FLAT_1) }
        flat2Button.setOnClickListener { buttonClicked(Key.FLAT_2) }
        flat3Button.setOnClickListener { buttonClicked(Key.FLAT_3) }
        flat4Button.setOnClickListener { buttonClicked(Key.FLAT_4) }
        flat5Button.setOnClickListener { buttonClicked(Key.FLAT_5) }
        flat6Button.setOnClickListener { buttonClicked(Key.FLAT_6) }

        isMajorSwitch = holder.findViewById(R.id.is_major_switch) as SwitchCompat
        // The switch is checked for minor, so the flag passed on means minor rather than major.
        isMajorSwitch.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            isMajorValueChanged(
                isChecked
            )
        }
        majorLabel = holder.findViewById(R.id.major_label) as TextView
        minorLabel = holder.findViewById(R.id.minor_label) as TextView

        render()
    }

    private fun render() {
        val isMajor = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isMajor", true)
        // Setting the switch here triggers its listener, which writes nothing when the stored
        // value already matches.
        isMajorSwitch.isChecked = !isMajor
        // Each button keeps its key and only its label changes: the same accidentals name a major
        // key in capitals or its relative minor in lowercase, e.g. one sharp is G or e.
        if (isMajor) {
            renderButton(naturalButton, Key.NATURAL, "C")
            renderButton(sharp1Button, Key.SHARP_1, "G")
            renderButton(sharp2Button, Key.SHARP_2, "D")
            renderButton(sharp3Button, Key.SHARP_3, "A")
            renderButton(sharp4Button, Key.SHARP_4, "E")
            renderButton(sharp5Button, Key.SHARP_5, "B")
            renderButton(flat1Button, Key.FLAT_1, "F")
            renderButton(flat2Button, Key.FLAT_2, "B\u266D")
            renderButton(flat3Button, Key.FLAT_3, "E\u266D")
            renderButton(flat4Button, Key.FLAT_4, "A\u266D")
            renderButton(flat5Button, Key.FLAT_5, "D\u266D")
            renderButton(flat6Button, Key.FLAT_6, "G\u266D")
        } else {
            renderButton(naturalButton, Key.NATURAL, "a")
            renderButton(sharp1Button, Key.SHARP_1, "e")
            renderButton(sharp2Button, Key.SHARP_2, "b")
            renderButton(sharp3Button, Key.SHARP_3, "f\u266F")
            renderButton(sharp4Button, Key.SHARP_4, "c\u266F")
            renderButton(sharp5Button, Key.SHARP_5, "g\u266F")
            renderButton(flat1Button, Key.FLAT_1, "d")
            renderButton(flat2Button, Key.FLAT_2, "g")
            renderButton(flat3Button, Key.FLAT_3, "c")
            renderButton(flat4Button, Key.FLAT_4, "f")
            renderButton(flat5Button, Key.FLAT_5, "b\u266D")
            renderButton(flat6Button, Key.FLAT_6, "e\u266D")
        }
        // When enabled, the active mode's label stays at full opacity and the other is dimmed to
        // half.
        if (isEnabled) {
            isMajorSwitch.alpha = 1f
            if (isMajor) {
                majorLabel.alpha = 1f
                minorLabel.alpha = 0.5f
            } else {
                majorLabel.alpha = 0.5f
                minorLabel.alpha = 1f
            }
        } else {
            isMajorSwitch.alpha = 0.5f
            majorLabel.alpha = 0.3f
            minorLabel.alpha = 0.3f
        }
    }

    private fun renderButton(button: Button, key: Key, text: String) {
        var drawable: Drawable? = ContextCompat.getDrawable(context, R.drawable.button_selected)
        // A key counts as selected when its value string is in the preference's set; selected
        // buttons get the highlight drawable and others a null background.
        val selected = values.contains(key.value)
        if (!selected) {
            drawable = null
        }
        button.background = drawable
        button.alpha = 1f
        if (!isEnabled) {
            button.alpha = 0.3f
        }
        button.text = text
    }

    private fun buttonClicked(key: Key) {
        val id = key.value

        val selectedValues = values
        // A click on a selected key removes it only if another key remains selected, so the set
        // never drops to empty: with just NATURAL chosen, clicking it again changes nothing.
        if (selectedValues.contains(id)) {
            if (selectedValues.size > 1) {
                selectedValues.remove(id)
            }
        } else {
            selectedValues.add(id)
        }

        render()
        // Saves the updated set, then notifyChanged asks the preference to refresh its bound view.
        persistStringSet(selectedValues)
        notifyChanged()
    }

    /**
     * Receives the switch state, where true means minor, and converts it to the stored major flag.
     */
    private fun isMajorValueChanged(isMinor: Boolean) {
        val isMajor = !isMinor
        val preferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Skipping the write when the value is unchanged stops the render call from looping back
        // through the switch listener.
        if (preferences.getBoolean("isMajor", true) != isMajor) {
            val editor = preferences.edit()
            editor.putBoolean("isMajor", isMajor)
            editor.commit()
            render()
        }
    }
}
