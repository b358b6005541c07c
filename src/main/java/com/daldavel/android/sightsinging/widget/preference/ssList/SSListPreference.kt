/*
 * List preference that shows the current entry's label, and an optional FAQ button, in its widget
 * area. The init block reads whether the FAQ button is wanted. Each bind fills the label from the
 * entry at the current value's index, dims the views when disabled, wires the button to
 * faqButtonClicked for subclasses to override, and hides it unless the flag was set.
 */
package com.daldavel.android.sightsinging.widget.preference.ssList

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.R

@SuppressWarnings("CatchGeneralException")
open class SSListPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListPreference(context, attrs) {

    private var hasFaqButton = false

    init {
        widgetLayoutResource = R.layout.preference_list
        // The FAQ flag of TwoOptionsPreference defaults to false. Recycle
        // runs even on failure.
        context.obtainStyledAttributes(attrs, R.styleable.TwoOptionsPreference).apply {
            try {
                hasFaqButton = getBoolean(R.styleable.TwoOptionsPreference_hasFaqButton, false)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                recycle()
            }
        }
    }

    private lateinit var faqButton: Button

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.findViewById(android.R.id.title)?.apply {
            alpha = if (this@SSListPreference.isEnabled) 1.0F else 0.4F
        }

        with(holder.findViewById(R.id.text_view) as TextView) {
            // Requires the current value to be in entryValues; a -1 from indexOf makes the entries
            // lookup throw.
            text = entries[entryValues.indexOf(value)]
            setTextColor(ContextCompat.getColor(this@SSListPreference.context, R.color.noteColor))
            alpha = if (this@SSListPreference.isEnabled) 1.0F else 0.3F
        }

        // faqButton is reassigned on every bind, so it holds the last bound row's button and is
        // unset before the first bind.
        faqButton = holder.findViewById(R.id.faq_button) as Button
        faqButton.setOnClickListener {
            faqButtonClicked()
        }
        faqButton.apply {
            alpha = if (this@SSListPreference.isEnabled) 1.0F else 0.5F
            // GONE rather than INVISIBLE, so a hidden button takes no space in the row.
            visibility = if (hasFaqButton) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    protected open fun faqButtonClicked() {
        // Do nothing - implemented in child classes
    }
}
