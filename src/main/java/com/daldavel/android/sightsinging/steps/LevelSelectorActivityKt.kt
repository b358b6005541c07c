package com.daldavel.android.sightsinging.steps

/**
 * View types that tell level title rows apart from level cell rows.
 */
private const val TYPE_LEVEL_TITLE = 0
private const val TYPE_LEVEL_CELL = 1
private const val BUNDLE_KEY_STEPS_COURSE = "stepsCourse"
private const val LEVEL_DESCRIPTION_STRING_ID_BASE = "level_description_"
