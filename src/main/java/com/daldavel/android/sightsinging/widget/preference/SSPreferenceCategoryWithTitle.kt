/*
 * Draws a preference category as a gray band, with its title restyled in bold italic sans-serif at
 * 15 sp and coloured by passing the primary colour and 0.8 to getColorWithAlpha.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.getColorWithAlpha

class SSPreferenceCategoryWithTitle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.dialogPreferenceStyle, defStyleRes: Int = 0): PreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.systemGray5))

        (holder.findViewById(android.R.id.title) as TextView).apply {
            typeface = Typeface.create("sans-serif", Typeface.BOLD_ITALIC)
            textSize = 15f
            setTextColor(getColorWithAlpha(this@SSPreferenceCategoryWithTitle.context, R.color.iosColorPrimary, 0.8))
        }
    }
}
