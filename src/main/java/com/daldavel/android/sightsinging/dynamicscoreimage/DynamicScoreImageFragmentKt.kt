@file:JvmName("DynamicScoreImageFragmentKt")

package com.daldavel.android.sightsinging.dynamicscoreimage

/**
 * Argument keys used by newInstance.
 */
internal const val ARG_NOTES = "notes"
internal const val ARG_KEY = "key"

/**
 * Saved-state keys, written in onSaveInstanceState.
 */
internal const val BUNDLE_KEY_NOTES = "bundleKeyNotes"
internal const val BUNDLE_KEY_KEY = "bundleKeyKey"

internal const val TAG = "DynamicScoreImage"
