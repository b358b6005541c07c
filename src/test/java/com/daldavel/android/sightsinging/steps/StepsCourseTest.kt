/*
 * Robolectric tests that drive the steps course from the menu through the course and level
 * selectors to the exercise screen, and exercise LevelManager's unlock rules directly. Screens are
 * chained by clicking, then building whatever activity the click started (started), or are built
 * straight from an Intent after course, level and item have been written to the global setting and
 * stored (exercise). Tests check the loaded sheet against its MusicXML asset and the drawn note
 * images, item navigation and its stored item id, a real-mode take sung through a scripted
 * microphone, and the alerts for locked items. View-model factories are forgotten before and after
 * every test so no screen state carries over.
 */
package com.daldavel.android.sightsinging.steps

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.Course
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.StepsMode
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.UnlockCode
import com.daldavel.android.sightsinging.connectPdService
import com.daldavel.android.sightsinging.forgetViewModelFactory
import com.daldavel.android.sightsinging.makeAppPaid
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.scorecontainer.pixelOfBarWidth
import com.daldavel.android.sightsinging.scorecontainer.pixelOfSpaceBeforeInitialNote
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import com.daldavel.android.sightsinging.storeSetting
import org.puredata.core.PdBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/**
 * The tall screen is there because cell() only finds rows the RecyclerView has laid out, and the
 * level list is read down to position 24.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class StepsCourseTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before @After
    fun forgetEarlierViewModels() = forgetViewModelFactory()

    /**
     * Takes the next Intent the activity started and builds its target. The assertion fails if a
     * different activity was started, and the call throws if none was, so it must follow the click
     * that starts the screen.
     */
    private fun <T : Activity> started(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return build(cls, intent)
    }

    private fun <T : Activity> build(cls: Class<T>, intent: Intent): T {
        // Pd is connected before the exercise screen is created.
        if (cls == SightSingingActivity::class.java) connectPdService()
        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards runs work posted during startup before the caller asserts.
        return Robolectric.buildActivity(cls, intent).setup().get().also { ShadowLooper.idleMainLooper() }
    }

    /** The exercise screen for an item, opened as LevelSelectorActivity opens it. */
    private fun exercise(course: Course, levelId: Int, itemId: Int): SightSingingActivity {
        // The three values are stored before the activity is built, so the exercise screen starts
        // on this course, level and item.
        setting.stepsCourse = course
        setting.stepsCourseLevelId = levelId
        setting.stepsCourseItemId = itemId
        storeSetting(app)
        return build(SightSingingActivity::class.java, Intent(app, SightSingingActivity::class.java))
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! fails
     * there.
     */
    private fun cell(activity: Activity, list: Int, position: Int): View =
        activity.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Collects text depth first in child order. Buttons extend TextView, so their labels are
     * included too.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due. The uptime read
     * in the microphone lambda moves with it.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Title and message of the alert shown last. */
    private fun latestAlert(): List<CharSequence> {
        // The dialog is dismissed after it is read, so the next call sees only a newer alert.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return listOf(dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text,
            dialog.findViewById<TextView>(android.R.id.message).text).also { dialog.dismiss() }
    }

    /** (step+octave, quarter notes) of every note in an asset, read from its text. */
    private fun notesOf(asset: String): List<Pair<String, Double>> {
        val xml = app.assets.open(asset).bufferedReader().readText()
        // Each of step, octave and duration must be a single character, with the tags adjacent.
        // "<step>C</step><octave>4</octave></pitch><duration>1</duration>" gives ("C4", 1.0).
        return Regex("<step>(.)</step><octave>(.)</octave></pitch><duration>(.)</duration>").findAll(xml)
            .map { it.groupValues[1] + it.groupValues[2] to it.groupValues[3].toDouble() }.toList()
    }

    private fun assertSheetShown(asset: String, clef: Clef, isMajor: Boolean, exercise: SightSingingActivity) {
        val sheet = setting.stepsCourseSheet!!
        assertEquals(listOf(clef, Key.NATURAL, TimeSignature.TIME_SIGNATURE_4_4, BarsCount.TWO, isMajor),
            listOf(sheet.clef, sheet.key, sheet.timeSignature, sheet.barsCount, sheet.isMajor))
        // Only the part of nLetterNotation before its first colon is compared with step+octave.
        assertEquals(notesOf(asset), sheet.notes.map { it.nLetterNotation.substringBefore(":") to it.nLength })
        // one note image per note drawn on the staff
        val drawn = (0 until exercise.binding.scrollContentView.childCount)
            .count { exercise.binding.scrollContentView.getChildAt(it).contentDescription == app.getString(R.string.note_image_description) }
        assertEquals(sheet.notes.size, drawn)
    }

    @Test
    fun menuOpensACourseALevelAndAnItemShowingItsMusicXml() {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.steps_option).performClick()

        val courses = started(menu, CourseSelectorActivity::class.java)
        assertEquals(listOf("Standard", "0", "/ 100"), texts(cell(courses, R.id.course_recycler_view, 0)))
        cell(courses, R.id.course_recycler_view, 0).findViewById<View>(R.id.course_cell).performClick()

        val levels = started(courses, LevelSelectorActivity::class.java)
        assertEquals(listOf("Level 1", "Treble clef, major key.", "Average", "-------", "Pass mark 85"),
            texts(cell(levels, R.id.level_recycler_view, 0)))
        cell(levels, R.id.level_recycler_view, 1).performClick()

        val exercise = started(levels, SightSingingActivity::class.java)
        assertEquals("Standard", exercise.findViewById<TextView>(R.id.toolbar_title).text)
        assertEquals("Level 1-1", exercise.levelLabel.text)
        assertSheetShown("musicxml/L1-1.xml", Clef.TREBLE, true, exercise)
    }

    @Test
    fun nextItemArrowShowsTheNextItemsMusicXml() {
        // The paid app can move past the free samples.
        makeAppPaid()
        val exercise = exercise(Course.ALTO, 1, 1)
        assertFalse(exercise.binding.prevItemButton.isEnabled)   // there is no item 0

        exercise.binding.nextItemButton.performClick()
        // Gives the item change time to load and draw the next sheet.
        idle(500)
        assertEquals("Level 1-2", exercise.levelLabel.text)
        assertSheetShown("musicxml/alto_L1-2.xml", Clef.ALTO, true, exercise)
        assertTrue(exercise.binding.prevItemButton.isEnabled)
        // Reloading the setting from storage shows the new item id was written, not only held in
        // memory.
        SettingStore.get().initSetting(app)
        assertEquals(2, setting.stepsCourseItemId)               // stored
    }

    @Test
    fun singingTheLastItemInRealModeUnlocksTheNextLevel() {
        makeAppPaid()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val exercise = exercise(Course.STANDARD, 1, 10)
        idle(500)
        exercise.findViewById<View>(R.id.radioButtonReal).performClick()
        idle(500)
        assertEquals(StepsMode.REAL, setting.stepsMode)
        // In real mode the play button is disabled.
        assertFalse(exercise.binding.playButton.isEnabled)
        // Precondition: level 2 is still locked before the take.
        assertFalse(setting.levelManager.isItemAvailableWithCourse(Course.STANDARD, 2, 5, true))

        // sing each note of the sheet in its time: after the lead-in bar and the space before the
        // first note, one quarter note lasts secondPerQuarterNote
        val notes = setting.stepsCourseSheet!!.notes
        val start = SystemClock.uptimeMillis()
        // In seconds: one bar of lead-in, plus the space before the first note as a fraction of a
        // bar, plus a fixed 0.0232. With 2 s per bar and a ratio of 0.25, it is 2.5232 s.
        val leadIn = setting.secondPerBar * (1 + pixelOfSpaceBeforeInitialNote / pixelOfBarWidth) + 0.0232
        // Given a time in uptime milliseconds, it returns the pitch of the last note starting at
        // or before that position in quarter notes, and the first note's pitch before the first
        // note starts. With notes at 0, 1 and 2, position 1.5 sings the note at 1.
        PdBase.microphone = { t ->
            val position = ((t - start) / 1000.0 - leadIn) / setting.secondPerQuarterNote
            (notes.lastOrNull { it.nPosition <= position } ?: notes.first()).nPitch.toFloat()
        }
        exercise.binding.startButton.performClick()
        // Twenty seconds of looper time lets the whole take run to its end before the results are
        // read.
        idle(20_000)

        assertEquals(100, setting.levelManager.getRecordedScoreWithCourse(Course.STANDARD, 1, 10))
        assertTrue(setting.levelManager.isItemAvailableWithCourse(Course.STANDARD, 2, 5, true))
        // The unlock message is shown by the fragment tagged "DialogAssistant".
        val assistant = exercise.supportFragmentManager
            .findFragmentByTag("DialogAssistant") as DialogFragment
        assertTrue(texts(assistant.dialog!!.window!!.decorView).contains(
            "You scored at least 90 on the last item of level 1. Level 2 is now unlocked!"))
        assertEquals("Your best: 100", exercise.binding.levelAverageScoreTitleLabel.text)
    }

    @Test
    fun updateScoreUnlocksByAverageOrByLastItem() {
        // Records scores on a fresh LevelManager for Standard level 1, items 1..n in order, and
        // returns the unlock code of each update.
        fun levelWith(vararg scores: Int): Pair<LevelManager, List<UnlockCode>> {
            val lm = LevelManager()
            return lm to scores.mapIndexed { i, s -> lm.updateScore(app, s, Course.STANDARD, 1, i + 1) }
        }
        val none = UnlockCode.NONE
        // all ten taken with an average at the pass mark (85), the last one below 90
        assertEquals(List(9) { none } + UnlockCode.BY_ALL_ITEM_AVERAGE, levelWith(85, 85, 85, 85, 85, 85, 85, 85, 90, 80).second)
        // an average below the pass mark, and below 90 on the last item
        assertEquals(List(10) { none }, levelWith(84, 85, 85, 85, 85, 85, 85, 85, 85, 85).second)
        // 90 on the last item, whatever the others
        assertEquals(UnlockCode.BY_LAST_ITEM, levelWith(0, 0, 0, 0, 0, 0, 0, 0, 0, 90).second.last())
        // both rules hold: the average wins
        assertEquals(UnlockCode.BY_ALL_ITEM_AVERAGE, levelWith(90, 90, 90, 90, 90, 90, 90, 90, 90, 90).second.last())

        // Every item is taken, and no rule is met.
        val (lm, _) = levelWith(0, 0, 0, 0, 0, 0, 0, 0, 0, 89)
        // only a better score counts
        assertEquals(none, lm.updateScore(app, 89, Course.STANDARD, 1, 10))
        assertEquals(none, lm.updateScore(app, 70, Course.STANDARD, 1, 10))
        // The lower 70 did not replace the recorded 89.
        assertEquals(89, lm.getRecordedScoreWithCourse(Course.STANDARD, 1, 10))
        // a level already unlocked is not unlocked again
        lm.unlockLevelWithCourse(app, Course.STANDARD, 2)
        assertEquals(none, lm.updateScore(app, 95, Course.STANDARD, 1, 10))
        // the last level has no next level
        assertEquals(none, lm.updateScore(app, 100, Course.STANDARD, 10, 10))
    }

    @Test
    fun lockedItemShowsItsAlert() {
        // The selector is opened for a course passed as its value under "stepsCourse".
        val levels = build(LevelSelectorActivity::class.java,
            Intent(app, LevelSelectorActivity::class.java).putExtra("stepsCourse", Course.STANDARD.value))
        val list = R.id.level_recycler_view
        // unpaid: an item beyond the free samples asks for the full version
        cell(levels, list, 13).performClick()                        // level 2, item 2
        // A refused item starts no activity.
        assertNull(shadowOf(levels).nextStartedActivity)
        assertEquals(listOf(app.getString(R.string.setting_required_alert_title), "This item needs the full version."),
            latestAlert().map { it.toString() })

        // paid: a level not yet unlocked says how to unlock it
        makeAppPaid()
        cell(levels, list, 13).performClick()
        assertNull(shadowOf(levels).nextStartedActivity)
        assertEquals(listOf("Locked", "To unlock this item, take all items of Level 1 with an average of 85 or more, " +
            "or score 90 or more on the last item of Level 1."), latestAlert().map { it.toString() })

        // a free sample opens, in a level not yet unlocked too
        cell(levels, list, 24).performClick()                        // level 3, item 2
        // The free sample opens even though level 3 is locked.
        assertEquals(SightSingingActivity::class.java.name, shadowOf(levels).nextStartedActivity.component!!.className)
        // The chosen level and item are written to the setting before the exercise screen starts.
        assertEquals(listOf(3, 2), listOf(setting.stepsCourseLevelId, setting.stepsCourseItemId))
    }
}
