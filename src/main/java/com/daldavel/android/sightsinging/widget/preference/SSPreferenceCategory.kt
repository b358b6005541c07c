/*
 * Draws a preference category as a plain gray band with a small minimum height, leaving everything
 * else to PreferenceCategory.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder
import com.daldavel.android.sightsinging.R

class SSPreferenceCategory @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.dialogPreferenceStyle, defStyleRes: Int = 0): PreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.systemGray5))
        // The minimum height is in pixels, so the band's floor of 10 does not scale with screen
        // density.
        holder.itemView.minimumHeight = 10
    }
}
