package com.daldavel.android.sightsinging.sightsing

import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.ColorStateList
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.ImageViewCompat
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.Key
import com.daldavel.android.sightsinging.MinorScale
import com.daldavel.android.sightsinging.Note
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.SwipeGestureListener
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.diagnostic.DiagnosticStepTransitionFragment
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getPlayStoreUrl
import com.daldavel.android.sightsinging.popups.KeyPickerFragment
import com.daldavel.android.sightsinging.popups.MinorScalePickerFragment
import com.daldavel.android.sightsinging.popups.TempoPickerFragment
import com.daldavel.android.sightsinging.popups.rate.AskForFeedbackFragment
import com.daldavel.android.sightsinging.popups.rate.AskForRatingFragment
import com.daldavel.android.sightsinging.popups.rate.RateMainFragment
import com.daldavel.android.sightsinging.report.ReportActivity
import com.daldavel.android.sightsinging.scorecontainer.ScoreContainerView
import com.daldavel.android.sightsinging.setting
import com.daldavel.android.sightsinging.setting.SettingsActivity
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.openUrl

class SightSingingActivity : EntitlementObserveActivity(),
    TempoPickerFragment.Callbacks,
    RateMainFragment.Callbacks,
    AskForRatingFragment.Callbacks,
    AskForFeedbackFragment.Callbacks,
    KeyPickerFragment.Callbacks,
    SwipeGestureListener.Receiver,
    DiagnosticReportFragment.Callbacks,
    DiagnosticStepTransitionFragment.Callbacks,
    MinorScalePickerFragment.Callbacks {

    private var isFlagged = false
    private var flaggedSheetAddedUnderNonFlaggedMode: FlaggedSheet? = null
    private val sightSingingRepository = SightSingingRepository.get()
    private var forceNewScore = false

    lateinit var scoreContainerView: ScoreContainerView
    private lateinit var micImage: ImageView
    private lateinit var flagSwitch: SwitchCompat
    private lateinit var flagSwitchImage: ImageView
    private lateinit var prevItemButton: ImageButton
    private lateinit var nextItemButton: ImageButton
    private lateinit var tempoEditButton: Button
    private lateinit var minorScaleEditButton: Button
    private lateinit var playButton: Button

    private var playButtonAvailable = true
    private var syllableHidden = false
    private var keyLabelHidden = false
    private lateinit var notes: List<Note>
    private lateinit var key: Key

    private fun setupMicImage() {
        val useMic = setting.useMic()
        if (useMic) {
            micImage.alpha = 1.0f
        } else {
            // Dimmed rather than hidden when the mic setting is off.
            micImage.alpha = 0.3f
        }
    }

    override fun onTempoSelected(tempo: Int) {
        setting.setActualTempo(tempo, applicationContext)
        storeSetting(applicationContext)
        scoreContainerView.clearAll()
        // Only the tempo changes. The notes, key, time and flag state are kept, and only the drawn
        // score is cleared first.
        setupScreen(newScore = false, keepSameKeyAndTime = true, sameFlaggedStatus = true)
    }

    override fun onMinorScaleSelected(minorScale: MinorScale) {
        setting.minorScale = minorScale
        storeSetting(applicationContext)
        moveToNextScore()
    }

    override fun onRateMainClosed(replyYes: Boolean) {
        // A yes leads to the rating prompt, and a no leads to the feedback prompt.
        if (replyYes) {
            val rateAskForRatingFragment = AskForRatingFragment()
            rateAskForRatingFragment.setCallbacks(this)
            rateAskForRatingFragment.show(supportFragmentManager, DIALOG_RATE_ASK_FOR_RATING)
        } else {
            val rateAskForFeedbackFragment = AskForFeedbackFragment()
            rateAskForFeedbackFragment.setCallbacks(this)
            rateAskForFeedbackFragment.show(supportFragmentManager, DIALOG_RATE_ASK_FOR_FEEDBACK)
        }
    }

    override fun onRateRequested() {
        val language = this.getLanguage()
        openUrl(getPlayStoreUrl(language), this)
    }

    override fun onFeedbackRequested() {
        val url = this.getString(R.string.request_url)
        openUrl(url, this)
    }

    override fun onDrillKeySelected(drillKey: Key) {
        setting.drillKey = drillKey
        storeSetting(applicationContext)

        resetScore(false)
        // Regenerates in the new drill key while keeping the time signature. The octave is set up
        // only when a score exists.
        val scoreGenerated = generateScore(newScore = true, keepSameKeyAndTime = true, transpose = true)
        if (!scoreGenerated) {
            displayFailedToGenerateScoreAlert()
        } else {
            setupOctave()
        }
    }

    /**
     * The default of 100f is a value the setting never normally holds, so it reads as "setting
     * absent" and is treated like the normal scale of 1.0.
     */
    private fun checkAndFixAnimatorDurationScale() {
        val durationScale = Settings.Global.getFloat(contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 100f)
        if (durationScale == 1.0f || durationScale == 100f) {
            return
        }
        // try to set the duration scale programmatically
        try {
            // ValueAnimator.setDurationScale is static, so it is invoked by reflection with a null
            // receiver. Any failure, including the method not existing, falls back to an alert
            // asking the user to change the system setting.
            val valueAnimatorClass = ValueAnimator::class.java
            valueAnimatorClass.getMethod("setDurationScale", java.lang.Float.TYPE).invoke(null, 1.0f)
        } catch (_: Throwable) {
            displayAlertDialog(this, R.string.animator_duration_scale_alert_title, R.string.animator_duration_scale_alert_content)
        }
    }

    private fun displayFailedToGenerateScoreAlert() {
        var positiveButtonCallback: () -> Unit = { moveToSettingSection() }
        @StringRes val alertContentId: Int
        // In these guided modes the settings screen cannot fix generation, so the positive button
        // finishes this activity instead.
        if (setting.inFlaggedMode() || setting.inDiagnosticMode() || setting.inTrainingMode() || setting.inStepsCourseMode()) {
            alertContentId = R.string.score_generation_failed_to_previous_section_alert_content
            positiveButtonCallback = { finish() }
        } else {
            alertContentId = R.string.score_generation_failed_alert_content
        }
        displayAlertDialog(this, R.string.score_generation_failed_alert_title, alertContentId, positiveButtonCallback)
    }

    private fun moveToReportSection() {
        forceNewScore = true
        val reportIntent = Intent(this, ReportActivity::class.java)
        startActivity(reportIntent)
    }

    private fun moveToSettingSection() {
        forceNewScore = true
        val settingsIntent = Intent(this, SettingsActivity::class.java)
        startActivity(settingsIntent)
    }

    private fun flagSwitchValueChanged(isChecked: Boolean) {
        // called when flag switch value is changed

        val setting = setting
        var flagSwitchNeedsUpdate = false

        // Both branches compare against isFlagged, so a change event fired when updateFlagSwitch
        // sets isChecked to the value it already tracks does nothing.
        if (isChecked && !isFlagged) {
            // need to add flagged sheet
            if (setting.inFlaggedMode()) {
                // just mark it as being not removed
                val flaggedSheet = sightSingingRepository.flaggedSheetInSession!!
                flaggedSheet.toBeRemoved = false
                flagSwitchNeedsUpdate = true
            } else {
                // limit total flagged sheets to 999
                if (sightSingingRepository.flaggedSheetsInSession.size >= 999) {
                    val title = this.resources.getString(R.string.max_flagged_sheet_count_reached_alert_title)
                    val content = this.resources.getString(R.string.max_flagged_sheet_count_reached_alert_content)
                    displayAlertDialog(this, title, content)
                    flagSwitchNeedsUpdate = false
                } else {
                    // create and add the flagged sheet
                    val flaggedLevel = setting.actualLevel()
                    val reportLevel = setting.determineReportLevel()
                    val flaggedIsMajor = setting.actualIsMajor()
                    val flaggedMinor = setting.actualMinorScale()
                    val flaggedTimeSignature = setting.actualTimeSignature()
                    val flaggedBarsCount = setting.actualBarsCount()
                    val flaggedTempo = setting.actualTempo()
                    val flaggedClef = setting.actualClef()

                    // Captures the current key and notes plus the effective settings, so the sheet
                    // can later be replayed as it was shown.
                    val newFlaggedSheet = FlaggedSheet(flaggedLevel, reportLevel, key, flaggedIsMajor,
                        flaggedMinor, flaggedTimeSignature, flaggedBarsCount, flaggedTempo, flaggedClef, notes)
                    sightSingingRepository.flaggedSheetsInSession.add(newFlaggedSheet)
                    // remember the newly created flagged sheet
                    flaggedSheetAddedUnderNonFlaggedMode = newFlaggedSheet

                    flagSwitchNeedsUpdate = true
                }
            }
            if (flagSwitchNeedsUpdate) {
                isFlagged = true
                // If first time to use the flag switch, show explanation
                if (!setting.isFlagSwitchAlreadyUsed) {
                    displayAlertDialog(this, null, R.string.flag_switch_alert_content)
                    setting.isFlagSwitchAlreadyUsed = true
                    storeSetting(applicationContext)
                }
            }
            updateFlagSwitch()
        } else if (!isChecked && isFlagged) {
            // need to remove the flagged sheet
            if (setting.inFlaggedMode()) {
                // just set it as being removed
                val flaggedSheet = sightSingingRepository.flaggedSheetInSession!!
                flaggedSheet.toBeRemoved = true
            } else {
                // remove the created flagged sheet
                sightSingingRepository.flaggedSheetsInSession.remove(flaggedSheetAddedUnderNonFlaggedMode!!)
                flaggedSheetAddedUnderNonFlaggedMode = null
            }
            isFlagged = false
            updateFlagSwitch()
        }
    }

    private fun updateFlagSwitch() {
        // The icon is tinted yellow at 0.8 alpha when flagged and grey at 0.4 when not, and the
        // switch is synced to match.
        val colorAlpha = if (isFlagged) 0.8 else 0.4
        @ColorRes val colorId = if (isFlagged) R.color.royalYellowColor else R.color.lightGrayColor
        @ColorInt val color = getColorWithAlpha(this, colorId, colorAlpha)
        ImageViewCompat.setImageTintList(flagSwitchImage, ColorStateList.valueOf(color))
        flagSwitch.isChecked = isFlagged
    }

    private fun updateFlaggedModeUI() {
        prevItemButton.visibility = View.VISIBLE
        nextItemButton.visibility = View.VISIBLE
        // enable all buttons
        prevItemButton.isEnabled = true
        prevItemButton.alpha = 1.0f
        nextItemButton.isEnabled = true
        nextItemButton.alpha = 1.0f

        // disable the buttons if there's only one flagged sheet in this session
        if (sightSingingRepository.flaggedSheetsInSession.size == 1) {
            prevItemButton.isEnabled = false
            prevItemButton.alpha = 0.3f
            nextItemButton.isEnabled = false
            nextItemButton.alpha = 0.3f
        }
    }

    private val flaggedSheetCountString: String
        get() {
            val flaggedSheets = sightSingingRepository.flaggedSheetsInSession
            // A zero-based index of 1 in a list of 3 gives "2 / 3". The string is empty when the
            // current sheet is not in the list.
            val index = flaggedSheets.indexOf(sightSingingRepository.flaggedSheetInSession)
            return if (index >= 0) {
                String.format("%d / %d", index + 1, flaggedSheets.size)
            } else ""
        }

    private val nextFlaggedSheet: FlaggedSheet?
        get() {
            val flaggedSheets = sightSingingRepository.flaggedSheetsInSession
            val currentIndex = flaggedSheets.indexOf(sightSingingRepository.flaggedSheetInSession)
            return if (currentIndex >= 0) {
                val nextIndex = currentIndex + 1
                // Wraps around: with 3 sheets, index 2 moves to index 0. Returns null when the
                // current sheet is not in the list.
                if (nextIndex < flaggedSheets.size) flaggedSheets[nextIndex] else flaggedSheets.first()
            } else null
        }

    private val previousFlaggedSheet: FlaggedSheet?
        get() {
            val flaggedSheets = sightSingingRepository.flaggedSheetsInSession
            val currentIndex = flaggedSheets.indexOf(sightSingingRepository.flaggedSheetInSession)
            return if (currentIndex >= 0) {
                val previousIndex = currentIndex - 1
                // Wraps around: index 0 moves to the last sheet.
                if (previousIndex >= 0) flaggedSheets[previousIndex] else flaggedSheets.last()
            } else null
        }

    private fun updateDiagnosticModeUI() {
        // sets up UI for diagnostic mode

        tempoEditButton.visibility = View.INVISIBLE
        minorScaleEditButton.visibility = View.INVISIBLE
        // Playback, tempo and minor-scale edits are unavailable, and syllables and key labels are
        // hidden while in diagnostic mode.
        playButtonAvailable = false
        playButton.isEnabled = playButtonAvailable
        playButton.alpha = 0.3f

        syllableHidden = true
        keyLabelHidden = true
    }

    companion object {
        private const val DIALOG_RATE_ASK_FOR_RATING = "DialogRateAskForRating"
        private const val DIALOG_RATE_ASK_FOR_FEEDBACK = "DialogRateAskForFeedback"
    }
}
