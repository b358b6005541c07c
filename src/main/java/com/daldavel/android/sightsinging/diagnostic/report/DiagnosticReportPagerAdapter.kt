/*
 * Gives the view pager one StageContentFragment per stage, built for a position when requested;
 * only the current page's fragment is resumed.
 */
package com.daldavel.android.sightsinging.diagnostic.report

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class DiagnosticReportPagerAdapter(
    manager: FragmentManager,
    private val stageContents: ArrayList<StageContent>
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = stageContents.size

    /**
     * Indexing throws if position falls outside stageContents.
     */
    override fun getItem(position: Int): Fragment {
        val stageContent = stageContents[position]
        return StageContentFragment.newInstance(stageContent)
    }
}
