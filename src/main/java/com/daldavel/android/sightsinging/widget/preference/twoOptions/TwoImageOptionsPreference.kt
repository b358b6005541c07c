/*
 * Base for a two-state preference row that shows an on image and an off image beside a switch;
 * subclasses decide where the state lives. The constructor loads both drawables from XML
 * attributes. onBindViewHolder finds the row's views, sets the images and hooks the switch to
 * switchValueChanged, and render then dims whichever image is not selected. render uses the views
 * bound there, so it can run only after the first bind.
 */
package com.daldavel.android.sightsinging.widget.preference.twoOptions

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder

import com.daldavel.android.sightsinging.R

abstract class TwoImageOptionsPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ListPreference(context, attrs) {
    private lateinit var switchView: SwitchCompat
    private lateinit var onImageView: ImageView
    private lateinit var offImageView: ImageView
    private var onImage: Drawable? = null
    private var offImage: Drawable? = null

    init {
        widgetLayoutResource = R.layout.preference_two_image_options

        // If an image attribute is absent, its id is 0 and getDrawable throws. The catch logs this
        // and leaves that drawable, and any not yet loaded, null, so its image view shows nothing.
        // recycle in finally returns the TypedArray either way.
        context.obtainStyledAttributes(
            attrs,
            R.styleable.TwoImageOptionsPreference
        ).apply {
            try {
                val onImageId = getResourceId(R.styleable.TwoImageOptionsPreference_onImage, 0)
                val offImageId = getResourceId(R.styleable.TwoImageOptionsPreference_offImage, 0)
                onImage = ContextCompat.getDrawable(context, onImageId)
                offImage = ContextCompat.getDrawable(context, offImageId)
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
        switchView.setOnCheckedChangeListener { _, isChecked -> switchValueChanged(isChecked) }

        onImageView = holder.findViewById(R.id.on_image_view) as ImageView
        onImageView.setImageDrawable(onImage)

        offImageView = holder.findViewById(R.id.off_image_view) as ImageView
        offImageView.setImageDrawable(offImage)

        render()
    }

    protected fun render() {
        switchView.isChecked = isOn()

        // When enabled, the switch is opaque and the chosen image is at full alpha while the other
        // is at 0.3. When disabled, the switch is at 0.5 and both images at 0.2.
        if (isEnabled) {
            switchView.alpha = 1f
            if (isOn()) {
                onImageView.alpha = 1f
                offImageView.alpha = 0.3f
            } else {
                onImageView.alpha = 0.3f
                offImageView.alpha = 1f
            }
        } else {
            switchView.alpha = 0.5f
            onImageView.alpha = 0.2f
            offImageView.alpha = 0.2f
        }
    }

    abstract fun isOn(): Boolean

    abstract fun getValue(isOn: Boolean): String

    abstract fun switchValueChanged(isChecked: Boolean)
}
