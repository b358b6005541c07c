/*
 * Pairs a drawable resource id with a string resource id describing one intro slide.
 */
package com.daldavel.android.sightsinging.popups.introduction

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class IntroContent(
    @DrawableRes val drawableId: Int,
    @StringRes val descriptionStringId: Int
)
