/*
 * Robolectric tests cover flagging exercise sheets: the flag switch on the exercise screen stores
 * a sheet through SightSingingRepository, the menu shows the stored count and enables its flag
 * button, and a paid review steps through the stored sheets. Room answers off the main thread, so
 * reads are polled with waitFor while the main looper idles, and storeSheets writes from a worker
 * thread. restartApp imitates a new process: it drains the repository's executor, closes the
 * database, and clears both singletons' static INSTANCE fields before initializing again. Tests
 * open the menu, cover it with the exercise screen, and return to it in lifecycle order.
 */
package com.daldavel.android.sightsinging.sightsing

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ScoreGenerator
import com.daldavel.android.sightsinging.connectPdService
import com.daldavel.android.sightsinging.database.SightSingingDatabase
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.forgetViewModelFactory
import com.daldavel.android.sightsinging.makeAppPaid
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration
import java.util.Date
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class FlaggedSheetsTest {

    /**
     * A getter, so each use fetches the application Robolectric provides for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshStart() {
        // The database and repository singletons outlive a test: start over this test's files.
        restartApp()
    }

    @After
    fun notPaidAfter() = forgetViewModelFactory()

    /** A new process over the same database file: the singletons are made again (test code only). */
    private fun restartApp() {
        // The old process's queued writes finish first.
        SightSingingRepository::class.java.getDeclaredField("executor").apply { isAccessible = true }
            .get(SightSingingRepository.get()).let { it as ExecutorService }
            .apply { shutdown(); awaitTermination(10, TimeUnit.SECONDS) }
        // The old connection is closed before the INSTANCE fields are cleared, so the next
        // initialize opens a new one over the same file.
        SightSingingDatabase.getInstance(app).close()
        for (singleton in listOf(SightSingingDatabase::class.java, SightSingingRepository::class.java)) {
            // set(null, null) writes a static field; it throws if either class has no field named
            // INSTANCE.
            singleton.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
        SightSingingRepository.initialize(app)
        // Settings are reloaded from stored preferences, dropping any in-memory change from the
        // previous run.
        SettingStore.get().initSetting(app)
    }

    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** Room answers on its own threads: let them run until the condition holds. */
    private fun waitFor(what: String, condition: () -> Boolean) {
        // Polls at most 300 times with 10 ms sleeps, idling the main looper each round so results
        // posted back from Room are delivered first; a condition that already holds returns
        // without sleeping.
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** Sheets stored as an earlier session would have left them, oldest first. */
    private fun storeSheets(tempos: List<Int>) {
        // Each sheet takes the current settings and a newly generated score. Date(1_000_000L + i)
        // gives later indices later times, so the last tempo listed is the newest: listOf(70, 110)
        // stores 70 at 1,000,000 ms and 110 at 1,000,001 ms.
        val sheets = tempos.mapIndexed { i, tempo ->
            FlaggedSheet(UUID.randomUUID(), setting.actualLevel(), setting.determineReportLevel(), Key.NATURAL,
                true, setting.actualMinorScale(), setting.actualTimeSignature(), setting.actualBarsCount(), tempo,
                setting.actualClef(), ScoreGenerator(Key.NATURAL, true).generateNotes(), false, Date(1_000_000L + i))
        }
        // join() blocks until the transaction commits, so a menu opened afterwards sees every
        // sheet, all 999 in one commit for the cap test.
        val database = SightSingingDatabase.getInstance(app)
        // Room refuses the main thread.
        thread { database.runInTransaction { sheets.forEach { database.flaggedSheetDao().insertOrUpdateFlaggedSheet(it) } } }.join()
    }

    /**
     * The count is compared as label text, for example "999", and is awaited because it arrives
     * from the database after setup.
     */
    private fun openMenu(expectedCount: String): ActivityController<MenuActivity> =
        Robolectric.buildActivity(MenuActivity::class.java).setup().also { menu ->
            waitFor("menu count $expectedCount") { flagCount(menu) == expectedCount }
        }

    private fun flagCount(menu: ActivityController<MenuActivity>) =
        menu.get().findViewById<TextView>(R.id.sightsinging_flag_count).text.toString()

    /** Clicks a menu control that opens the exercise screen, which then covers the menu. */
    private fun openExercise(menu: ActivityController<MenuActivity>, option: Int): ActivityController<SightSingingActivity> {
        menu.get().findViewById<View>(option).performClick()
        idle(2)
        val intent = shadowOf(menu.get()).nextStartedActivity
        assertEquals(SightSingingActivity::class.java.name, intent.component!!.className)
        // The menu is paused and stopped as when a new activity covers it; backToMenu later
        // restarts it.
        menu.pause().stop()
        connectPdService()
        return Robolectric.buildActivity(SightSingingActivity::class.java, intent).setup().also { idle(3) }
    }

    /** Back from the exercise screen to the menu, in Android's order. */
    private fun backToMenu(exercise: ActivityController<SightSingingActivity>, menu: ActivityController<MenuActivity>) {
        // The menu resumes before the exercise stops and is destroyed, so callers then wait for
        // the count instead of reading it at once.
        exercise.pause()
        menu.restart().start().resume()
        exercise.stop().destroy()
    }

    /**
     * Matches the exact message text of dialogs that are still showing.
     */
    private fun alertShown(message: Int) = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() == app.getString(message)
    }

    private fun text(exercise: ActivityController<SightSingingActivity>, id: Int) =
        exercise.get().findViewById<TextView>(id).text.toString()

    @Test
    fun aFlaggedSheetIsKeptThroughARestartAndCountedOnTheMenu() {
        // With nothing stored, the count reads "0" and the flag button starts disabled.
        val menu = openMenu("0")
        val flagButton = menu.get().findViewById<View>(R.id.sightsinging_flag)
        assertFalse(flagButton.isEnabled)
        val exercise = openExercise(menu, R.id.sightsinging_option)
        val flagSwitch = exercise.get().findViewById<SwitchCompat>(R.id.flag_switch)
        // A fresh exercise offers the switch visible, enabled and unchecked.
        assertTrue(flagSwitch.isShown && flagSwitch.isEnabled && !flagSwitch.isChecked)
        flagSwitch.performClick()
        assertTrue(flagSwitch.isChecked)
        assertTrue(alertShown(R.string.flag_switch_alert_content))
        // The session list holds exactly the one sheet just flagged; its tempo matching the tempo
        // label ties it to the score on screen.
        val flagged = SightSingingRepository.get().flaggedSheetsInSession.single()
        assertEquals(text(exercise, R.id.tempo_label), flagged.tempo.toString())

        backToMenu(exercise, menu)
        waitFor("menu count 1") { flagCount(menu) == "1" }
        assertTrue(flagButton.isEnabled)
        // The menu is destroyed before restartApp, so no activity is left over from the old
        // process.
        menu.pause().stop().destroy()

        restartApp()
        openMenu("1")
        // The sheet read back after the restart must equal the one taken before, as FlaggedSheet
        // equality decides.
        assertEquals(flagged, SightSingingRepository.get().flaggedSheetsInSession.single())
    }

    @Test
    fun flaggingStopsAt999SheetsWithItsAlert() {
        // 999 stored sheets reach the cap, so the next flag is refused: the switch stays unchecked
        // and the count stays 999.
        storeSheets(List(999) { 100 })
        val menu = openMenu("999")
        val exercise = openExercise(menu, R.id.sightsinging_option)
        val flagSwitch = exercise.get().findViewById<SwitchCompat>(R.id.flag_switch)
        flagSwitch.performClick()
        assertFalse(flagSwitch.isChecked)
        assertTrue(alertShown(R.string.max_flagged_sheet_count_reached_alert_content))
        assertEquals(999, SightSingingRepository.get().flaggedSheetsInSession.size)
    }

    @Test
    fun unpaidTheFlagButtonShowsTheSettingRequiredAlert() {
        storeSheets(listOf(90))
        val menu = openMenu("1")
        menu.get().findViewById<View>(R.id.sightsinging_flag).performClick()
        idle(1)
        assertTrue(alertShown(R.string.setting_required_alert_content_flagged_mode))
        // Pops started intents until nextStartedActivity returns null, so an exercise start
        // anywhere in the queue is caught.
        val started = generateSequence { shadowOf(menu.get()).nextStartedActivity }.toList()
        assertFalse(started.any { it.component?.className == SightSingingActivity::class.java.name })
    }

    @Test
    fun paidReviewStepsThroughTheSheetsNewestFirstAndRemovesAnUnflaggedOne() {
        storeSheets(listOf(70, 110)) // the 110 sheet is the newer one
        makeAppPaid()
        val menu = openMenu("2")
        // The review opens from the menu's flag button, not from the exercise option.
        val exercise = openExercise(menu, R.id.sightsinging_flag)
        val flagSwitch = exercise.get().findViewById<SwitchCompat>(R.id.flag_switch)
        // In review the level label shows the position, and the newest sheet (tempo 110) comes
        // first.
        assertEquals("1 / 2" to "110", text(exercise, R.id.level_label) to text(exercise, R.id.tempo_label))
        assertTrue(flagSwitch.isChecked)

        // Each pair is the arrow to press and the expected position and tempo after it, pressed in
        // list order.
        for ((button, expected) in listOf(
            R.id.next_item_button to ("2 / 2" to "70"),
            R.id.next_item_button to ("1 / 2" to "110"), // wraps around
            R.id.prev_item_button to ("2 / 2" to "70"),  // and back
        )) {
            val arrow = exercise.get().findViewById<View>(button)
            assertTrue(arrow.isShown && arrow.isEnabled)
            arrow.performClick()
            idle(1)
            assertEquals(expected, text(exercise, R.id.level_label) to text(exercise, R.id.tempo_label))
        }

        // Unflagging keeps the sheet in the review until the session ends.
        flagSwitch.performClick()
        assertFalse(flagSwitch.isChecked)
        // Moving on from "2 / 2" still reaches "1 / 2", so the unflagged sheet stays in the list
        // of two.
        exercise.get().findViewById<View>(R.id.next_item_button).performClick()
        idle(1)
        assertEquals("1 / 2", text(exercise, R.id.level_label))

        backToMenu(exercise, menu)
        waitFor("menu count 1") { flagCount(menu) == "1" }
        // Leaving the review drops the unflagged 70 sheet, leaving only 110.
        assertEquals(110, SightSingingRepository.get().flaggedSheetsInSession.single().tempo)
    }
}
