@file:JvmName("IntroFragmentKt")

package com.daldavel.android.sightsinging.popups.introduction

/**
 * With 14 slides, names run intro_0..intro_13 (or intro_jp_0..) and
 * intro_content_description_0..13.
 */
const val CONTENT_SLIDE_COUNT = 14
const val CONTENT_DRAWABLE_ID_BASE = "intro_"
const val CONTENT_DESCRIPTION_STRING_ID_BASE = "intro_content_description_"
const val ARG_HIDE_BUTTON_UNTIL_LAST_PAGE = "hideButtonUntilLastPage"
const val BUNDLE_KEY_CURRENT_POSITION = "currentPosition"
const val BUNDLE_KEY_IS_OK_BUTTON_VISIBLE = "isOkButtonVisible"
