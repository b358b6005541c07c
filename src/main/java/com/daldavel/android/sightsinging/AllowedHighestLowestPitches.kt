/*
 * Pairs a highest and a lowest pitch bound, both held as Double values.
 */
package com.daldavel.android.sightsinging

data class AllowedHighestLowestPitches(val highestPitch: Double, val lowestPitch: Double)
