/*
 * Holds one pitch value with its letter notation split into two text parts.
 */
package com.daldavel.android.sightsinging

data class DrillLetterNotationInfo(val pitch: Double,
                                   val letterNotationFirstPart: String,
                                   val letterNotationSecondPart: String)
