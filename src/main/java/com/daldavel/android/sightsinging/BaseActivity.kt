package com.daldavel.android.sightsinging

import androidx.appcompat.app.AppCompatActivity

/**
 * Common base of the screens that need no entitlement.
 */
open class BaseActivity : AppCompatActivity()
