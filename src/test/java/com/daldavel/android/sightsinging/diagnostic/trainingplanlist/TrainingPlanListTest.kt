/*
 * Opens the training plan list from the menu's diagnostic FAQ button and checks the plans in
 * order. For each position it scrolls the list to the cell, checks the plan name, opens that
 * plan's report dialog, checks its title and its count of stage indicators, and pages through the
 * stages, scrolling each page to its end. It then calls getTrainingSheet once for each stage index
 * of the plan at the same position in getTrainingPlanList. The report is closed with dismissNow
 * before the next position, so the next lookup by tag finds that plan's dialog.
 */
package com.daldavel.android.sightsinging.diagnostic.trainingplanlist

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.diagnostic.startFresh
import com.daldavel.android.sightsinging.diagnostic.todaystraining.getTrainingSheet
import com.daldavel.android.sightsinging.menu.MenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as on a device
class TrainingPlanListTest {

    @Before
    fun setUp() = startFresh()

    @Test
    fun eachPlanOpensItsReport() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.diagnostic_faq_button).performClick()
        ShadowLooper.idleMainLooper()
        val list = (menu.supportFragmentManager.findFragmentByTag("DialogTrainingPlan") as DialogFragment)
            .dialog!!.findViewById<RecyclerView>(R.id.training_plan_list_recycler_view)

        // Order matters: each pair is matched against the cell, and the plan, at its index.
        val expected = listOf("Prep" to 5, "Intro" to 10, "Easy" to 10, "Moderate" to 10, "Difficult" to 10)
        assertEquals(expected.size, list.adapter!!.itemCount)
        expected.forEachIndexed { position, (name, stageCount) ->
            list.scrollToPosition(position)
            // Gives the scroll time to lay out the cell; without it
            // findViewHolderForAdapterPosition may return null and the !! fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val cell = list.findViewHolderForAdapterPosition(position)!!.itemView
            assertEquals(name, cell.findViewById<TextView>(R.id.name_label).text.toString())
            cell.findViewById<View>(R.id.training_plan_list_cell_background_view).performClick()
            ShadowLooper.idleMainLooper()

            val reportFragment = menu.supportFragmentManager.findFragmentByTag("DialogDiagnosticReport") as DialogFragment
            val report = reportFragment.dialog!!
            // For example, Intro gives "Intro (10 stages)".
            assertEquals("$name ($stageCount stages)", report.findViewById<TextView>(R.id.name).text.toString())
            // One indicator view per stage.
            assertEquals(stageCount, report.findViewById<LinearLayout>(R.id.indicator_container).childCount)
            // Each stage page, scrolled down as far as it goes, shows its last text in full.
            val pager = report.findViewById<ViewPager>(R.id.view_pager)
            // stage is zero-based, while the assertion message shows it one-based.
            repeat(stageCount) { stage ->
                pager.currentItem = stage
                ShadowLooper.idleMainLooper()
                // single throws unless exactly one child fragment is resumed, and that fragment is
                // taken to be the current page.
                val page = reportFragment.childFragmentManager.fragments.single { it.isResumed }.requireView()
                // Moves in 10-pixel steps until the page reports it can scroll down no further.
                while (page.canScrollVertically(1)) page.scrollBy(0, 10)
                val lastText = page.findViewById<View>(R.id.achievement_test_view)
                // The last text's bottom, taken relative to the scrolled top, must lie within the
                // page's visible height.
                assertTrue("$name stage ${stage + 1}", lastText.bottom - page.scrollY <= page.height)
            }
            // Every stage the report lists has its exercise sheet.
            val plan = getTrainingPlanList()[position]
            // Indexes 0 until stageCount; a thrown exception fails the test, and the sheets
            // themselves are not checked.
            repeat(stageCount) { getTrainingSheet(plan, it) }
            // Removes the fragment at once instead of posting the removal.
            reportFragment.dismissNow()
        }
    }
}
