@file:JvmName("IntroContentFragmentKt")

package com.daldavel.android.sightsinging.popups.introduction

/**
 * Argument keys shared by newInstance and onCreateView of IntroContentFragment.
 */
const val KEY_DRAWABLE_ID = "drawableId"
const val KEY_DESCRIPTION_STRING_ID = "descriptionStringId"
