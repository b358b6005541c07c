package com.daldavel.android.sightsinging.setting

/**
 * A tag used for logging.
 */
private const val TAG = "Setting"
