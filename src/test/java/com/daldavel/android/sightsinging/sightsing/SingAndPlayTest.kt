/*
 * Robolectric tests cover singing, grading and playback on the exercise screen. Each test opens
 * the screen from the menu, then works through PdBase: PdBase.microphone is set to a function of
 * uptime that returns the pitch heard, and PdBase.sentMessages is read as the receiver and value
 * pairs the app sent. sing works out when the first note is due, feeds the score's pitches shifted
 * by a number of semitones from that moment, presses Start and idles through the run. Results are
 * read from the score label, from the tint of the feedback mark views, from dialogs and from the
 * stored report. The looper is advanced in 10 ms steps with the Choreographer paused, so
 * animations move only with the test clock.
 */
package com.daldavel.android.sightsinging.sightsing

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.daldavel.android.sightsinging.Effects
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.Range
import com.daldavel.android.sightsinging.ReportKey
import com.daldavel.android.sightsinging.ReportLevel
import com.daldavel.android.sightsinging.Tie
import com.daldavel.android.sightsinging.TimeSignature
import com.daldavel.android.sightsinging.TonicButtonMode
import com.daldavel.android.sightsinging.connectPdService
import com.daldavel.android.sightsinging.menu.MenuActivity
import com.daldavel.android.sightsinging.scorecontainer.pixelOfBarWidth
import com.daldavel.android.sightsinging.scorecontainer.pixelOfSpaceBeforeInitialNote
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.storeSetting
import nl.dionsegijn.konfetti.KonfettiView
import org.puredata.core.PdBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.time.Duration

/**
 * The exercise screen's singing, grading and playing, opened from the menu as the app opens it,
 * with the libpd stand-in: its microphone hears what a test sets, its sentMessages is the speaker.
 */
@RunWith(RobolectricTestRunner::class)
class SingAndPlayTest {

    /**
     * A getter, so each use fetches the application Robolectric provides for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun storedDefaults() {
        // SettingStore outlives a test; start from the fresh preferences' defaults.
        SettingStore.get().initSetting(app)
        // sentMessages is touched only under the PdBase lock, because Pd is bound from another
        // thread. Clearing it and silencing the microphone starts each test with nothing sent and
        // nothing heard.
        synchronized(PdBase) { PdBase.sentMessages.clear() }
        PdBase.microphone = { 0f }
        // Start grades only with the microphone permission (else it shows an alert).
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Animations run on frames at the looper's clock: a running one must not move the clock itself.
        ShadowChoreographer.setPaused(true)
    }

    /**
     * Set by openExerciseFromMenu; if a test never opens the screen it stays null and teardown
     * only idles.
     */
    private var exercise: ActivityController<SightSingingActivity>? = null

    /** Leaves the screen (onPause stops its runs and releases Pd), so nothing runs on into the next test. */
    @After
    fun leaveExercise() {
        exercise?.pause()?.stop()?.destroy()
        // Idling after destroy runs whatever the teardown posted before the next test's setup.
        ShadowLooper.idleMainLooper()
    }

