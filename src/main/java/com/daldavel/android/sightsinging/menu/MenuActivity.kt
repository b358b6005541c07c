package com.daldavel.android.sightsinging.menu

import android.content.Intent
import android.os.Bundle
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import com.daldavel.android.sightsinging.R
import com.daldavel.android.sightsinging.databinding.ActivityMenuBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The amount of time needed to set up after the activity is created, in seconds.
 */
private const val MENU_ACTIVITY_SETUP_TIME = 0.1

/**
 * Menu screen. Its setup runs only while the view model reports it is not yet initialized, so a
 * view model kept across recreation skips the whole block.
 */
class MenuActivity : AppCompatActivity() {
    private val menuViewModel: MenuViewModel by viewModels()
    private lateinit var binding: ActivityMenuBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Every step below, including inflating the layout and setting listeners, sits inside this
        // check. Once isInitialized is true, later onCreate calls leave the screen as it was.
        if (!menuViewModel.isInitialized.get()) {

            // Check if we are supposed to do the first time setup
            if (intent.hasCategory(FirstTimeSetupActivity.FIRST_TIME_SETUP_CATEGORY) &&
                savedInstanceState?.getBoolean(BUNDLE_KEY_HAD_INTRO_DIALOG_IN_CURRENT_SESSION)
                != true
            ) {
                val intent = Intent(this, FirstTimeSetupActivity::class.java)
                // When the first-time setup screen is launched, this activity marks itself
                // initialized and returns before any layout is inflated, so binding is never
                // assigned on this path.
                if (FIRST_TIME_SETUP_IS_SOFT_RESET.launchIntentWithIsSoftResetOption(
                    intent,
                    this
                )
            ) {
                    // Set before returning because onSaveInstanceState stores this flag. A
                    // recreated activity then finds true in the bundle and does not launch the
                    // setup screen a second time.
                    menuViewModel.isInitialized.set(true)
                    return
                }
            }

            setSystemBarColors()

            binding = ActivityMenuBinding.inflate(layoutInflater)
            setContentView(binding.root)

            // Register a receiver for intents from the foreground service
            ForegroundServiceIntentsReceiver.registerReceiver(this)

            setUpActionBar()

            if (menuViewModel.setting.isDoneMenuActivitySetup.get().not()) {
                // Run this in the background if the app run for the very first time.
                // We are running this here instead of with MenuViewModel setup step
                // because we need the MENU_ACTIVITY_SETUP_TIME_COUNTER.
                CoroutineScope(Dispatchers.Default).launch {
                    menuViewModel.checkForUpdates(this@MenuActivity)
                    // Waits MENU_ACTIVITY_SETUP_TIME_COUNTER times MENU_ACTIVITY_SETUP_TIME
                    // converted to milliseconds. toLong() drops any fraction of a millisecond.
                    delay((MENU_ACTIVITY_SETUP_TIME_COUNTER *
                            DateTimeLib.convertSecondsToMilliseconds(MENU_ACTIVITY_SETUP_TIME)).toLong())
                    // The done flag is set only after the update check and the delay finish. If
                    // the coroutine never gets this far, the check runs again on the next launch.
                    // The scope is not tied to this activity, so it keeps running after the
                    // activity is destroyed.
                    menuViewModel.setting.isDoneMenuActivitySetup.set(true)
                }
            }

            setUpFragments(savedInstanceState)
            setButtonListeners()

            // The diagnostic report takes precedence. The week-long intro dialog is shown only
            // when no report is pending.
            if (menuViewModel.setting.trainingData.showDiagnosticReport.get()) {
                val dialog = DiagnosticReportDialogFragment()
                dialog.show(supportFragmentManager, DIALOG_DIAGNOSTIC_REPORT)
            } else if (menuViewModel.setting.trainingData.weekLongTraining.isIntroTextFresh()) {
                val dialog = WeekLongTrainingIntroDialogFragment()
                dialog.show(supportFragmentManager, DIALOG_INTRO)
            }
        }
    }

    /**
     * Saves the initialized state under the intro-dialog key. onCreate reads that key to decide
     * whether first-time setup has already happened in this session.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putBoolean(
            BUNDLE_KEY_HAD_INTRO_DIALOG_IN_CURRENT_SESSION,
            menuViewModel.isInitialized.get()
        )
    }


    /**
     * The layout flags let content draw behind the status and navigation bars. Both bars then get
     * the same colour as the toolbar.
     */
    private fun setSystemBarColors() {
        // These flags keep the system bars always translucent
        window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE or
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

    /**
     * Must run after setContentView, since it reads binding.menuToolbar. The !! calls depend on
     * setSupportActionBar having just installed an action bar.
     */
    private fun setUpActionBar() {
        setSupportActionBar(binding.menuToolbar)
        // Display an icon on the ActionBar
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setLogo(R.drawable.logo_action_bar)
        supportActionBar!!.setDisplayUseLogoEnabled(true)
    }

    private fun setUpFragments(savedInstanceState: Bundle?) {
        // Fragments are added only on a fresh start. After recreation the fragment manager
        // restores them, and adding them again would replace the restored ones.
        if (savedInstanceState == null) {
            val transaction = supportFragmentManager.beginTransaction()

            transaction.replace(R.id.menuTopFrameLayout, AlarmSettingFragment())
            transaction.replace(R.id.menuBottomFrameLayout, InitialMenuButtonFragment())

            transaction.commit()
        }
    }

    private fun setButtonListeners() {
        binding.startButton.setOnClickListener {
            val intent = Intent(this, PracticeActivity::class.java)
            intent.addCategory(PracticeActivity.TRAINING_CATEGORY)
            startActivity(intent)
        }

        // Put on the back stack so Back returns to whichever bottom fragment was showing before.
        binding.baseButton.setOnClickListener {
            // We do this instead of R.id.menuBottomFrameLayout because quick
            // reference and additional features have their own buttons
            // in the cases of the two fragments.
            supportFragmentManager.beginTransaction()
                .addToBackStack(null)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .replace(R.id.menuBottomFrameLayout, InitialMenuButtonFragment())
                .commit()
        }

        binding.todaysTrainingButton.setOnClickListener {
            // A null todaysPlan makes this false and leads to the else branch. The dialog appears
            // only when a plan exists and reports isNull.
            if (menuViewModel.setting.trainingData.todaysPlan?.isNull == true) {
                val dialog = DialogFragmentHostTodaysTraining()
                dialog.show(supportFragmentManager, DIALOG_TODAYS_TRAINING)
            } else {
                val fragment = AdditionalFeaturesFragment()
                val args =
                    getBundleForTodaysTraining("not used")
                fragment.arguments = args
                supportFragmentManager.beginTransaction().addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.menuBottomFrameLayout, fragment).commit()
            }
        }

        binding.trainingPlanButton.setOnClickListener {
            val dialog = DialogFragmentHostTrainingPlan()
            dialog.show(supportFragmentManager, DIALOG_TRAINING_PLAN)
        }

        binding.diagnosticButton.setOnClickListener {
            val dialog = DialogFragmentHostDiagnosticClef()
            dialog.show(supportFragmentManager, DIALOG_DIAGNOSTIC_CLEF)
        }

        binding.streakButton.setOnClickListener {
            val dialog = StreakDialogFragment()
            dialog.show(supportFragmentManager, DIALOG_STREAK)
        }

        binding.assistantButton.setOnClickListener {
            val dialog = WeekLongTrainingAssistantDialogFragment()
            dialog.show(supportFragmentManager, DIALOG_ASSISTANT)
        }

        binding.menuSettingsButton.setOnClickListener {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * A class to show a dialog and holds a fragment listener to implement its button listener.
     */
    class DialogFragmentHostTodaysTraining : WeekLongTrainingAdjustLevelDialogFragment() {
        /**
         * The runtime class name gives each host its own result key, so results from different
         * hosts never collide.
         */
        override val placementLevelResultKey = this::class.java.name
    }

    /**
     * A class to show a dialog and holds a fragment listener to implement its button listener.
     */
    class DialogFragmentHostTrainingPlan : WeekLongTrainingRestartDialogFragment() {
        override val placementLevelResultKey = this::class.java.name
    }

    /**
     * A class to show a dialog and holds a fragment listener to implement its button listener.
     */
    class DialogFragmentHostDiagnosticClef : WeekLongTrainingAdjustClefDialogFragment() {
        override val placementClefResultKey = this::class.java.name
    }
}

/**
 * Fragment manager tags for the dialogs shown from this activity.
 */
private const val DIALOG_INTRO = "DialogIntro"
private const val DIALOG_STREAK = "DialogStreak"
private const val DIALOG_ASSISTANT = "DialogAssistant"
private const val DIALOG_DIAGNOSTIC_REPORT = "DialogDiagnosticReport"
private const val DIALOG_TODAYS_TRAINING = "DialogTodaysTraining"
private const val DIALOG_TRAINING_PLAN = "DialogTrainingPlan"
private const val DIALOG_DIAGNOSTIC_CLEF = "DialogDiagnosticClef"
private const val BUNDLE_KEY_HAD_INTRO_DIALOG_IN_CURRENT_SESSION = "hadIntroDialogInCurrentSession"
