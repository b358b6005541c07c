@file:JvmName("StaveContainerViewFragmentKt")

package com.daldavel.android.sightsinging.dynamicscoreimage

/**
 * Argument keys for newInstance. "notes" and "key" repeat ARG_NOTES and ARG_KEY but go into a
 * different Bundle.
 */
const val KEY_AS_FIRST = "asFirst"
const val KEY_AS_LAST = "asLast"
const val KEY_BARS_COUNT = "barsCount"
const val KEY_NOTES = "notes"
const val KEY_KEY = "key"
const val KEY_TIME_SIGNATURE = "timeSignature"
