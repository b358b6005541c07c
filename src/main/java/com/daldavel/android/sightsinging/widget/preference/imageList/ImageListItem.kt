/*
 * Holds one dialog row: a drawable resource id and whether it is selected.
 */
package com.daldavel.android.sightsinging.widget.preference.imageList

import androidx.annotation.DrawableRes

class ImageListItem(
    @DrawableRes val resourceId: Int,
    val isChecked: Boolean
    )
