package com.daldavel.android.sightsinging.widget.preference

private const val ARG_IS_SETTING_ENABLED = "isSettingEnabled"
private const val DIALOG_SAMPLE_CHORDS = "sampleChords"
private const val DIALOG_SAMPLE_INTERVALS = "sampleIntervals"
private const val BUNDLE_KEY_IS_SETTING_ENABLED = "bundleKeyIsSettingEnabled"
/**
 * Lower and upper bounds for the drill's maximum leap setting.
 */
private const val DRILL_MAX_LEAP_MINIMUM = 1
private const val DRILL_MAX_LEAP_MAXIMUM = 22
