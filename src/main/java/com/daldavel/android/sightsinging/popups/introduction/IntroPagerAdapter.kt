/*
 * Supplies ViewPager pages from a list of IntroContent. The text-only IntroContentInitialFragment
 * is used for the first and last positions, and IntroContentFragment for the rest. With
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
 */
package com.daldavel.android.sightsinging.popups.introduction

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class IntroPagerAdapter(
    manager: FragmentManager,
    private val introContents: ArrayList<IntroContent>
) : FragmentPagerAdapter(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    // First and last slides use the text-only layout
    override fun getItem(position: Int): Fragment = when (position) {
        0 -> IntroContentInitialFragment.newInstance(introContents[0])
        // With a single slide, position 0 matches the first branch before this one.
        introContents.lastIndex -> IntroContentInitialFragment.newInstance(introContents.last())
        else -> IntroContentFragment.newInstance(introContents[position])
    }

    override fun getCount(): Int {
        return introContents.size
    }
}
