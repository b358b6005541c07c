/*
 * Holds a pair of pitch values, highest and lowest, as Doubles.
 */
package com.daldavel.android.sightsinging

data class HighestLowestPitches(val highestPitch: Double, val lowestPitch: Double)
