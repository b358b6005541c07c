/*
 * A list preference that shows its choices through the mode dialog layout, with all other
 * behaviour coming from SSListPreference.
 */
package com.daldavel.android.sightsinging.widget.preference

import android.content.Context
import android.util.AttributeSet
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.widget.preference.ssList.SSListPreference

class ModePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SSListPreference(context, attrs) {

    init {
        dialogLayoutResource = R.layout.preference_mode
    }

}