    /** Advances the clock in 10 ms steps, so animation frames run in between as on a device. */
    private fun idle(ms: Long) {
        // Runs ms / 10 steps of 10 ms, then the remainder: idle(1025) runs 102 steps and a final 5
        // ms.
        for (step in 0 until ms / 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms % 10))
    }

    /**
     * A copy taken under the lock, so filtering is not disturbed by messages sent meanwhile.
     */
    private fun sent(): List<Pair<String, Float?>> = synchronized(PdBase) { PdBase.sentMessages.toList() }

    /**
     * Each entry is a receiver name and its float value, null where a message carries none
     * (trigger1 below).
     */
    private fun sent(receiver: String) = sent().filter { it.first == receiver }

    /** Pd is bound from a thread and opens its patch (sending "autooff") once bound: wait for the n-th opening. */
    private fun awaitPdOpened(times: Int) {
        // Each opening sends one "autooff", so `times` is a running count since the last clear;
        // each of at most 500 rounds sleeps 10 ms of real time and idles 10 ms of looper time.
        repeat(500) {
            if (sent("autooff").size >= times) return
            Thread.sleep(10)
            idle(10)
        }
        throw AssertionError("Pd was not opened $times times")
    }

    /** Opens the exercise as the menu does; Pd is bound on a thread, then asks for the microphone or opens. */
    private fun openExerciseFromMenu(micPermitted: Boolean = true): SightSingingActivity {
        val menu = Robolectric.buildActivity(MenuActivity::class.java).setup().get()
        menu.findViewById<View>(R.id.sightsinging_option).performClick()
        // Gives the menu 2 s to start the exercise activity before its intent is read.
        idle(2000)
        connectPdService()
        // Kept in the field so teardown can end the screen even if the test fails.
        exercise = Robolectric.buildActivity(SightSingingActivity::class.java, shadowOf(menu).nextStartedActivity).setup()
        val activity = exercise!!.get()
        // Without the permission no opening will come, so it polls until the activity has
        // requested a permission; later rounds do nothing.
        if (micPermitted) awaitPdOpened(1) else repeat(500) { if (shadowOf(activity).lastRequestedPermission == null) { Thread.sleep(10); idle(10) } }
        // A further second lets the opened screen settle before the test acts.
        idle(1000)
        return activity
    }

    @Suppress("UNCHECKED_CAST")
    private fun notesOf(activity: SightSingingActivity) =
        SightSingingActivity::class.java.getDeclaredField("notes").apply { isAccessible = true }.get(activity) as List<Note>

    /**
     * Rests are recognized by their letter notation string.
     */
    private fun isRest(note: Note) = note.nLetterNotation == "rest"

    /**
     * The pitch heard `seconds` after the first note is due: each note's pitch plus shift over its
     * time window (nLength quarter notes at the setting's tempo), silence on rests and after the end.
     */
    private fun pitchAt(notes: List<Note>, seconds: Double, shift: Double): Float {
        // Walks the notes, accumulating each end time. At 1 s per quarter note, lengths 1 and 2
        // cover [0,1) and [1,3), so seconds 1.5 gives the second note's pitch plus shift; negative
        // seconds match no window and give silence.
        var start = 0.0
        for (note in notes) {
            val end = start + note.nLength * setting.secondPerQuarterNote
            if (seconds >= start && seconds < end) return if (isRest(note)) 0f else (note.nPitch + shift).toFloat()
            start = end
        }
        return 0f
    }

    /**
     * Presses Start with the microphone hearing the score shifted by `shift` semitones (null:
     * silence), and idles through the count-in bar, the notes and Pd's restart after the run.
     */
    private fun sing(activity: SightSingingActivity, shift: Double?) {
        val notes = notesOf(activity)
        // Openings counted before this run, so waiting for one more catches Pd's reopening after
        // it.
        val opened = sent("autooff").size
        // The first note is due one bar, the space before it and one Pd buffer after Start.
        val leadIn = setting.secondPerBar * (1 + pixelOfSpaceBeforeInitialNote / pixelOfBarWidth) + 0.023219954648526078
        val startMs = SystemClock.uptimeMillis()
        // Start time is taken just before the click, so the score's time 0 falls leadIn after
        // Start; a null shift stays silent for the whole run.
        PdBase.microphone = { uptime -> if (shift == null) 0f else pitchAt(notes, (uptime - startMs) / 1000.0 - leadIn, shift) }
        activity.findViewById<View>(R.id.start_button).performClick()
        // Covers the lead-in, the score and 2 s more: a 2.5 s lead-in and 8 quarter notes at 0.5 s
        // give 6.5 s, so 8500 ms.
        idle(((leadIn + notes.sumOf { it.nLength } * setting.secondPerQuarterNote) * 1000).toLong() + 2000)
        awaitPdOpened(opened + 1)
        idle(100)
    }

    private fun scoreLabel(activity: SightSingingActivity) = activity.findViewById<TextView>(R.id.score_label)

    /** The tint of each grading mark (the feedback bars over or under the notes). */
    private fun feedbackColors(activity: SightSingingActivity): List<Int> {
        // Marks are image views with a background but no drawable, listed in child order.
        val content = activity.findViewById<ViewGroup>(R.id.scroll_content_view)
        return (0 until content.childCount).map { content.getChildAt(it) }
            .filter { it is ImageView && it.drawable == null && it.background != null }
            .map { view ->
                val state = view.background.constantState!!
                // The tint is read by reflection from the background's constant state; a state
                // class without an mTint field makes this throw.
                val tint = state.javaClass.getDeclaredField("mTint").apply { isAccessible = true }.get(state) as android.content.res.ColorStateList
                tint.defaultColor
            }
    }

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    private fun shownAlert(message: Int) = ShadowDialog.getShownDialogs().lastOrNull {
        // Takes the latest still-showing dialog whose message starts with the text, since a
        // message may carry more after it; the cast throws if that dialog is not an appcompat
        // AlertDialog.
        it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text?.toString()?.startsWith(app.getString(message)) == true
    } as AlertDialog?

    private fun pressOk(dialog: AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The 10 ms idle runs the work posted by the click.
        idle(10)
    }

    /**
     * The !! assertions fail the test if the report has no ALL level or no COUNT entry.
     */
    private fun reportCount() = setting.reportDataTotal.levelsData[ReportLevel.ALL]!![ReportKey.COUNT]!!

    @Test
    fun singingEachNoteInTimeScores100AllGreenAndSilenceScoresZero() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = openExerciseFromMenu(micPermitted = false)
        // Without the microphone Pd asks for it, and Start only explains.
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        activity.findViewById<View>(R.id.start_button).performClick()
        assertNotNull(shownAlert(R.string.record_audio_not_allowed_alert_content))
        // Nothing reached Pd, not even an opening, before the permission was granted.
        assertEquals(emptyList<Any>(), sent())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Calls the permission callback directly, as the system would after the user allows the
        // microphone.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
        awaitPdOpened(1)
        // The green check below expects one mark per sounding note.
        val sounding = notesOf(activity).count { !isRest(it) }
        val countBefore = reportCount()

        // A shift of 0 feeds exactly the written pitches, each within its time window.
        sing(activity, 0.0)
        assertEquals("100%", scoreLabel(activity).text.toString())
        assertEquals(color(R.color.greenColor), scoreLabel(activity).currentTextColor)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.medal_image).visibility)
        assertEquals(List(sounding) { color(R.color.greenColor) }, feedbackColors(activity))
        // The result goes to the report and today's count.
        assertEquals(countBefore + 1, reportCount())
        assertEquals("1", activity.findViewById<TextView>(R.id.today_count).text.toString())

        // A silent run grades 0%, in red, with the medal hidden.
        sing(activity, null)
        assertEquals("0%", scoreLabel(activity).text.toString())
        assertEquals(color(R.color.redColor), scoreLabel(activity).currentTextColor)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.medal_image).visibility)
        // An unheard note has no pitch to place a mark at (ScoreView draws none for it).
        assertEquals(emptyList<Int>(), feedbackColors(activity))
        // Both the graded run and the silent run count in the report.
        assertEquals(countBefore + 2, reportCount())
    }

    @Test
    fun playSendsEachNotesPitchAndLengthInOrderWithTheMetronome() {
        // 4/4 makes each bar four clicks, matching the heartbeat pattern below.
        setting.timeSignatures = listOf(TimeSignature.TIME_SIGNATURE_4_4)
        storeSetting(app)
        val activity = openExerciseFromMenu()
        val notes = notesOf(activity)
        val msPerQuarter = setting.secondPerQuarterNote * 1000
        // Tied notes sound once, for their whole length.
        val expected = mutableListOf<Pair<Float, Float>>()
        // Rests are skipped, and a note ending a tie adds its length to the previous entry: two
        // tied quarter notes at 500 ms become one entry of 1000 ms, and STOP_START extends a
        // longer chain.
        for (note in notes) {
            if (isRest(note)) continue
            if (note.nTie == Tie.STOP || note.nTie == Tie.STOP_START) {
                val (pitch, length) = expected.removeAt(expected.size - 1)
                expected.add(pitch to length + (note.nLength * msPerQuarter).toFloat())
            } else {
                expected.add(note.nPitch.toFloat() to (note.nLength * msPerQuarter).toFloat())
            }
        }
        val play = activity.findViewById<Button>(R.id.play_button)
        play.performClick()
        idle(1100)
        // After 1.1 s the button shows the stop text, so playback is still running.
        assertEquals(app.getString(R.string.stop_button_text), play.text.toString())
        // Idles through the whole score plus 1 s, so every note has been sent.
        idle((notes.sumOf { it.nLength } * msPerQuarter).toLong() + 1000)

        assertEquals(expected.map { it.first }, sent("midinote1").map { it.second })
        assertEquals(expected.map { it.second }, sent("length1").map { it.second })
        assertEquals(expected.size, sent("trigger1").size)
        // One click a beat, each bar's first strong.
        val bar = listOf("heartbeat-strong", "heartbeat-weak", "heartbeat-weak", "heartbeat-weak")
        // Exactly one four-click pattern per bar of the score, so no click is sent before or after
        // the score's bars.
        assertEquals(List(setting.actualBarsCount().value) { bar }.flatten(), sent().map { it.first }.filter { it.startsWith("heartbeat") })
        assertEquals(app.getString(R.string.play_button_text), play.text.toString())

        // Stopped, nothing more sounds.
        awaitPdOpened(2)
        // Waits for Pd to reopen after the first playback before starting a second one.
        play.performClick()
        idle(1100)
        play.performClick()
        // The trigger count at stop must not grow while the rest of the score's time passes.
        val atStop = sent("trigger1").size
        idle((notes.sumOf { it.nLength } * msPerQuarter).toLong())
        assertEquals(atStop, sent("trigger1").size)
        assertEquals(app.getString(R.string.play_button_text), play.text.toString())
    }

    @Test
    fun tonicPlaysTheKeysTriadOrItsTonic() {
        // D major in the treble clef: the tonic is D4.
        setting.keySignatures = listOf(Key.SHARP_2)
        setting.isMajor = true
        setting.tonicButtonMode = TonicButtonMode.TRIAD
        storeSetting(app)
        val activity = openExerciseFromMenu()
        val tonic = activity.findViewById<View>(R.id.tonic_button)

        tonic.performClick()
        // D major's triad as MIDI pitches 62, 66 and 69, one on each of channels 1 to 3.
        assertEquals(listOf(62f, 66f, 69f), listOf(1, 2, 3).map { sent("midinote$it").single().second })
        assertEquals(3, listOf(1, 2, 3).sumOf { sent("trigger$it").size })

        setting.tonicButtonMode = TonicButtonMode.NOTE
        storeSetting(app)
        synchronized(PdBase) { PdBase.sentMessages.clear() }
        tonic.performClick()
        assertEquals(
            listOf("length1" to (setting.secondPerQuarterNote * 1000).toFloat(), "midinote1" to 62f, "trigger1" to null),
            sent().filter { it.first != "inst1" })
    }

    @Test
    fun tappingANotePlaysIt() {
        val activity = openExerciseFromMenu()
        val notes = notesOf(activity)
        val content = activity.findViewById<ViewGroup>(R.id.scroll_content_view)
        val noteImages = (0 until content.childCount).map { content.getChildAt(it) }
            .filter { it is ImageView && it.contentDescription == app.getString(R.string.note_image_description) }
        // One image per note, rests included, so an index into the notes is also an index into the
        // images.
        assertEquals(notes.size, noteImages.size)
        // Picks the last note that sounds, since a rest has no pitch to send.
        val index = notes.indexOfLast { !isRest(it) }

        noteImages[index].performClick()
        assertEquals(listOf(notes[index].nPitch.toFloat()), sent("midinote1").map { it.second })
        assertEquals(listOf((notes[index].nLength * setting.secondPerQuarterNote * 1000).toFloat()), sent("length1").map { it.second })
        assertEquals(1, sent("trigger1").size)
    }

    @Test
    fun resetClearsTheGradeTheRecordingAndTheOctaveCounts() {
        // E major within an octave: E4 and up, so two octaves lower is still in range.
        setting.keySignatures = listOf(Key.SHARP_4)
        setting.isMajor = true
        setting.range = Range.WITHIN_OCTAVE
        storeSetting(app)
        val activity = openExerciseFromMenu()

        // Singing two octaves low grades 0% and brings the two-octaves-lower alert.
        sing(activity, -24.0)
        pressOk(shownAlert(R.string.two_octaves_lower_alert_content)!!)
        assertEquals("0%", scoreLabel(activity).text.toString())
        assertTrue(feedbackColors(activity).isNotEmpty())
        // A file at the recording's path, so the reset's deletion can be observed.
        val recording = File(app.filesDir, "recordedAttempt.wav").apply { writeText("take") }

        activity.findViewById<View>(R.id.reset_button).performClick()
        assertEquals("", scoreLabel(activity).text.toString())
        assertEquals(emptyList<Int>(), feedbackColors(activity))
        assertFalse(recording.exists())
        // The reset's last message to Pd is "setup-recorded-attempt".
        assertEquals("setup-recorded-attempt", sent().last().first)

        // A silent run after the reset counts no octave: no alert.
        sing(activity, null)
        assertEquals("0%", scoreLabel(activity).text.toString())
        assertNull(shownAlert(R.string.two_octaves_lower_alert_content))
    }

    @Test
    fun anOctaveOffRaisesTheOctaveAlertAndTheOctaveControlShiftsTheExpectedPitch() {
        val activity = openExerciseFromMenu()
        val notes = notesOf(activity)

        sing(activity, -12.0)
        // Every note is marked red (a half note in both its halves).
        val marks = notes.count { !isRest(it) } + notes.count { !isRest(it) && it.nLength == 2.0 }
        assertEquals(List(marks) { color(R.color.redColor) }, feedbackColors(activity))
        // OK on the alert pulses both octave controls.
        pressOk(shownAlert(R.string.an_octave_lower_alert_content)!!)
        idle(300)
        // 300 ms into the pulse, both controls are scaled above 1.05.
        assertTrue(activity.octaveHigherControl.scaleX > 1.05f && activity.octaveLowerControl.scaleX > 1.05f)
        // Lets the pulse finish before the octave control is used.
        idle(2000)

        activity.octaveLowerControl.findViewById<View>(R.id.radioButton8va).performClick()
        assertEquals(-1, setting.octaveAdjustment)
        SettingStore.get().initSetting(app)
        // Reloading the preferences shows the adjustment of -1 was stored.
        assertEquals(-1, setting.octaveAdjustment)
        // The higher control's first child is disabled while the lower octave is chosen.
        assertFalse(activity.octaveHigherControl.getChildAt(0).isEnabled)
        pressOk(shownAlert(R.string.octave_lower_control_alert_content)!!)

        sing(activity, -12.0)
        // With the expected pitch shifted an octave down, the same low singing grades 100% and
        // brings no octave alert.
        assertEquals("100%", scoreLabel(activity).text.toString())
        assertNull(shownAlert(R.string.an_octave_lower_alert_content))
    }

    @Test
    fun micSliderSetsTheVolumeAndZeroTurnsTheMicOff() {
        val activity = openExerciseFromMenu()
        val slider = activity.findViewById<SeekBar>(R.id.mic_seek_bar)
        val mic = activity.findViewById<View>(R.id.mic_image)
        fun slideTo(progress: Int) {
            slider.progress = progress
            // Setting progress in code does not call onStopTrackingTouch, so it is called by hand.
            shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        }

        slideTo(0)
        assertEquals(0f, setting.micVolume)
        // At 0 the volume is 0 and the mic icon is dimmed to 0.3 alpha.
        assertEquals(0.3f, mic.alpha)
        sing(activity, 0.0)
        activity.findViewById<View>(R.id.play_button).performClick()
        idle(10000)
        assertTrue(sent("trigger1").isNotEmpty())
        // With the mic off, playback still sends notes, but no recorder or player message is sent.
        assertTrue(sent().none { it.first in listOf("start-recorder", "stop-recorder", "start-player") })

        slideTo(80)
        SettingStore.get().initSetting(app)
        assertEquals(0.8f, setting.micVolume)
        // Progress 80 becomes a volume of 0.8, kept after a reload, and the icon is back to full
        // alpha.
        assertEquals(1f, mic.alpha)
    }

    @Test
    fun theAttemptIsRecordedFromTheFirstNoteAndPlayedBackWithTheScore() {
        val activity = openExerciseFromMenu()
        val volume = setting.micVolume
        // Recording below needs a volume above 0.
        assertTrue(volume > 0)

        val notes = notesOf(activity)
        PdBase.microphone = { 0f }
        activity.findViewById<View>(R.id.start_button).performClick()
        idle((setting.secondPerBar * 1000).toLong() - 100)
        // 0.1 s before one bar has passed since Start, recording has not begun.
        assertTrue(sent("start-recorder").isEmpty())
        idle(200)
        // Within the next 0.2 s exactly one recorder start is sent.
        assertEquals(1, sent("start-recorder").size)
        idle((notes.sumOf { it.nLength } * setting.secondPerQuarterNote * 1000).toLong() + 2000)
        // After the score and 2 s more, the recorder was stopped once.
        assertEquals(1, sent("stop-recorder").size)
        awaitPdOpened(2)
        idle(2000)

        synchronized(PdBase) { PdBase.sentMessages.clear() }
        val play = activity.findViewById<View>(R.id.play_button)
        play.performClick()
        // Playback of the take sends the volume as 5 times the mic volume (0.8 gives 4.0), then
        // start time 0, then start-player.
        assertEquals(listOf("volume" to 5 * volume, "start-time" to 0f, "start-player" to null), sent().take(3))
        idle(1100)
        play.performClick()
        // Stopping during playback sends stop-player once.
        assertEquals(1, sent("stop-player").size)
    }

    @Test
    fun ratingPromptComesAfter30ExercisesScoredAtLeast80() {
        // The count is set to 29, so the next graded run is the 30th.
        setting.reportDataTotal.levelsData[ReportLevel.ALL]!![ReportKey.COUNT] = 29
        storeSetting(app)
        val activity = openExerciseFromMenu()

        sing(activity, null)
        idle(2000)
        // The 30th exercise, under 80%: no prompt.
        assertEquals(30, reportCount())
        assertNull(activity.supportFragmentManager.findFragmentByTag("DialogRateMain"))

        // The 31st run, graded 100%, shows the rating prompt.
        sing(activity, 0.0)
        idle(2000)
        val prompt = activity.supportFragmentManager.findFragmentByTag("DialogRateMain") as androidx.fragment.app.DialogFragment?
        assertNotNull(prompt)
        SettingStore.get().initSetting(app)
        // Reloading the preferences shows the prompt was recorded as displayed.
        assertTrue(setting.isRatingPopupAlreadyDisplayed)
        prompt!!.dialog!!.findViewById<View>(R.id.yes_button).performClick()
        idle(100)
        // Yes on the prompt leads on to the ask-for-rating dialog.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("DialogRateAskForRating"))
    }

    @Test
    fun aPerfectScoreCelebratesWhenEffectsAreOn() {
        val activity = openExerciseFromMenu()
        val root = activity.binding.root
        // Confetti views are looked for only among the root's direct children.
        fun konfetti() = (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<KonfettiView>()
        assertEquals(Effects.ON, setting.effects)

        sing(activity, 0.0)
        idle(1000)
        assertEquals(1, konfetti().size)
        // One confetti view and one festival-short sound follow a 100% run with effects on.
        assertEquals(1, sent("festival-short").size)
        val skip = (0 until root.childCount).map { root.getChildAt(it) }
            .single { it is Button && it.text == app.getString(R.string.skip_effect_button_text) }
        // Skip removes both the confetti and the skip button itself.
        skip.performClick()
        assertEquals(0, konfetti().size)
        assertEquals(-1, root.indexOfChild(skip))

        setting.effects = Effects.OFF
        storeSetting(app)
        sing(activity, 0.0)
        idle(6000)
        assertEquals("100%", scoreLabel(activity).text.toString())
        assertEquals(0, konfetti().size)
        // With effects off a 100% run adds no confetti, and festival-short stays at the one sent
        // earlier.
        assertEquals(1, sent("festival-short").size)
    }
}
