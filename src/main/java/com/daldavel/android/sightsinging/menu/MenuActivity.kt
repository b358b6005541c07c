/*
 * Runs the app's main menu screen, from which the user starts each practice mode. onCreate binds
 * the views and wires click listeners; most of them either start another activity or show a dialog
 * fragment. A LiveData observer on the repository's flagged sheets keeps the flag button and a
 * mutable session copy of those sheets current. Before SightSingingActivity is launched, the code
 * fills the repository's session fields (the flagged sheet, the diagnostic clef and step, or the
 * training sheet). onResume reloads the settings, clears session state for whichever mode the user
 * just left, refreshes counters and badges, and about 100 ms later shows the intro or assistant
 * dialog.
 */
package com.daldavel.android.sightsinging.menu

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.daldavel.android.sightsinging.Clef
import com.daldavel.android.sightsinging.DiagnosticReport
import com.daldavel.android.sightsinging.DiagnosticStep
import com.daldavel.android.sightsinging.EntitlementObserveActivity
import com.daldavel.android.sightsinging.MAX_FLAGGED_SHEETS_COUNT
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.appInfo.AppInfoActivity
import com.daldavel.android.sightsinging.database.SightSingingRepository
import com.daldavel.android.sightsinging.database.flaggedsheets.FlaggedSheet
import com.daldavel.android.sightsinging.databinding.ActivityMenuBinding
import com.daldavel.android.sightsinging.diagnostic.ClefPickerFragment
import com.daldavel.android.sightsinging.diagnostic.getDiagnosticReportData
import com.daldavel.android.sightsinging.diagnostic.report.DiagnosticReportFragment
import com.daldavel.android.sightsinging.diagnostic.todaystraining.TodaysTrainingFragment
import com.daldavel.android.sightsinging.diagnostic.todaystraining.convertDiagnosticReportForTraining
import com.daldavel.android.sightsinging.diagnostic.todaystraining.getTrainingSheet
import com.daldavel.android.sightsinging.diagnostic.todaystraining.isTodaysTrainingAvailable
import com.daldavel.android.sightsinging.diagnostic.todaystraining.trainingScorePassMark
import com.daldavel.android.sightsinging.diagnostic.trainingplanlist.TrainingPlanFragment
import com.daldavel.android.sightsinging.displayAlertDialog
import com.daldavel.android.sightsinging.getColorWithAlpha
import com.daldavel.android.sightsinging.getLanguage
import com.daldavel.android.sightsinging.getSetting
import com.daldavel.android.sightsinging.getToolbarColor
import com.daldavel.android.sightsinging.getToolbarTextSize
import com.daldavel.android.sightsinging.handleOptionClick
import com.daldavel.android.sightsinging.notification.updateNotifications
import com.daldavel.android.sightsinging.popups.StreakFragment
import com.daldavel.android.sightsinging.popups.assistant.AssistantFragment
import com.daldavel.android.sightsinging.popups.assistant.loginAndGetMessage
import com.daldavel.android.sightsinging.popups.introduction.IntroFragment
import com.daldavel.android.sightsinging.report.ReportActivity
import com.daldavel.android.sightsinging.setting.SettingStore
import com.daldavel.android.sightsinging.setting.SettingsActivity
import com.daldavel.android.sightsinging.showFlashEffect
import com.daldavel.android.sightsinging.sightsing.SightSingingActivity
import com.daldavel.android.sightsinging.steps.CourseSelectorActivity
import com.daldavel.android.sightsinging.storeSetting
import com.daldavel.android.sightsinging.updateTodayCount
import java.util.Date

/**
 * The dialogs this screen shows call back into it through the two Callbacks interfaces, which is
 * how a clef choice or a training start comes back here.
 */
