package com.daldavel.android.sightsinging.scorecontainer

// vertical position of the image of musical score generated
const val SCORE_IMAGE_POSITION_Y = 20.0f

// x-coordinate where msaging lines are pairwise connected in the horizontal direction (dp)
private const val INDICATOR_CENTER_POSITION_X = 90.0f

// margin-top (dp) between the first staves and the top of the parentview group
private const val MARGIN_TOP_TO_PARENT_VIEWGROUP = 6.0f

/**
 * The private 6 dp margin in this file is separate from ScoreBeginningView's private 1 dp margin
 * of the same name.
 */
private const val TAG = "ScoreView"
