package com.daldavel.android.sightsinging

/**
 * Same 0 and 1 encoding Note uses for its Boolean Parcel fields.
 */
private const val FALSE = 0

private const val TRUE = 1
