/*
 * Base for a two-state preference row with a switch between an on label and an off label, plus an
 * optional FAQ button; subclasses decide where the state is stored. The label texts and the FAQ
 * flag come from XML attributes in the constructor. onBindViewHolder binds the views and wires the
 * switch and button, and render then highlights the label for the current state. Subclasses call
 * render after saving a change, which needs the views from at least one bind.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder

import com.daldavel.android.sightsinging.R

abstract class TwoOptionsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ListPreference(context, attrs) {
    private lateinit var switchView: SwitchCompat
    private lateinit var onLabelText: String
    private lateinit var offLabelText: String
    private var hasFaqButton: Boolean = false

    private lateinit var onLabel: TextView
    private lateinit var offLabel: TextView
    private lateinit var faqButton: Button

    init {
        widgetLayoutResource = R.layout.preference_two_options

        context.obtainStyledAttributes(
            attrs,
            R.styleable.TwoOptionsPreference
        ).apply {
            try {
                // A missing label attribute gives id 0, so getString throws. The catch logs it,
                // and the fields after the failing line keep their initial state, so hasFaqButton
                // stays false.
                val onLabelId = getResourceId(R.styleable.TwoOptionsPreference_onLabel, 0)
                val offLabelId = getResourceId(R.styleable.TwoOptionsPreference_offLabel, 0)
                onLabelText = context.resources.getString(onLabelId)
                offLabelText = context.resources.getString(offLabelId)
                hasFaqButton = getBoolean(R.styleable.TwoOptionsPreference_hasFaqButton, false)
            } catch (exception: Exception) {
                exception.printStackTrace()
            } finally {
                recycle()
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val titleView = holder.findViewById(android.R.id.title)
        if (titleView != null) {
            titleView.alpha = if (isEnabled) 1f else 0.4f
        }

        switchView = holder.findViewById(R.id.two_options_switch) as SwitchCompat
        // The listener is set before render runs, so render's change to the checked state reaches
        // switchValueChanged. Subclasses ignore the call when it matches the stored value.
        switchView.setOnCheckedChangeListener { _, isChecked -> switchValueChanged(isChecked) }

        onLabel = holder.findViewById(R.id.on_label) as TextView
        onLabel.text = onLabelText

        offLabel = holder.findViewById(R.id.off_label) as TextView
        offLabel.text = offLabelText

        faqButton = holder.findViewById(R.id.faq_button) as Button
        faqButton.setOnClickListener { faqButtonClicked() }
        faqButton.alpha = if (isEnabled) 1f else 0.5f
        // The button is hidden unless hasFaqButton was set to true in XML.
        faqButton.visibility = if (hasFaqButton) View.VISIBLE else View.GONE

        render()
    }

    protected fun render() {
        switchView.isChecked = isOn()

        if (isEnabled) {
            switchView.alpha = 1f
            if (isOn()) {
                onLabel.alpha = 1f
                offLabel.alpha = 0.4f
            } else {
                onLabel.alpha = 0.4f
                offLabel.alpha = 1f
            }
        } else {
            switchView.alpha = 0.5f
            onLabel.alpha = 0.3f
            offLabel.alpha = 0.3f
        }
    }

    abstract fun isOn(): Boolean

    abstract fun getValue(isOn: Boolean): String

    abstract fun switchValueChanged(isChecked: Boolean)

    /**
     * Subclasses override this to react to the FAQ button; by default a click does nothing.
     */
    protected open fun faqButtonClicked() { }
}