class MenuActivity: EntitlementObserveActivity(),
    ClefPickerFragment.Callbacks,
    TodaysTrainingFragment.Callbacks
{
    private lateinit var binding: ActivityMenuBinding
    private lateinit var toolbar: Toolbar
    private lateinit var sightSingingOption: ConstraintLayout
    // It is internal rather than private, so other code in the module can reach it; in this file
    // its background is flashed to point the user at the diagnostic test.
    internal lateinit var diagnosticOption: ConstraintLayout
    // This becomes true only after the intro dialog is shown. It is saved in onSaveInstanceState
    // and read back in onCreate, so a recreated activity does not show the intro a second time.
    private var hadIntroDialogInCurrentSession = false

    private lateinit var diagnosticButton: ConstraintLayout
    private lateinit var diagnosticButtonImage: ImageView

    private lateinit var diagnosticFaqButton: Button

    private lateinit var sightSingingFlag: ConstraintLayout
    private lateinit var sightSingingFlagImage: ImageView
    private lateinit var sightSingingFlagCount: TextView
    // The repository's session fields are how this screen hands the chosen flagged, diagnostic or
    // training sheet to SightSingingActivity.
    private val sightSingingRepository = SightSingingRepository.get()

    private lateinit var todaysTrainingOption: ConstraintLayout
    private lateinit var todaysTrainingCheckmark: ImageView

    private lateinit var stepsOption: ConstraintLayout
    private lateinit var featuredOption: ConstraintLayout

    private lateinit var greenItemCountLabel: TextView
    private lateinit var totalItemCountLabel: TextView

    private lateinit var appInfoOption: ConstraintLayout

    // Both fields stay null until onPrepareOptionsMenu runs, so onResume can pass a null
    // todayCountText to updateTodayCount.
    private var reportButton: MenuItem? = null
    private var todayCountText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setSystemBarColors()

        binding = ActivityMenuBinding.inflate(layoutInflater)
        setContentView(binding.root)

        toolbar = binding.toolbar
        val toolbarTitle = binding.toolbarTitle
        setSupportActionBar(toolbar)
        // Display an icon on the ActionBar
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setLogo(R.drawable.logo_action_bar)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
        toolbarTitle.text = getString(R.string.menu_section_name)
        toolbarTitle.textSize = getToolbarTextSize(applicationContext)
        // The title is shown by the custom toolbarTitle view, so the action bar's own title is
        // turned off to avoid showing it twice.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Keep the flag button and the session's flagged sheets in sync with the database.
        sightSingingRepository.getFlaggedSheets().observe(this) { flaggedSheets ->
            if (flaggedSheets != null) {
                updateFlagButton(flaggedSheets)
                // The session list is a separate mutable copy; onResume writes any changes in it
                // back through applyChangesInFlaggedSheetsInSessionToDatabase.
                sightSingingRepository.flaggedSheetsInSession = flaggedSheets.toMutableList()
            }
        }

        sightSingingOption = binding.sightsingingOption
        diagnosticOption = binding.diagnosticOption
        diagnosticFaqButton = binding.diagnosticFaqButton
        todaysTrainingOption = binding.todaysTrainingOption
        stepsOption = binding.stepsOption
        featuredOption = binding.featuredOption
        greenItemCountLabel = binding.greenItemCountLabel
        totalItemCountLabel = binding.totalItemCountLabel
        appInfoOption = binding.appInfoOption

        sightSingingOption.setOnClickListener {
            handleOptionClick(this, sightSingingOption.background as GradientDrawable) {
                startActivity(Intent(this, SightSingingActivity::class.java))
            }
        }

        diagnosticOption.setOnClickListener {
            handleOptionClick(this, diagnosticOption.background as GradientDrawable) {
                val setting = getSetting()
                // The gate applies only when isSettingEnabled() returns false. For example, with
                // diagnosticReportCount at 4 the clef picker opens, while at 5 or more the alert
                // is shown instead.
                if (!isSettingEnabled() && setting.diagnosticReportCount >= 5) {
                    val title = getString(R.string.setting_required_alert_title)
                    val message = getString(R.string.setting_required_alert_content_diagnostic_test)
                    displayAlertDialog(this, title, message)
                } else {
                    // Setting callbacks makes the picker call onClefSelected. After recreation the
                    // callbacks are attached again in the savedInstanceState block.
                    ClefPickerFragment().apply {
                        callbacks = this@MenuActivity
                    }.show(supportFragmentManager, DIALOG_DIAGNOSTIC_CLEF)
                }
            }
        }

        diagnosticFaqButton.setOnClickListener {
            TrainingPlanFragment().show(supportFragmentManager, DIALOG_TRAINING_PLAN)
        }

        todaysTrainingOption.setOnClickListener {
            val setting = getSetting()
            // Today's training is built from the diagnostic result. Without a result, the listener
            // returns before handleOptionClick, and pressing OK flashes the diagnostic option.
            if (setting.diagnosticReport == DiagnosticReport.NONE) {
                displayAlertDialog (
                    this, null,
                    message = R.string.training_mode_requires_diagnostic_test_alert_content,
                    callbackOnOkButton = { showFlashEffect(this, diagnosticOption.background as GradientDrawable) }
                )
                return@setOnClickListener
            }

            handleOptionClick(this, todaysTrainingOption.background as GradientDrawable) {
                if (isTodaysTrainingAvailable(isSettingEnabled(), setting)) {
                    // If notification permission is already granted, reminders are rescheduled
                    // now. Otherwise, on Android 13 and later, permission is requested, and
                    // onRequestPermissionsResult reschedules them once it is granted. The training
                    // dialog opens in either case.
                    if (ContextCompat.checkSelfPermission(
                            applicationContext,
                            Manifest.permission.POST_NOTIFICATIONS
                            ) == PackageManager.PERMISSION_GRANTED)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            updateNotifications(setting, applicationContext)
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                                REQUEST_CODE_POST_NOTIFICATIONS
                            )
                        } else {
                            // For Android versions earlier than Android.TIRAMISU (13),
                            // permissions are not explicitly granted by users at runtime.
                        }
                    }
                    // The plan name and stage count are copied onto trainingData before
                    // TodaysTrainingFragment is shown; they are not stored here.
                    val report = convertDiagnosticReportForTraining(setting.diagnosticReport)
                    val trainingData = setting.trainingData
                    val reportData = getDiagnosticReportData(report, this)
                    trainingData.planName = reportData.name
                    trainingData.totalStageCount = reportData.stages.size
                    TodaysTrainingFragment().apply {
                        callbacks = this@MenuActivity
                    }.show(supportFragmentManager, DIALOG_TODAYS_TRAINING)
                } else {
                    displayAlertDialog (
                        this,
                        R.string.setting_required_alert_title,
                        R.string.setting_required_alert_content_todays_training,
                    )
                }
            }
        }

        stepsOption.setOnClickListener {
            handleOptionClick(this, stepsOption.background as GradientDrawable) {
                startActivity(Intent(this, CourseSelectorActivity::class.java))
            }
        }

        featuredOption.setOnClickListener {
            handleOptionClick(this, featuredOption.background as GradientDrawable) {
                val intent = Intent(this, CourseSelectorActivity::class.java)
                // The two indexes are passed under the "featuredIndexes" extra for
                // CourseSelectorActivity to read.
                intent.putExtra("featuredIndexes", intArrayOf(15, 16))
                startActivity(intent)
            }
        }

        appInfoOption.setOnClickListener {
            // This option opens its activity directly, without going through handleOptionClick.
            startActivity(Intent(this, AppInfoActivity::class.java))
        }


        sightSingingFlag = binding.sightsingingFlag
        sightSingingFlagImage = binding.sightsingingFlagImage
        sightSingingFlagCount = binding.sightsingingFlagCount

        sightSingingFlag.setOnClickListener {
            // With no flagged sheets the click does nothing; updateFlagButton also disables the
            // button in that case. Otherwise the session starts at the first flagged sheet, but
            // only when isSettingEnabled() returns true.
            if (sightSingingRepository.flaggedSheetsInSession.isNotEmpty()) {
                if (isSettingEnabled()) {
                    sightSingingRepository.flaggedSheetInSession = sightSingingRepository.flaggedSheetsInSession.first()
                    startActivity(Intent(this, SightSingingActivity::class.java))
                } else {
                    val title = getString(R.string.setting_required_alert_title)
                    val message = getString(R.string.setting_required_alert_content_flagged_mode)
                    displayAlertDialog(this, title, message)
                }
            }
        }

        diagnosticButton = binding.diagnosticButton
        diagnosticButtonImage = binding.diagnosticButtonImage
        diagnosticButton.setOnClickListener {
            val setting = getSetting()
            // In onResume this button is hidden for NONE and disabled for MASTER, so a click here
            // comes from any other report value.
            DiagnosticReportFragment.newInstance(setting.diagnosticReport, true, false)
                .show(supportFragmentManager, DIALOG_DIAGNOSTIC_REPORT)
        }

        // The featured label uses a smaller bold font when the language is Japanese.
        if (getLanguage(applicationContext) == "ja") {
            binding.featuredLabel.apply {
                textSize = 11f
                typeface = Typeface.DEFAULT_BOLD
            }
        }

        savedInstanceState?.apply {
            // The fragment manager recreates the clef picker on its own, but its callbacks field
            // comes back empty, so it is pointed at this activity again.
            hadIntroDialogInCurrentSession = getBoolean(BUNDLE_KEY_HAD_INTRO_DIALOG_IN_CURRENT_SESSION)

            (supportFragmentManager.findFragmentByTag(DIALOG_DIAGNOSTIC_CLEF) as ClefPickerFragment?)
                ?.callbacks = this@MenuActivity
        }

        // -- Permission --
        // Check the record permission.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.RECORD_AUDIO),
            REQUEST_CODE_RECORD_AUDIO
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(BUNDLE_KEY_HAD_INTRO_DIALOG_IN_CURRENT_SESSION, hadIntroDialogInCurrentSession)
    }

    private fun setSystemBarColors() {
        // These flags keep the system bars always translucent
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or
                // With these flags the layout extends under the status and navigation bars, which
                // are then tinted below.
                SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION

        // This mimics the ActionBar's background color. The resource that was specified in the
        // theme (colorPrimaryVariant_withFixedAlpha) doesn't work here, as it changes its alpha
        // value depending on Float.fraction(), whereas the ActionBar is always translucent
        val colorPrimaryVariant: Int =
            getColor(R.color.colorPrimaryVariant_withHalfwayFixedAlpha)
        window.statusBarColor = colorPrimaryVariant
        window.navigationBarColor = colorPrimaryVariant
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the notification request is handled. grantResults can be empty when the request is
        // interrupted, which is why it is checked before index 0 is read.
        when (requestCode) {
            REQUEST_CODE_POST_NOTIFICATIONS -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission was granted.
                    val setting = getSetting()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        updateNotifications(setting, applicationContext)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Settings are reloaded on every resume, so changes made in another activity are picked up
        // before they are read below.
        SettingStore.get().initSetting(applicationContext)

        // Clean up.
        val setting = getSetting()
        // Only the first matching mode is cleaned up, checked in the order flagged, diagnostic,
        // training.
        when {
            setting.inFlaggedMode() -> {
                sightSingingRepository.applyChangesInFlaggedSheetsInSessionToDatabase()
                sightSingingRepository.clearFlaggedSheetsInSession()
            }
            setting.inDiagnosticMode() -> {
                sightSingingRepository.diagnosticStepInSession = DiagnosticStep.NONE
                sightSingingRepository.diagnosticSheetInSession = null
            }
            setting.inTrainingMode() -> {
                val trainingData = setting.trainingData
                // The training step moves on only when the current step's score reaches
                // trainingScorePassMark. A lower score leaves step unchanged, so the same step is
                // offered again.
                if (trainingData.getCurrentStepScore() >= trainingScorePassMark) {
                    trainingData.step += 1
                    storeSetting(applicationContext)
                }
                sightSingingRepository.trainingSheetInSession = null
            }
        }

        // Check the time stamp.
        val convertedReport = convertDiagnosticReportForTraining(setting.diagnosticReport)
        val report = getDiagnosticReportData(convertedReport, this)
        // checkDate is passed the current plan name. The storeSetting call that follows saves
        // whatever this method has changed so far.
        setting.trainingData.checkDate(report.name)

        storeSetting(applicationContext)

        // The toolbar colour and today's count are refreshed here so that changes made while
        // another activity was on top appear on return.
        toolbar.setBackgroundColor(getToolbarColor(applicationContext))
        updateTodayCount(todayCountText, applicationContext)

        // Step masters
        setting.levelManager.apply {
            // The two labels together read as green items over total items across all courses, for
            // example "12" followed by " / 40".
            greenItemCountLabel.text = getTotalGreenItemCountWithAllCourses().toString()
            totalItemCountLabel.text = " / " + getTotalItemCountWithAllCourses().toString()
        }

        // Diagnostic button
        when (setting.diagnosticReport) {
            DiagnosticReport.NONE -> {
                diagnosticButton.visibility = View.INVISIBLE
            }
            DiagnosticReport.MASTER -> {
                diagnosticButton.visibility = View.VISIBLE
                diagnosticButton.isEnabled = false
                diagnosticButtonImage.apply {
                    // Tint, filter and alpha are reset because the same ImageView may have been
                    // tinted by the else branch on an earlier resume.
                    imageTintList = null
                    setImageResource(R.drawable.trophy_gold)
                    colorFilter = null
                    alpha = 1.0f
                }
            }
            else -> {
                diagnosticButton.visibility = View.VISIBLE
                diagnosticButton.isEnabled = true
                diagnosticButtonImage.apply {
                    imageTintList = ColorStateList.valueOf(ContextCompat.getColor(applicationContext, R.color.lightGrayColor))
                    setImageResource(R.drawable.diagnostic)
                    setColorFilter(ContextCompat.getColor(applicationContext, R.color.colorPrimaryDark))
                    alpha = 0.7f
                }
            }
        }

        // The checkmark is visible only when today's training is marked complete.
        todaysTrainingCheckmark = binding.todaysTrainingCheckmark
        todaysTrainingCheckmark.visibility =
            if (setting.trainingData.isTodayCompleted) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }

        // Display the intro dialog.
        Handler(Looper.getMainLooper()).apply {
            // The dialog is posted 100 ms later. It is skipped if the fragment manager has already
            // saved its state, because showing a dialog fragment then would throw.
            postDelayed({
                if (!supportFragmentManager.isStateSaved && !hadIntroDialogInCurrentSession) {
                    // Important: Show the intro dialog only once on the first entry.
                    if (!setting.isIntroAlreadyDisplayed) {
                        // On the first run the login date becomes now and the streak starts at 1,
                        // and no assistant message is shown in that pass.
                        setting.lastLoginDate = Date()
                        setting.consecutiveLoginDaysCount = 1

                        storeSetting(applicationContext)

                        IntroFragment.newInstance(true)
                            .show(supportFragmentManager, DIALOG_INTRO)

                        hadIntroDialogInCurrentSession = true
                    } else {
                        // Display the MessageDialog (assistant message) when a user logins.
                        val (message, loginDate, loginDaysCount) = loginAndGetMessage(
                            setting.lastLoginDate,
                            setting.consecutiveLoginDaysCount,
                            applicationContext
                        )
                            ?: return@postDelayed

                        setting.lastLoginDate = loginDate
                        setting.consecutiveLoginDaysCount = loginDaysCount

                        storeSetting(applicationContext)

                        AssistantFragment.newInstance(message, true)
                            .show(supportFragmentManager, DIALOG_ASSISTANT)
                    }
                }
            }, 100)
        }
    }

    // Up navigation simply closes this screen.
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.activity_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The report item uses a custom action view, so taps on it do not reach
        // onOptionsItemSelected by themselves; the listener below forwards them.
        reportButton = menu.findItem(R.id.report)
        todayCountText =
            reportButton?.actionView?.findViewById(R.id.today_count)
        updateTodayCount(todayCountText, applicationContext)

        reportButton?.actionView?.apply {
            this.setOnClickListener {
                onOptionsItemSelected(reportButton!!)
            }
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.report -> {
                startActivity(Intent(this, ReportActivity::class.java))
                true
            }
            R.id.setting -> {
                startActivity(Intent(this, SettingsActivity::class.java))
                true
            }
            R.id.streak -> {
                // The streak dialog shows the stored count of consecutive login days.
                StreakFragment
                    .newInstance(getSetting().consecutiveLoginDaysCount)
                    .show(supportFragmentManager, DIALOG_STREAK)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    // An empty list disables the button and shows a grey "0". One to MAX_FLAGGED_SHEETS_COUNT
    // sheets show a yellow count, and any higher count shows "--". For example, 3 sheets give a
    // yellow "3".
    private fun updateFlagButton(flaggedSheets: List<FlaggedSheet>) {
        val flagButtonColor: Int
        val flaggedCount: String
        when (flaggedSheets.size) {
            0 -> {
                sightSingingFlag.isEnabled = false

                flagButtonColor = getColorWithAlpha(this, R.color.lightGrayColor, 0.9)
                flaggedCount = "0"
            }
            else -> {
                sightSingingFlag.isEnabled = true

                flagButtonColor = getColorWithAlpha(this, R.color.royalYellowColor, 0.8)
                flaggedCount = if (flaggedSheets.size > MAX_FLAGGED_SHEETS_COUNT) {
                    "--"
                } else {
                    flaggedSheets.size.toString()
                }
            }
        }

        ImageViewCompat.setImageTintList(sightSingingFlagImage, ColorStateList.valueOf(flagButtonColor))
        sightSingingFlagCount.setTextColor(flagButtonColor)
        sightSingingFlagCount.text = flaggedCount
    }

    companion object {
        /**
         * Request codes that tell apart the permission results arriving in
         * onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_RECORD_AUDIO = 0
        private const val REQUEST_CODE_POST_NOTIFICATIONS = 1
    }

    // The clef and DiagnosticStep.ONE are stored in the repository's session fields before
    // SightSingingActivity starts. The picker's Dialog is then closed if it is still attached.
    override fun onClefSelected(clef: Clef) {
        sightSingingRepository.apply {
            diagnosticClef = clef
            diagnosticStepInSession = DiagnosticStep.ONE
        }
        startActivity(Intent(this, SightSingingActivity::class.java))

        // Dismiss the clef picker if it is still shown.
        val dialog = supportFragmentManager.findFragmentByTag(DIALOG_DIAGNOSTIC_CLEF) as ClefPickerFragment?
        dialog?.dialog?.dismiss()
    }

    // Implement the TodaysTrainingFragment.Callbacks interface.
    override fun onTodaysTrainingStarted() {
        // The training sheet comes from the converted diagnostic report at trainingData's current
        // stage. It is stored in the repository before SightSingingActivity starts.
        val setting = getSetting()
        val trainingData = setting.trainingData
        val convertedReport = convertDiagnosticReportForTraining(setting.diagnosticReport)
        sightSingingRepository.trainingSheetInSession = getTrainingSheet(convertedReport, trainingData.stage)
        startActivity(Intent(this, SightSingingActivity::class.java))
    }
}

/**
 * Fragment tags used with show(). The clef picker's tag is also used to find an existing picker
 * after recreation and on selection.
 */
private const val DIALOG_INTRO = "DialogIntro"
private const val DIALOG_STREAK = "DialogStreak"
private const val DIALOG_ASSISTANT = "DialogAssistant"
private const val DIALOG_DIAGNOSTIC_REPORT = "DialogDiagnosticReport"
private const val DIALOG_TODAYS_TRAINING = "DialogTodaysTraining"
private const val DIALOG_TRAINING_PLAN = "DialogTrainingPlan"
private const val DIALOG_DIAGNOSTIC_CLEF = "DialogDiagnosticClef"
/**
 * Bundle key under which hadIntroDialogInCurrentSession is saved and restored.
 */
private const val BUNDLE_KEY_HAD_INTRO_DIALOG_IN_CURRENT_SESSION = "hadIntroDialogInCurrentSession"
