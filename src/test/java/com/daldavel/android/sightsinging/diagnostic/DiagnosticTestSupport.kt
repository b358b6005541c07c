package com.daldavel.android.sightsinging.diagnostic

import android.Manifest
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.connectPdService
import com.daldavel.android.sightsinging.forgetViewModelFactory
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import org.puredata.core.PdBase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The setting store, the repository and androidx's view-model factory are process-wide singletons
 * that outlive a test's application: start each test from the new application's empty
 * preferences, its (unpaid) billing and no session.
 */
fun startFresh() {
    val app = RuntimeEnvironment.getApplication()
    forgetViewModelFactory()
    SettingStore.get().initSetting(app)
    SightSingingRepository.get().apply {
        flaggedSheetInSession = null
        diagnosticStepInSession = DiagnosticStep.NONE
        diagnosticSheetInSession = null
        trainingSheetInSession = null
    }
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    connectPdService()
}

/**
 * The alert shown last; the menu's own intro dialog, a plain Dialog, may open after it.
 */
fun latestAlertDialog(): AlertDialog =
    ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

private fun <T> SightSingingActivity.read(name: String): T =
    SightSingingActivity::class.java.getDeclaredField(name).run {
        isAccessible = true
        @Suppress("UNCHECKED_CAST")
        get(this@read) as T
    }

/**
 * Sings the exercise on screen through the stand-in microphone: each note the screen is grading
 * in tune, or silence throughout, then waits until the run and what follows it are over.
 */
fun singTheScore(activity: SightSingingActivity, inTune: Boolean) {
    PdBase.microphone = {
        val notes = activity.read<List<Note>>("notes")
        val graded = activity.read<List<Double>>("actualPitchValueInPeriod").size
        if (inTune && graded < notes.size) notes[graded].nPitch.toFloat() else 0f
    }
    activity.findViewById<Button>(R.id.start_button).performClick()
    val scoreLabel = activity.findViewById<TextView>(R.id.score_label)
    repeat(40) {
        if (scoreLabel.text.isNullOrEmpty()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
    // What follows a graded run is shown two seconds later.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500))
}
