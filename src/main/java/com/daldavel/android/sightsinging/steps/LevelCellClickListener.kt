/*
 * Callback a tapped level cell uses to report its ids and view.
 */
package com.daldavel.android.sightsinging.steps

import android.view.View

interface LevelCellClickListener {
    fun onLevelCellClickListener(levelId: Int, itemId: Int, levelCell: View)
}
