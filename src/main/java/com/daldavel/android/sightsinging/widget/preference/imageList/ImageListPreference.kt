/*
 * List preference that shows the image for its current value beside the title. At construction it
 * reads the entryImages attribute into mImages, whose indices line up with entryValues. The dialog
 * reads the same list through getImages, and onBindViewHolder shows the image at the current
 * value's index.
 */
package com.daldavel.android.sightsinging.widget.preference.imageList

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.R

class ImageListPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ListPreference(context, attrs) {

    private val mImages = ArrayList<Int>()

    fun getImages(): ArrayList<Int> {
        return mImages
    }

    init {
        widgetLayoutResource = R.layout.preference_image_list
        // entryImages is read as a reference to a typed array of drawables.
        context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference).apply {
            try {
                // A missing attribute gives 0, which obtainTypedArray rejects; the catch logs that
                // and mImages stays empty.
                val resId = getResourceId(R.styleable.ImageListPreference_entryImages, 0)
                context.resources.obtainTypedArray(resId).apply {
                    repeat(this.length()) {
                        // An item that is not a resource is stored as 0.
                        mImages.add(this.getResourceId(it, 0))
                    }
                recycle()
                }
            } catch (e: Exception) { e.printStackTrace() } finally {
                recycle()
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        holder.findViewById(android.R.id.title)?.apply {
            // When disabled, the title is dimmed to 0.4 and the image below to 0.3.
            alpha = if (this@ImageListPreference.isEnabled) 1.0F else 0.4F
        }

        with(holder.findViewById(R.id.image_view) as ImageView) {
            setImageDrawable(
                ContextCompat.getDrawable(
                    this@ImageListPreference.context,
                    mImages[entryValues.indexOf(value)]
                )
            )
            alpha = 1.0F
            if (!this@ImageListPreference.isEnabled) {
                alpha = 0.3F
            }
        }
    }
}
