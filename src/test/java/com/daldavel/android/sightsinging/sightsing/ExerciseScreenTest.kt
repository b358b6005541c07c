/*
 * Robolectric tests drive the exercise screen the way a user reaches it. Each test writes settings
 * through the shared setting object and storeSetting, then clicks the sight-singing option on the
 * menu and builds SightSingingActivity from the intent the menu started. Assertions read the score
 * back from the note image views in the scroll content, from the score view's width, and from any
 * shown dialog carrying the score-generation failure text. The @Before reset has to run before a
 * test edits settings, because SettingStore keeps its state across tests.
 */
package com.daldavel.android.sightsinging.sightsing

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.daldavel.android.sightsinging.BarsCount
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Level
import com.daldavel.android.sightsinging.NoteCategory
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.ScoreGenerator
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.connectPdService
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.storeSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the screen is drawn as on a device
class ExerciseScreenTest {

    @Before
    fun storedDefaults() {
        // SettingStore outlives a test; start from the fresh preferences' defaults.
        SettingStore.get().initSetting(RuntimeEnvironment.getApplication())
    }

    /**
     * idleFor advances the main looper's clock by the given seconds and runs every task due by
     * then, so posted delays happen without real waiting.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** As a device does, within the 500 ms before the score view takes its width. */
    private fun drawScreen(activity: SightSingingActivity) = activity.window.decorView.let {
        // The bitmap is the window's size, so a window with zero width or height would make
        // createBitmap throw before anything is drawn.
        it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)))
    }

    /**
     * Returns the exercise screen already settled: 2 s of idling lets the menu start its activity,
     * the intent is checked, connectPdService runs before the activity is built, then the screen
     * is drawn and idled 3 s.
     */
    private fun openExerciseFromMenu(): SightSingingActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.sightsinging_option).performClick()
        idle(2)
        // nextStartedActivity pops the intent the menu asked to start; a null intent or component
        // fails the test on the next line.
        val intent = shadowOf(menu).nextStartedActivity
        assertEquals(SightSingingActivity::class.java.name, intent.component!!.className)
        connectPdService()
        return Robolectric.buildActivity(SightSingingActivity::class.java, intent).setup().get().also { drawScreen(it); idle(3) }
    }

    /** Where the score's note and rest images stand on the staff. */
    private fun drawnNotes(activity: SightSingingActivity): List<Pair<Float, Float>> {
        // Only direct children are scanned, and note and rest images are told from other images by
        // their content description, so two scores compare by their list of x,y positions.
        val content = activity.findViewById<ViewGroup>(R.id.scroll_content_view)
        val description = activity.getString(R.string.note_image_description)
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filter { it is ImageView && it.contentDescription == description }.map { it.x to it.y }
    }

    /**
     * A dialog that was shown but later dismissed does not count, because isShowing must still be
     * true.
     */
    private fun failureAlertShown(activity: SightSingingActivity) = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString() ==
                activity.getString(R.string.score_generation_failed_alert_content)
    }

    @Test
    fun exerciseOptionShowsAGeneratedScoreAndNextAnother() {
        // With eight bars, the size checks below expect at least eight images per score.
        setting.level = Level.EASY
        setting.barsCount = BarsCount.EIGHT
        storeSetting(RuntimeEnvironment.getApplication())
        val activity = openExerciseFromMenu()

        val first = drawnNotes(activity)
        assertTrue(first.size >= 8)
        assertFalse(failureAlertShown(activity))
        val scoreView = activity.findViewById<View>(R.id.score_view)
        val firstWidth = scoreView.width

        // The next score is drawn and idled just as at opening, so it is laid out before it is
        // read.
        activity.findViewById<View>(R.id.next_button).performClick()
        drawScreen(activity)
        idle(3)
        val next = drawnNotes(activity)
        assertTrue(next.size >= 8)
        // Relies on the two generated scores differing in at least one image position.
        assertNotEquals(first, next)
        assertFalse(failureAlertShown(activity))
        // The first score is as wide as the next: all of it can be scrolled to.
        assertEquals(scoreView.width, firstWidth)
    }

    @Test
    fun theUpArrowLeavesTheExerciseAndClearsScaleMode() {
        setting.isScaleMode = true
        storeSetting(RuntimeEnvironment.getApplication())
        val activity = openExerciseFromMenu()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()

        assertTrue(activity.isFinishing)
        // Reloading the stored preferences shows the cleared flag was saved, not only changed in
        // memory.
        SettingStore.get().initSetting(RuntimeEnvironment.getApplication())
        assertFalse(setting.isScaleMode)
    }

    @Test
    fun settingsThatCannotFillABarGiveNoScoreAndTheFailureAlert() {
        // Half notes alone cannot fill a 3/4 bar.
        setting.level = Level.EASY
        setting.notes = listOf(NoteCategory.NOTE_HALF)
        setting.timeSignatures = listOf(TimeSignature.TIME_SIGNATURE_3_4)
        storeSetting(RuntimeEnvironment.getApplication())
        // Calling the generator directly with these settings shows generation itself returns no
        // notes, so the empty screen and alert below follow from that result.
        assertTrue(ScoreGenerator(Key.NATURAL, true).generateNotes().isEmpty())

        val activity = openExerciseFromMenu()
        assertTrue(drawnNotes(activity).isEmpty())
        assertTrue(failureAlertShown(activity))
    }
}
