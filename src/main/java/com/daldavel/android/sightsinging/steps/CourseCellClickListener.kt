/*
 * Callback through which a tapped course cell reports its Course and the cell view.
 */
package com.daldavel.android.sightsinging.steps

import androidx.constraintlayout.widget.ConstraintLayout
import com.daldavel.android.sightsinging.Course

interface CourseCellClickListener {
    fun onCourseCellClickListener(course: Course, courseCell: ConstraintLayout)
}
