package com.daldavel.android.sightsinging.sightsing

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GestureDetectorCompat
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.updateTodayCount
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks
{

    private lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView
    private var todayCountText: TextView? = null
    private lateinit var key: Key
    private lateinit var notes: List<Note>
    private var forceNewScore: Boolean = false
    private var sameFlaggedStatus: Boolean = false
    private var actualPitchValueInPeriod: MutableList<Double> = mutableListOf()
    private var cutoffBarsCount: Int = 0
    private var cutoffNotesCount: Int = 0
    private var resultedPitchValuesForHalfNoteInPeriod: MutableMap<Int, MutableList<Double>> = mutableMapOf()
    private lateinit var scoreContainerView: ScoreContainerView
    private var syllableHidden = false
    private var keyLabelHidden = false
    private var savedIndicatorBarIndex = 0
    private var scoreLabelRendered = false
    private lateinit var swipeGestureDetector: GestureDetectorCompat

    private lateinit var reviewManager: ReviewManager

    private var newDiagnosticReport: DiagnosticReport? = null
    private var dialogToBeDisplayed: String? = null

    private val sightSingingRepository = SightSingingRepository.get()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        val view: View = binding.root
        setContentView(view)

        toolbar = binding.toolbar
        toolbarTitle = binding.toolbarTitle
        setSupportActionBar(toolbar)
        toolbarTitle.text = toolbar.title
        toolbarTitle.textSize = getToolbarTextSize(applicationContext)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // A fresh start begins at bar 0. A restore overwrites this below.
        savedIndicatorBarIndex = 0

        val resultedPitchValuesForHalfNoteInPeriodType: Type =
            object: TypeToken<MutableMap<Int, MutableList<Double>>>() {}.type

        if (savedInstanceState == null) {
            forceNewScore = true
            sameFlaggedStatus = false

        } else {
            // The key is written on every save, so a bundle from onSaveInstanceState always holds
            // it; the assertion relies on that.
            key = Key.fromString(savedInstanceState.getString("key"))!!
            // Notes are only saved when the list is not empty.
            notes = savedInstanceState.getParcelableArrayList<Note>("notes")?.toList() ?: emptyList()

            // Pitch values are narrowed to Float on save, so restored values carry only float
            // precision.
            val temp = savedInstanceState.getFloatArray("actualPitchValueInPeriod")!!.map{ it.toDouble() }
            actualPitchValueInPeriod = temp.toMutableList()

            // A Bundle cannot hold this map directly, so it travels as JSON; the TypeToken keeps
            // the Int keys and Double lists through parsing.
            resultedPitchValuesForHalfNoteInPeriod =
                Gson().fromJson(savedInstanceState.getString("resultedPitchValuesForHalfNoteInPeriod"),
                    resultedPitchValuesForHalfNoteInPeriodType)

            cutoffBarsCount = savedInstanceState.getInt("cutoffBarsCount")
            cutoffNotesCount = savedInstanceState.getInt("cutoffNotesCount")
            savedIndicatorBarIndex = savedInstanceState.getInt("indicatorBarIndex")
            syllableHidden = savedInstanceState.getBoolean("syllableHidden")
            keyLabelHidden = savedInstanceState.getBoolean("keyLabelHidden")
            scoreLabelRendered = savedInstanceState.getBoolean("scoreLabelRendered")
            // This int is written only when a report exists; when it is absent, getInt returns 0
            // and that 0 is passed to fromInt.
            newDiagnosticReport = DiagnosticReport.fromInt(savedInstanceState.getInt("newDiagnosticReport"))
            dialogToBeDisplayed = savedInstanceState.getString("dialogToBeDisplayed")

            // A restored screen keeps its score; sameFlaggedStatus is passed to setupScreen only
            // on the next onResume and then cleared.
            forceNewScore = false
            sameFlaggedStatus = true

            // Reattach callbacks to dialogs restored by the fragment manager.
            val fragTempo = supportFragmentManager
                .findFragmentByTag("DialogTempo") as TempoPickerFragment?
            fragTempo?.setCallbacks(this)

            val fragRateMain = supportFragmentManager
                .findFragmentByTag("DialogRateMain") as RateMainFragment?
            fragRateMain?.setCallbacks(this)
            val fragRateAskForRating = supportFragmentManager
                .findFragmentByTag("DialogRateAskForRating") as AskForRatingFragment?
            fragRateAskForRating?.setCallbacks(this)
            val fragRateAskForFeedback = supportFragmentManager
                .findFragmentByTag("DialogRateAskForFeedback") as AskForFeedbackFragment?
            fragRateAskForFeedback?.setCallbacks(this)

            val fragDiagnosticReport = supportFragmentManager
                .findFragmentByTag("DialogDiagnosticReport") as DiagnosticReportFragment?
            fragDiagnosticReport?.setCallbacks(this)

            val fragDiagnosticStepTransition = supportFragmentManager
                .findFragmentByTag("DialogDiagnosticStepTransition") as DiagnosticStepTransitionFragment?
            fragDiagnosticStepTransition?.setCallbacks(this)
        }

        // Swipes are sent back to this activity through its SwipeGestureListener.Receiver methods.
        swipeGestureDetector = GestureDetectorCompat(this, SwipeGestureListener(this))

        reviewManager = ReviewManagerFactory.create(this)

        initializeUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("key", key.value)
        // An empty list is not written. The restore path falls back to an empty list when the
        // entry is missing.
        if (notes.isNotEmpty()) {
            outState.putParcelableArrayList("notes", notes as ArrayList<Note>)
        }
        val temp = actualPitchValueInPeriod.map{ it.toFloat() }.toFloatArray()
        outState.putFloatArray("actualPitchValueInPeriod", temp)
        outState.putString("resultedPitchValuesForHalfNoteInPeriod",
            Gson().toJson(resultedPitchValuesForHalfNoteInPeriod))
        outState.putInt("cutoffBarsCount", cutoffBarsCount)
        outState.putInt("cutoffNotesCount", cutoffNotesCount)
        // The indicator position is read from the live view, not from savedIndicatorBarIndex, so
        // the bar shown at save time is what gets restored.
        outState.putInt("indicatorBarIndex", scoreContainerView.getIndicatorBarIndex())
        outState.putBoolean("syllableHidden", syllableHidden)
        outState.putBoolean("keyLabelHidden", keyLabelHidden)
        outState.putBoolean("scoreLabelRendered", scoreLabelRendered)
        if (newDiagnosticReport != null) {
            outState.putInt("newDiagnosticReport", newDiagnosticReport!!.value)
        }
        outState.putString("dialogToBeDisplayed", dialogToBeDisplayed)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == 0) {
            // An empty result array means the request was cancelled, so it counts as a denial.
            // Without the permission the screen cannot work, so it closes and initPd is never
            // reached.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                val message: String = getString(R.string.record_audio_permission_error_message)
                Toast.makeText(applicationContext, message,
                    Toast.LENGTH_LONG).show()
                Log.e("SightSingingActivity", message)
                finish()
                return
            }

            initPd()
        }
    }

    // Only the steps course UI depends on this change. Other modes ignore it.
    override fun isSettingEnabledUpdated() {
        if (setting.inStepsCourseMode()) {
            updateStepsCourseUI()
        }
    }

    override fun onResume() {
        super.onResume()

        initPdService()

        updateTodayCount(todayCountText, applicationContext)

        val settingStore = SettingStore.get()
        settingStore.initSetting(applicationContext)

        // The flag applies to one setup only, so it is reset straight away and later resumes run
        // without it.
        setupScreen(false, false, sameFlaggedStatus)
        sameFlaggedStatus = false

            // Dialogs waiting from before recreation are shown here, once the screen is set up.
            // Clearing the tag keeps a later resume from showing the dialog again. An unknown tag
            // is only logged.
            when (dialogToBeDisplayed) {
                null -> {}

                "DialogDiagnosticReport" -> {
                    showDiagnosticReportDialog(newDiagnosticReport)
                    dialogToBeDisplayed = null
                }

                "DialogDiagnosticStepTransition" -> {
                    showDiagnosticStepTransitionDialog()
                    dialogToBeDisplayed = null
                }

                else -> {
                    Log.w("SightSingingActivity", "[Warning] The flow should not come to here.")
                }
            }

    }

    override fun onPause() {
        super.onPause()

        // Playback stops before the audio engine is torn down. Flagged-sheet changes from this
        // session are then written to the database.
        stop()

        cleanupPd()

        sightSingingRepository.applyChangesInFlaggedSheetsInSessionToDatabase()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Scale mode is cleared and stored before finishing, so the next launch does not start in
        // it.
        setting.scaleMode = false
        storeSetting(applicationContext)

        finish()

        return true
    }
}
