/*
 * Drives Today's training from the menu under Robolectric. It sets the Intro diagnostic in the
 * shared setting and stores it, then builds one menu before makeAppPaid and one after it. The paid
 * menu's training dialog leads to its status dialog and then, through Challenge, to the exercise
 * screen that receives the menu's started intent. After each click the main looper is idled so
 * that posted fragment transactions run before a dialog is found by tag. The last checks reload
 * the stored setting with initSetting, so they see what the exercise screen wrote rather than the
 * test's in-memory copy.
 */
package com.daldavel.android.sightsinging.diagnostic.todaystraining

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.diagnostic.latestAlertDialog
import com.daldavel.android.sightsinging.diagnostic.singTheScore
import com.daldavel.android.sightsinging.diagnostic.startFresh
import com.daldavel.android.sightsinging.forgetViewModelFactory
import com.daldavel.android.sightsinging.makeAppPaid
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import com.daldavel.android.sightsinging.storeSetting
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn, for the label's lines
class TodaysTrainingTest {
    /**
     * Application of the running test, used both to resolve expected strings and to store and
     * reload the setting.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startFresh()

    // A paid application must not reach later tests.
    @After
    fun tearDown() = forgetViewModelFactory()

    @Test
    fun paidTrainingGivesTheStageSheetAndAdvancesTheStep() {
        // initializeTrainingDataBasedOnDiagnosticReport fills trainingData for the Intro plan
        // first; the stage fields below then overwrite only the stage.
        setting.diagnosticReport = DiagnosticReport.INTRO
        setting.initializeTrainingDataBasedOnDiagnosticReport(app)
        // Stage 5 today, and on whichever day the menu takes to be today.
        setting.trainingData.stage = 4
        setting.trainingData.tomorrowStage = 4
        // Written before any menu is built, so the menus start from this training data.
        storeSetting(app)
        val unpaid = Robolectric.buildActivity(MenuActivity::class.java).setup().get()

        // Unpaid: the full version is required.
        unpaid.findViewById<View>(R.id.todays_training_option).performClick()
        // Runs the posted alert so latestAlertDialog returns it.
        ShadowLooper.idleMainLooper()
        assertEquals(app.getString(R.string.setting_required_alert_content_todays_training),
            latestAlertDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The paid checks below use a second menu built after this call, not the unpaid one.
        makeAppPaid()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // reminders scheduled too
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.todays_training_option).performClick()
        ShadowLooper.idleMainLooper()
        // The dialog is null until the fragment has been shown, so the !! also checks that the
        // click opened it.
        val training = (menu.supportFragmentManager.findFragmentByTag("DialogTodaysTraining") as DialogFragment).dialog!!
        // Stage index 4 of the 10-stage Intro plan is displayed one-based, as stage 5.
        assertEquals("Intro plan, stage 5 of 10: 7 days left in this stage",
            training.findViewById<TextView>(R.id.data_view).text.toString())
        assertEquals(5, training.findViewById<RecyclerView>(R.id.todays_training_recycler_view).adapter!!.itemCount)
        training.findViewById<View>(R.id.info_button).performClick()
        ShadowLooper.idleMainLooper()
        val status = (menu.supportFragmentManager.findFragmentByTag("DialogTrainingStatus") as DialogFragment).dialog!!
        // The status dialog formats the same one-based stage and the plan's stage count into
        // stage_label_name.
        assertEquals(app.getString(R.string.stage_label_name, 5, 10), status.findViewById<TextView>(R.id.stage_label).text.toString())
        // Closing the status dialog leaves the training dialog as the one the Challenge click goes
        // to.
        status.dismiss()

        // Challenge: the exercise screen trains on stage 5 of the Intro plan.
        training.findViewById<View>(R.id.challenge_button).performClick()
        // The repository holds the sheet chosen for the session, so it can be checked before the
        // exercise activity exists.
        val sheet = SightSingingRepository.get().trainingSheetInSession!!
        assertEquals(Level.INTRODUCTORY_II, sheet.level)
        assertEquals(Key.NATURAL, sheet.key)
        assertEquals(TimeSignature.TIME_SIGNATURE_4_4, sheet.timeSignature)
        assertEquals(BarsCount.FOUR, sheet.barsCount)
        // Builds the exercise from the intent the Challenge click handed to the menu.
        val exercise = Robolectric.buildActivity(SightSingingActivity::class.java, shadowOf(menu).nextStartedActivity)
            .setup().get()

        // Below the pass mark, Next offers another sheet of the stage, its label on one line.
        singTheScore(exercise, inTune = false)
        val nextButton = exercise.findViewById<Button>(R.id.next_button)
        assertEquals(app.getString(R.string.another_button_text), nextButton.text.toString())
        // One line only holds with the native text measurement set on the class.
        assertEquals(1, nextButton.lineCount)
        nextButton.performClick()
        // Idles so the new sheet is in place before the next sing.
        ShadowLooper.idleMainLooper()

        // A step sung in tune is done, and Next moves on to the following step.
        singTheScore(exercise, inTune = true)
        // The first step's score is 100 after singing in tune.
        assertEquals(100, setting.trainingData.scores[0])
        exercise.findViewById<View>(R.id.next_button).performClick()
        // Reloads the stored setting so the step reflects what the exercise screen saved when Next
        // was clicked.
        SettingStore.get().initSetting(app)
        assertEquals(1, setting.trainingData.step)
    }
}
