@file:JvmName("DeerImageViewKt")

package com.daldavel.android.sightsinging.widget

/**
 * Multiplied by CYCLE_IN_SECOND to give the handler delay in milliseconds: 1.0 * 1000 = 1000.
 */
const val NSEC_PER_SEC = 1000
const val CYCLE_IN_SECOND = 1.0
