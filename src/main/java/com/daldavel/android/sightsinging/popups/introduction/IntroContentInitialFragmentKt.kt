@file:JvmName("IntroContentInitialFragmentKt")

package com.daldavel.android.sightsinging.popups.introduction

/**
 * Argument key for the description id of the text-only slide.
 */
const val KEY_INITIAL_DESCRIPTION_STRING_ID = "initialDescriptionStringId"
