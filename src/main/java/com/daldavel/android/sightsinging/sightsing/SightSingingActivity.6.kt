package com.daldavel.android.sightsinging.sightsing

import android.graphics.Typeface
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TodaysTrainingAdapterSmall
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.storeSetting

// initializeUI sets up the screen: it finds the views, attaches their listeners, applies the
// mic volume, and adjusts fonts for the current language.
class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks, RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks, AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks, SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks, DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    /**
     * Internal fields can be read by other classes in this module; the private ones are reached
     * only through this activity.
     */
    internal lateinit var scoreContainerView: ScoreContainerView
    private lateinit var startButton: Button
    private lateinit var resetButton: Button
    private lateinit var nextButton: Button
    private lateinit var playButton: Button
    internal lateinit var octaveHigherControl: RadioGroup
    internal lateinit var octaveLowerControl: RadioGroup
    private lateinit var modeControl: RadioGroup
    private lateinit var gradeNotStoredLabel: TextView
    private lateinit var medalImage: ImageView
    private lateinit var scoreLabel: TextView
    private lateinit var nextItemButton: ImageButton
    private lateinit var prevItemButton: ImageButton
    private lateinit var tonicButton: Button
    private lateinit var transposeButton: Button
    private lateinit var instrumentShiftIndicator: TextView
    private lateinit var flagSwitch: SwitchCompat
    private lateinit var flagSwitchImage: ImageView
    private lateinit var keyLabel1: TextView
    private lateinit var keyLabel2: TextView
    internal lateinit var tempoContainerView: View
    private lateinit var tempoEditButton: Button
    private lateinit var minorScaleContainerView: View
    private lateinit var minorScaleEditButton: Button
    private lateinit var levelAverageScoreTitleLabel: TextView
    private lateinit var levelAverageScoreLabel: TextView
    private lateinit var levelPassMarkScoreTitleLabel: TextView
    internal lateinit var levelInfoContainer: LinearLayout
    internal lateinit var levelLabel: TextView
    private lateinit var micImage: ImageView
    private lateinit var micSeekBar: SeekBar
    private lateinit var tempoLabel: TextView
    private lateinit var minorScaleLabel: TextView
    private lateinit var todaysTrainingRecyclerView: RecyclerView
    /**
     * Handed to scoreContainerView.initialize at the end of initializeUI.
     */
    private var savedIndicatorBarIndex = 0

    /**
     * Must run before any lateinit field here is read; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private fun initializeUI() {
        scoreContainerView = binding.scoreContainerView

        startButton = binding.startButton
        resetButton = binding.resetButton
        nextButton = binding.nextButton
        playButton = binding.playButton
        tonicButton = binding.tonicButton
        startButton.setOnClickListener { startButtonClicked() }
        resetButton.setOnClickListener { resetButtonClicked() }
        nextButton.setOnClickListener { nextButtonClicked() }
        playButton.setOnClickListener { playButtonClicked() }
        tonicButton.setOnClickListener { tonicButtonClicked() }

        // Initialize RadioGroups with checked change listeners
        octaveHigherControl = findViewById(R.id.octave_higher_control)
        octaveLowerControl = findViewById(R.id.octave_lower_control)
        // Only checkedId is forwarded; the group argument is unused.
        octaveHigherControl.setOnCheckedChangeListener { group, checkedId ->
            octaveHigherValueChanged(checkedId)
        }
        octaveLowerControl.setOnCheckedChangeListener { group, checkedId ->
            octaveLowerValueChanged(checkedId)
        }

        micImage = binding.micImage
        micSeekBar = binding.micSeekBar
        // The setting holds the mic volume as a fraction while the slider runs 0 to 100, so 0.75
        // shows as 75; toInt truncates, so 0.756 shows as 75.
        micSeekBar.progress = (setting.micVolume * 100.0f).toInt()
        micSeekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            // Caches the latest slider position so the setting is written once on release rather
            // than on every drag step.
            var seekBarValue = 0
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekBarValue = progress
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Float division turns the slider value back into a fraction, for example 75
                // becomes 0.75.
                setting.micVolume = seekBarValue / 100.0f
                // Persisted before the mic image refresh, so the icon reflects the stored volume.
                storeSetting(applicationContext)
                setupMicImage()
            }
        })

        prevItemButton = binding.prevItemButton
        nextItemButton = binding.nextItemButton

        prevItemButton.setOnClickListener { prevItemButtonClicked() }
        nextItemButton.setOnClickListener { nextItemButtonClicked() }

        levelLabel = binding.levelLabel

        tempoLabel = binding.tempoLabel
        tempoContainerView = binding.tempoContainer
        tempoEditButton = binding.tempoEditButton
        tempoEditButton.setOnClickListener {
            // The picker is seeded from actualTempo() rather than a stored field, so it opens at
            // the tempo the setting computes.
            val fragment = TempoPickerFragment.newInstance(setting.actualTempo())
            fragment.setCallbacks(this@SightSingingActivity)
            // The tag names this dialog in supportFragmentManager; the key and minor scale pickers
            // use their own tags.
            fragment.show(supportFragmentManager, "DialogTempo")
        }

        transposeButton = binding.transposeButton
        transposeButton.setOnClickListener {
            val fragment = KeyPickerFragment.newInstance(setting.drillKey)
            fragment.setCallbacks(this)
            fragment.show(supportFragmentManager, "DialogDrillKey")
        }
        instrumentShiftIndicator = binding.instrumentShiftIndicator

        flagSwitch = binding.flagSwitch
        // Forwards only the new checked state.
        flagSwitch.setOnCheckedChangeListener { buttonView, isChecked -> flagSwitchValueChanged(isChecked) }

        flagSwitchImage = binding.flagSwitchImage

        keyLabel1 = binding.keyLabel1
        keyLabel2 = binding.keyLabel2

        minorScaleContainerView = binding.minorScaleContainer
        minorScaleLabel = binding.minorScaleLabel
        minorScaleEditButton = binding.minorScaleEditButton
        minorScaleEditButton.setOnClickListener {
            val fragment = MinorScalePickerFragment.newInstance(setting.minorScale)
            fragment.setCallbacks(this)
            fragment.show(supportFragmentManager, "DialogMinorScale")
        }

        scoreLabel = binding.scoreLabel

        medalImage = binding.medalImage

        levelInfoContainer = binding.levelInfoContainer
        levelAverageScoreLabel = binding.levelAverageScoreLabel
        levelAverageScoreTitleLabel = binding.levelAverageScoreTitleLabel
        levelPassMarkScoreTitleLabel = binding.levelPassMarkScoreTitleLabel
        gradeNotStoredLabel = binding.gradeNotStoredLabel

        modeControl = findViewById(R.id.mode_control)
        modeControl.setOnCheckedChangeListener { group, checkedId ->
            modeValueChanged(checkedId)
        }

        todaysTrainingRecyclerView = binding.todaysTrainingRecyclerViewSmall
        // One span laid out horizontally gives a single scrolling row.
        todaysTrainingRecyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL)
        // The adapter receives setting.trainingData when the screen is set up.
        todaysTrainingRecyclerView.adapter = TodaysTrainingAdapterSmall(setting.trainingData)

        // adjust button fonts for the current language
        val languageCode = getLanguage(applicationContext)
        // Only Japanese and German get font overrides; every other language keeps the sizes and
        // typefaces from the layout.
        if (languageCode == "ja") {
            startButton.textSize = 17.0f
            resetButton.textSize = 17.0f
            nextButton.textSize = 17.0f
            playButton.textSize = 17.0f
            tonicButton.textSize = 17.0f
            startButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            resetButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            nextButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            playButton.typeface = Typeface.create("monospace", Typeface.BOLD)
            tonicButton.typeface = Typeface.create("monospace", Typeface.BOLD)

            // In Japanese the transpose button text is shrunk to 8 while the main buttons grow to
            // 17.
            transposeButton.textSize = 8.0f

            // The mode radio buttons have no fields, so they are looked up here only to resize
            // their text.
            findViewById<RadioButton>(R.id.radioButtonPractice).textSize = 14.0f
            findViewById<RadioButton>(R.id.radioButtonReal).textSize = 14.0f
        }
        else if (languageCode == "de") {
            startButton.textSize = 16.0f
            resetButton.textSize = 16.0f
            nextButton.textSize = 16.0f
            playButton.textSize = 16.0f
            tonicButton.textSize = 16.0f
            startButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            resetButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            nextButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            playButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            tonicButton.typeface = Typeface.create("sans-serif-condensed", Typeface.BOLD)
            tempoEditButton.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
            minorScaleEditButton.typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL)
        }

        // Runs after every view and listener above is assigned, and receives
        // savedIndicatorBarIndex, which stays 0 unless it is set elsewhere.
        scoreContainerView.initialize(this, savedIndicatorBarIndex)
    }

}
