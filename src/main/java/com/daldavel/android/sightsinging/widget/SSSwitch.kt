/*
 * Switch whose alpha reflects both states: 1.0 only when checked and enabled, 0.5 otherwise. Each
 * setter calls super first, so the when reads the new value of its own state alongside the current
 * value of the other.
 */
package com.daldavel.android.sightsinging.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

class SSSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        val alpha = when(checked) {
            true ->
                when(isEnabled) {
                    true -> 1.0f
                    false -> 0.5f
                }
            // Unchecked gives 0.5 whether enabled or not.
            false ->
                when(isEnabled) {
                    true -> 0.5f
                    false -> 0.5f
                }
        }
        this.alpha = alpha
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        val alpha = when(enabled) {
            true ->
                when(isChecked) {
                    true -> 1.0f
                    false -> 0.5f
                }
            false ->
                when(isChecked) {
                    true -> 0.5f
                    false -> 0.5f
                }
        }
        this.alpha = alpha
    }
}
