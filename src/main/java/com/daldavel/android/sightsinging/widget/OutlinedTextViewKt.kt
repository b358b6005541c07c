@file:JvmName("OutlinedTextViewKt")

package com.daldavel.android.sightsinging.widget

/**
 * Outline stroke width in dip, converted to pixels when the paint is built.
 */
const val OUTLINE_WIDTH = 5f
