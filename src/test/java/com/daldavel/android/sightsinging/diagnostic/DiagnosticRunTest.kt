/*
 * End-to-end diagnostic runs. Each goes from the menu through the clef picker into
 * SightSingingActivity. Each step's score is sung in tune or kept silent with singTheScore, and
 * the dialogs that follow are answered. Afterwards the setting store is reloaded from preferences
 * to check what was saved: report, plan name, stage count and test count. Each test begins with
 * startFresh so no earlier test's settings, session or billing leak in.
 */
package com.daldavel.android.sightsinging.diagnostic

import android.content.DialogInterface
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import com.daldavel.android.sightsinging.storeSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class DiagnosticRunTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startFresh()

    /** From the menu's diagnostic option and the clef picker to the exercise screen. */
    private fun startTheTest(clef: Int): SightSingingActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.diagnostic_option).performClick()
        // Lets the clef picker's dialog fragment be added before it is looked up by tag.
        ShadowLooper.idleMainLooper()
        val picker = menu.supportFragmentManager.findFragmentByTag("DialogDiagnosticClef") as DialogFragment
        picker.dialog!!.findViewById<View>(clef).performClick()
        // The clef click records the exercise intent, and the activity is built from it as the
        // system would build it.
        return Robolectric.buildActivity(SightSingingActivity::class.java, shadowOf(menu).nextStartedActivity)
            .setup().get()
    }

    /**
     * Gets the dialog of the fragment with this tag; the cast or the !! fails if no such dialog is
     * showing.
     */
    private fun fragmentDialog(activity: SightSingingActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!

    @Test
    fun stepScoresEndInTheReportThatReplacesTheStoredOne() {
        setting.diagnosticReport = DiagnosticReport.INTRO
        setting.diagnosticReportCount = 4
        // Saved before the menu opens so the run starts from INTRO with 4 earlier tests.
        storeSetting(app)
        val exercise = startTheTest(R.id.clef_bass)
        // The clef picked in the dialog becomes the clef used for the run.
        assertEquals(Clef.BASS, setting.actualClef())

        // Step ONE sung in tune (100 >= 85): on to step TWO after the transition dialog.
        singTheScore(exercise, inTune = true)
        (fragmentDialog(exercise, "DialogDiagnosticStepTransition") as AlertDialog)
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(com.daldavel.android.sightsinging.DiagnosticStep.TWO,
            SightSingingRepository.get().diagnosticStepInSession)

        // Step TWO silent (0): the test ends with EASY, which asks before replacing INTRO.
        singTheScore(exercise, inTune = false)
        val report = fragmentDialog(exercise, "DialogDiagnosticReport")
        // The report names the plan's 10 stages, and the indicator shows one child per stage.
        assertEquals("Easy (10 stages)", report.findViewById<TextView>(R.id.name).text.toString())
        assertEquals(10, report.findViewById<LinearLayout>(R.id.indicator_container).childCount)
        assertEquals(app.getString(R.string.diagnostic_report_easy_stage1_key_signature),
            report.findViewById<TextView>(R.id.key_signature_view).text.toString())
        // Confirms the question about replacing the stored INTRO with EASY; without it, the stored
        // report would not change.
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        report.findViewById<View>(R.id.close_button).performClick()
        // Closing the report ends the exercise screen.
        assertTrue(exercise.isFinishing)

        // Reloading from preferences shows the results were saved, not only held in memory.
        SettingStore.get().initSetting(app)
        assertEquals(DiagnosticReport.EASY, setting.diagnosticReport)
        assertEquals("Easy", setting.trainingData.planName)
        assertEquals(10, setting.trainingData.totalStageCount)
        // One more finished test: 4 became 5.
        assertEquals(5, setting.diagnosticReportCount)

        // The free version's fifth test was the last one.
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.diagnostic_option).performClick()
        ShadowLooper.idleMainLooper()
        // The menu now shows the alert instead of starting another test.
        assertEquals(app.getString(R.string.setting_required_alert_content_diagnostic_test),
            latestAlertDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun fourStepsInTuneGiveTheStoredMasterResult() {
        val exercise = startTheTest(R.id.clef_treble)
        // Steps ONE to THREE each pass in tune and are confirmed through the transition dialog.
        repeat(3) {
            singTheScore(exercise, inTune = true)
            (fragmentDialog(exercise, "DialogDiagnosticStepTransition") as AlertDialog)
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            ShadowLooper.idleMainLooper()
        }
        // An in-tune fourth step ends the run with the master alert instead of a report dialog.
        singTheScore(exercise, inTune = true)
        val alert = latestAlertDialog()
        assertEquals(app.getString(R.string.diagnostic_report_master_alert_content),
            alert.findViewById<TextView>(android.R.id.message)!!.text.toString())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(exercise.isFinishing)

        SettingStore.get().initSetting(app)
        assertEquals(DiagnosticReport.MASTER, setting.diagnosticReport)
        // MASTER keeps training on the last plan.
        assertEquals("Difficult", setting.trainingData.planName)
        // The stage count matches the Difficult plan, as EASY's did in the other test.
        assertEquals(10, setting.trainingData.totalStageCount)
    }
}
