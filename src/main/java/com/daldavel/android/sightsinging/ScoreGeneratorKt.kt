package com.daldavel.android.sightsinging

private const val RESCUE_COUNTER_MAX: Int = 10000

/**
 * This is a Double so it compares directly with Note.nPitch.
 */
private const val ALLOWED_PITCH_DIFFERENCE_IN_BEAM: Double = 12.0
