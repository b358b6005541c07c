/*
 * Button shown at full opacity when enabled and at 0.3 alpha when disabled, setting alpha before
 * passing the state on.
 */
package com.daldavel.android.sightsinging.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

class SSButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    override fun setEnabled(enabled: Boolean) {
        val alpha = when(enabled) {
            true -> 1.0f
            false -> 0.3f
        }
        this.alpha = alpha
        super.setEnabled(enabled)
    }
}
